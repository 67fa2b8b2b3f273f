/*
 * Stand-in for the Baidu Location SDK's BDLocationListener: receives LocationClient's fixes on the
 * main looper.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
