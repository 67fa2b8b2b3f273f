/*
 * Persists one list with its refresh time, mode and garden id in a named SharedPreferences file.
 * Keys are made from a base name; "notice", for example, gives "notice_list", "notice_refresh",
 * "notice_mode" and "notice_gid". The constructor loads at once. clear resets each field to its
 * unloaded marker (null or -1), so the next getter call reads the file again.
 */
package com.tq.shequ;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tq.utils.PrefsUtils;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

public class PrefsListCache{
	private final String prefsName;
	private final String listKey;
	private final String refreshKey;
	private final String modeKey;
	private final String gardenKey;
	private ArrayList items = null;
	private long lastRefresh=-1L;
	private int mode=-1;
	private String gardenId=null;
	public PrefsListCache(String prefsName,String key){
		this.prefsName= prefsName;
		this.listKey=key+"_list";
		this.refreshKey=key+"_refresh";
		this.modeKey=key+"_mode";
		this.gardenKey=key+"_gid";
		load();
	}
	private void load(){
		SharedPreferences prefs = ShequApplication
				.getInstance().getSharedPreferences(prefsName,
						Context.MODE_PRIVATE);
		this.items=(ArrayList) PrefsUtils.getObject(prefs, listKey, null);
		if(this.items==null){
			this.items=new ArrayList();
		}
		this.lastRefresh = prefs.getLong(this.refreshKey, 0);
		// A missing mode reads as 3 and a missing garden as "", so after a load none of the
		// unloaded markers remain.
		this.mode=prefs.getInt(this.modeKey, 3);
		this.gardenId=prefs.getString(this.gardenKey, "");
	}
	public ArrayList getItems(){
		if(items==null){
			load();
		}
		return items;
	}
	/**
	 * Ignored when refresh is not positive or mode is -1; this form leaves the stored garden id
	 * unchanged.
	 */
	public void save(ArrayList items,long refresh,int mode){
    	if(refresh<=0||mode==-1){
    		return;
    	}
    	SharedPreferences prefs = ShequApplication
				.getInstance().getSharedPreferences(prefsName,
						Context.MODE_PRIVATE);
    	if(items==null){
			this.items=new ArrayList();
		}else{
			this.items=items;
		}
    	this.lastRefresh=refresh;
    	this.mode=mode;
		// An empty list removes the stored key instead of writing an empty value; the refresh time
		// and mode are still written.
		if(CollectionUtil.isEmpty(this.items)){
			prefs.edit().remove(this.listKey).commit();
		}else{
			PrefsUtils.putObject(prefs, this.listKey, this.items);
		}
		prefs.edit().putLong(this.refreshKey, this.lastRefresh)
				.putInt(this.modeKey, this.mode).commit();
    }
	/**
	 * Same as the three-argument save, but it also needs a non-empty garden id and stores it.
	 */
	public void save(ArrayList items,long refresh,int mode,String gardenId) {
		if(refresh<=0||mode==-1||TextUtils.isEmpty(gardenId)){
	    		return;
	    }
	    SharedPreferences prefs = ShequApplication
			.getInstance().getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
	    if(items==null){
		    	this.items=new ArrayList();
		}else{
			this.items=items;
		}
	    	this.lastRefresh = refresh;
		this.mode = mode;
		this.gardenId = gardenId;
		if(CollectionUtil.isEmpty(this.items)){
		    	prefs.edit().remove(this.listKey).commit();
		}else{
		    	PrefsUtils.putObject(prefs, this.listKey, this.items);
		}
		prefs.edit().putLong(this.refreshKey, this.lastRefresh)
			.putInt(this.modeKey, this.mode)
			.putString(this.gardenKey, gardenId)
			.commit();

	}
	public long getLastRefresh() {
	   if (this.lastRefresh == -1L)
		load();
	   return this.lastRefresh;
	}
	public int getMode() {
		if(this.mode==-1){
			load();
		}
		return mode;
	}
	public String getGardenId() {
		if (gardenId == null)
			 load();
		return this.gardenId;
	}
	/**
	 * Empties the list in place first, so callers that kept the list from getItems see it empty
	 * too.
	 */
	protected void clear(){
		if(this.items!=null){
			this.items.clear();
		}
		this.items=null;
		this.lastRefresh=-1L;
		this.mode=-1;
		this.gardenId=null;
	}
}
