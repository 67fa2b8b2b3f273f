/*
 * Stand-in for the Baidu Location SDK's LocationClientOption: GPS use, coordinate system and scan
 * interval. The stand-in LocationClient keeps the option but reports one fix per start() whatever
 * it says (no GPS, no repeat, coordinates as given).
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
