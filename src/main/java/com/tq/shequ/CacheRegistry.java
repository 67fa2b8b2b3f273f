/*
 * Process-wide registry of persisted caches. Each getter creates one PrefsListCache per name on
 * first use and keeps it in a map, so later calls return the same object. Caches are spread over
 * the "garden_file", "topic_file" and "business_file" preference files. The registry also holds
 * the contact list, contact groups, their refresh time and garden id, stored in "garden_file".
 * Those fields load lazily when a getter finds its unloaded marker (null or -1). clearCaches wipes
 * every file and resets all markers.
 */
package com.tq.shequ;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tq.utils.PrefsUtils;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheRegistry {
	private static CacheRegistry instance;
	/**
	 * -1 means not yet loaded; load stores 0 when nothing was saved, so the value only returns to
	 * -1 through clearCaches.
	 */
	private long refreshTime = -1;
	private String garden;
	private ArrayList contacts;
	private ArrayList contactGroups;
	/**
	 * Maps a cache name such as "notice" to its PrefsListCache.
	 */
	private HashMap caches;
	private CacheRegistry() {
		caches=new HashMap();
	}

	/**
	 * The first call builds the cache, which reads its stored list at once; later calls reuse that
	 * instance and its in-memory state.
	 */
	public static PrefsListCache getNoticeCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("notice")) {
			pc=(PrefsListCache) cr.caches.get("notice");
		}else{
			pc=new PrefsListCache("garden_file","notice");
			cr.caches.put("notice", pc);
		}
		return pc;
	}
	/**
	 * Nothing is saved when lastRefresh is not positive or gardenId is empty. A null list resets
	 * both in-memory lists to empty. If either list is empty, both stored lists are removed rather
	 * than stored half.
	 */
	public static void saveContacts(ArrayList contacts, ArrayList groups,
			long lastRefresh, String gardenId) {
		if ((lastRefresh <= 0L) || (TextUtils.isEmpty(gardenId)))
			return;
		SharedPreferences sp = ShequApplication
				.getInstance().getSharedPreferences("garden_file", 0);
        CacheRegistry instance=getInstance();
		if ((contacts == null) || (groups == null)) {
			instance.contacts = new ArrayList();
			instance.contactGroups = new ArrayList();
		} else {
			instance.contacts = contacts;
			instance.contactGroups = groups;
		}
		instance.refreshTime = lastRefresh;
		instance.garden = gardenId;
		if ((CollectionUtil.isEmpty(contacts))
				|| (CollectionUtil.isEmpty(groups))) {
			sp.edit().remove("contact_list").remove("contact_group_list")
					.commit();
		} else {
			PrefsUtils.putObject(sp, "contact_list", instance.contacts);
			PrefsUtils.putObject(sp, "contact_group_list",
					instance.contactGroups);
		}
		// The refresh time and garden id are written even when the lists were removed, so a later
		// load sees empty lists with this refresh time.
		sp.edit()
				.putLong("contact_refresh", instance.refreshTime)
				.putString("contact_garden", instance.garden)
				.commit();
	}

	public static PrefsListCache getCarpoolCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("carpool")) {
			pc=(PrefsListCache) cr.caches.get("carpool");
		}else{
			pc=new PrefsListCache("garden_file","carpool");
			cr.caches.put("carpool", pc);
		}
		return pc;
	}

	public static PrefsListCache getSuggestionCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("suggestion")) {
			pc=(PrefsListCache) cr.caches.get("suggestion");
		}else{
			pc=new PrefsListCache("garden_file","suggestion");
			cr.caches.put("suggestion", pc);
		}
		return pc;
	}

	public static PrefsListCache getReportCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("report")) {
			pc=(PrefsListCache) cr.caches.get("report");
		}else{
			pc=new PrefsListCache("garden_file","report");
			cr.caches.put("report", pc);
		}
		return pc;
	}
	public static PrefsListCache getGardenMapCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("garden_map")) {
			pc=(PrefsListCache) cr.caches.get("garden_map");
		}else{
			pc=new PrefsListCache("garden_file","garden_map");
			cr.caches.put("garden_map", pc);
		}
		return pc;
	}

	public static PrefsListCache getForumCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("forum")) {
			pc=(PrefsListCache) cr.caches.get("forum");
		}else{
			pc=new PrefsListCache("topic_file","forum");
			cr.caches.put("forum", pc);
		}
		return pc;
	}
	public static PrefsListCache getTopicCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("topic")) {
			pc=(PrefsListCache) cr.caches.get("topic");
		}else{
			pc=new PrefsListCache("topic_file","topic");
			cr.caches.put("topic", pc);
		}
		return pc;
	}
	public static PrefsListCache getBusinessCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("business")) {
			pc=(PrefsListCache) cr.caches.get("business");
		}else{
			pc=new PrefsListCache("business_file","business");
			cr.caches.put("business", pc);
		}
		return pc;
	}

	public static PrefsListCache getBusinessHelpCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("business_help")) {
			pc=(PrefsListCache) cr.caches.get("business_help");
		}else{
			pc=new PrefsListCache("business_file","business_help");
			cr.caches.put("business_help", pc);
		}
		return pc;
	}

	public static PrefsListCache getProductCategoryCache() {
		CacheRegistry cr= getInstance();
		PrefsListCache pc=null;
		if (cr.caches.containsKey("product_category")) {
			pc=(PrefsListCache) cr.caches.get("product_category");
		}else{
			pc=new PrefsListCache("business_file","product_category");
			cr.caches.put("product_category", pc);
		}
		return pc;
	}

	public static void clearCaches() {
		CacheRegistry cr = getInstance();
		// Empties the files the caches and contacts are stored in; each cache then reloads empty.
		String[] files = { "garden_file", "topic_file", "business_file" };
		for (String file : files) {
			ShequApplication.getInstance().getSharedPreferences(file, 0).edit().clear().commit();
		}
		// Cache objects are emptied rather than dropped from the map, so code still holding one
		// sees it reload from the now-empty file.
		for (Object cache : cr.caches.values()) {
			((PrefsListCache) cache).clear();
		}
		cr.contacts = null;
		cr.contactGroups = null;
		cr.refreshTime = -1;
		cr.garden = null;
	}

	/**
	 * load fills all four contact fields together, so one miss here also refreshes the groups,
	 * time and garden.
	 */
	public static ArrayList getContacts() {
		CacheRegistry instance =getInstance();
		if (instance.contacts == null)
		  instance.load();
	    return instance.contacts;
	}

	public static ArrayList getContactGroups() {
		CacheRegistry instance =getInstance();
		if (instance.contactGroups == null)
			instance.load();
		return instance.contactGroups;
	}

	/**
	 * After a load this is 0 when nothing was stored, e.g. a fresh install returns 0 and does not
	 * reload on the next call.
	 */
	public static long getRefreshTime() {
		CacheRegistry instance =getInstance();
		if (instance.refreshTime == -1L)
			instance.load();
		return instance.refreshTime;
	}

	/**
	 * Returns "" rather than null after a load when no garden was stored.
	 */
	public static String getGarden() {
		CacheRegistry instance =getInstance();
		if (instance.garden == null)
			instance.load();
		return instance.garden;
	}

	/**
	 * Creates the single instance on first use, rechecking inside the class lock.
	 */
	private static CacheRegistry getInstance() {
		if (instance == null) {
			synchronized (CacheRegistry.class) {
				if (instance == null)
					instance = new CacheRegistry();
			}
		}
		return instance;
	}
	private void load() {
		SharedPreferences prefs = ShequApplication
				.getInstance().getSharedPreferences("garden_file", 0);
		// Missing lists become new empty lists, so the getters' null checks trigger at most one
		// load until the next clear.
		this.contacts=((ArrayList) PrefsUtils.getObject(prefs, "contact_list", null));
		if (this.contacts == null)
			this.contacts = new ArrayList();
		this.contactGroups = ((ArrayList) PrefsUtils.getObject(prefs,
	        "contact_group_list", null));
		if (this.contactGroups == null)
			this.contactGroups = new ArrayList();
		this.refreshTime = prefs.getLong("contact_refresh", 0L);
		this.garden = prefs.getString("contact_garden", "");
	}
}
