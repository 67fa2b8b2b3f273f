/*
 * Holds one property complaint, either read from a server JSON object or built locally through
 * setters for plate, address, content, photo date and image paths. Both date strings pass through
 * DateFormatUtil.parseCompactDateTime. Either way, images holds Image objects: parsed from the
 * images array, or created from plain paths by setImages. getImageUrls turns the list back into
 * paths.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyComplaint implements Serializable{
	private String id;
	private String licensePlate;
	private String content;
	private String addr;
	private long photoDate;
	private int isHandle;
	private int handleType;
	private String handleName;
	private String handleDescription;
	private String gardenName;
	private String name;
	private String phone;
	private ArrayList images;
	private long createDate;
	
	public PropertyComplaint(){
		
	}
	
	/**
	 * Every string and int key except images is read strictly, so a missing key such as handleName
	 * throws JSONException.
	 */
	public PropertyComplaint(JSONObject obj) throws JSONException{
		id = obj.getString("id");
		licensePlate = obj.getString("licensePlate");
		isHandle = obj.getInt("isHandle");
		content = obj.getString("content");
		name = obj.getString("name");
		phone = obj.getString("phone");
		handleName = obj.getString("handleName");
		handleDescription = obj.getString("handleDescription");
		photoDate = DateFormatUtil.parseCompactDateTime(obj.getString("photoDate"));
		createDate = DateFormatUtil.parseCompactDateTime(obj.getString("createDate"));
		handleType = obj.getInt("handleType");
		gardenName = obj.getString("gardenName");
		addr = obj.getString("addr");
		JSONArray jimgs = JsonUtil.optJSONArray(obj, "images");
		if(jimgs != null && jimgs.length() > 0){
			images = new ArrayList();
			for(int i = 0; i < jimgs.length(); i++){
				images.add(new Image(jimgs.getJSONObject(i)));
			}
		}
	}

	public String getId() {
		return id;
	}
	
	public void setPhotoDate(long d){
		photoDate = d;
	}
	
	public void setLicensePlate(String s){
		licensePlate = s;
	}
	
	/**
	 * Replaces any existing images with new Image objects, one per list entry, each using that
	 * entry as its path. Every element must be a String or the cast throws ClassCastException. An
	 * empty list gives an empty, non-null images list.
	 */
	public void setImages(List paths){
		images = new ArrayList();
		for(Object o : paths){
			Image img = new Image();
			img.setPath((String)o);
			images.add(img);
		}
	}
	
	public String getLicensePlate() {
		return licensePlate;
	}
	
	public void setAddr(String s){
		addr = s;
	}
	
	public String getAddr(){
		return addr;
	}

	public void setContent(String s){
		content = s;
	}
	
	public String getContent() {
		return content;
	}

	public long getPhotoDate() {
		return photoDate;
	}

	public int getIsHandle() {
		return isHandle;
	}

	public String getHandleDescription() {
		return handleDescription;
	}

	public String getGardenName() {
		return gardenName;
	}

	public ArrayList getImages() {
		return images;
	}
	
	/**
	 * Collects getPath of each Image in order, so two images give a two-element list. images must
	 * be non-null, which holds after setImages or after parsing a non-empty images array.
	 */
	public ArrayList getImageUrls(){
		ArrayList urls = new ArrayList();
		for(Object o : images){
			Image image = (Image)o;
			urls.add(image.getPath());
		}
		return urls;
	}
	
}
