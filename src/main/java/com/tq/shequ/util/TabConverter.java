/*
 * Stores a tab list as one string of ename values joined by the file separator and turns that
 * string back into tab title string resource ids. TAB_NAMES and TAB_TITLE_RES are parallel arrays:
 * the name at index j selects the title at the same index.
 */
package com.tq.shequ.util;

import com.tq.shequ.R;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConverter {

	private static final int TAB_TITLE_RES[] = {
			R.string.tab_notice, R.string.tab_mainten, R.string.tab_contact,
			R.string.tab_suggestion, R.string.tab_carpool, R.string.tab_report,
			R.string.tab_carport
	};

	private static final String TAB_NAMES[] = {
			"notice", "mainten", "serviceNumbers", "suggestBox", "carpool",
            "vehicleManage", "parkingArea"
	};

	public static String joinTabNames(JSONArray jArray)
	{
		String tabLinks = null;
		if(jArray != null && jArray.length() != 0) {
			try {
				// An element without ename makes the whole result null, not a partial list.
				JSONObject jObj = jArray.getJSONObject(0);
				StringBuilder sb = new StringBuilder(jObj.getString("ename"));
				for(int i = 1; i < jArray.length(); i++) {
					jObj = jArray.getJSONObject(i);
					sb.append(File.separator).append(jObj.getString("ename"));
				}
				tabLinks = sb.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return tabLinks;
	}

	public static void parseTabNames(List tabTitleIds, String tabLinks)
	{
		if(tabTitleIds != null && tabLinks != null) {
			tabTitleIds.clear();
			String[] links = tabLinks.split(File.separator);
			for(int i = 0; i < links.length; i++) {
				for(int j = 0; j < TAB_NAMES.length; j++) {
					// Unknown names are skipped, and the list was cleared first, so it holds only
					// recognized tabs in stored order.
					if(TAB_NAMES[j].equals(links[i])) {
						tabTitleIds.add(TAB_TITLE_RES[j]);
						break;
					}
				}
			}
		}
	}
}
