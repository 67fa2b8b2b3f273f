/*
 * Holds a location built from several Baidu map search result types. Each constructor copies only
 * the fields its source carries and leaves the rest null or zero. Equality and hashing depend on
 * address alone, so two locations with the same address but different coordinates count as equal
 * in sets and maps.
 */
package com.tq.shequ.model;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;

import java.io.Serializable;

public class LocationInfo implements Serializable{
	private String address;
	private String city;
	private String district;
	/**
	 * Boxed Double, so a location built from a CityInfo or SuggestionInfo reports null coordinates
	 * instead of 0.0.
	 */
	private Double latitude;
	private Double longitude;
	private int num;
	
	public LocationInfo(){
		
	}
	
	/**
	 * The POI name goes into address and the POI address goes into district. p.location must be
	 * non-null here, or reading its latitude fails.
	 */
	public LocationInfo(PoiInfo p){
		city = p.city;
		address = p.name;
		district = p.address;
		latitude = p.location.latitude;
		longitude = p.location.longitude;
	}
	
	/**
	 * City results carry no address or coordinates, so only city and the CityInfo num value are
	 * set.
	 */
	public LocationInfo(CityInfo c){
		city = c.city;
		num = c.num;
	}
	
	public LocationInfo(ReverseGeoCodeResult r){
		address = r.getAddress();
		city = r.getAddressDetail().city;
		district = r.getAddressDetail().district;
		latitude = r.getLocation().latitude;
		longitude = r.getLocation().longitude;
	}
	
	public LocationInfo(SuggestionInfo s){
		address = s.key;
		city = s.city;
		district = s.district;
	}

	public String getAddress() {
		return address;
	}
	
	/**
	 * Sets coordinates after construction, for example on a location from the CityInfo or
	 * SuggestionInfo constructors, which have none. latlng must be non-null.
	 */
	public void setLocation(LatLng latlng){
		this.latitude = latlng.latitude;
		this.longitude = latlng.longitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
	
	/**
	 * Compares address only and treats two null addresses as equal. This matches hashCode, which
	 * also uses only address.
	 */
	public boolean equals(Object o){
		if(o == null)return false;
		return address == null ? ((LocationInfo)o).address == null : address.equals(((LocationInfo)o).address);
	}

	public int getNum() {
		return num;
	}
	
	/**
	 * Uses only address, as equals does, with the usual 31 multiplier; a null address adds 0.
	 */
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		return result;
	}
	
}
