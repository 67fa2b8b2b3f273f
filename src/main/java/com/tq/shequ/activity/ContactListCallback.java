/*
 * Applies a useful-phone list reply to ContactActivity, but only while the activity is open and
 * the app's current garden still matches the garden the request was made for. A successful reply
 * replaces both contacts and groups, stamps the cache time, and saves all three to CacheRegistry
 * under that garden. On success or failure, both list positions go back to 0, loading ends, the
 * data is refreshed and both list views scroll to the top.
 */
package com.tq.shequ.activity;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.UsefulPhoneListResponse;
import com.tq.shequ.model.Service;
import com.tq.shequ.model.ServiceGroup;

import java.util.ArrayList;

/**
 * 有用电话回调
 */
class ContactListCallback implements ResponseCallback{

	private final String gardenId;
	final ContactActivity activity;

	ContactListCallback(ContactActivity activity, String gardenId) {
		this.activity = activity;
		this.gardenId = gardenId;
	}

	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		if (activity.isFinishing()
				|| !gardenId.equals(ShequApplication.getInstance()
						.getGardenId())) {
			return;
		}

		if (response != null && response.code == 0) {
			UsefulPhoneListResponse resp = (UsefulPhoneListResponse) response;
			// Both lists are recreated together when either is missing, since ContactAdapter looks
			// up groups with values taken from contacts.
			if (activity.contacts == null || activity.groups == null) {
				activity.contacts = new ArrayList<Service>();
				activity.groups = new ArrayList<ServiceGroup>();
			}
			activity.cacheTime = System.currentTimeMillis();
			activity.contacts.clear();
			activity.contacts.addAll(resp.phones);

			activity.groups.clear();
			activity.groups.addAll(resp.phoneGroups);
			CacheRegistry.saveContacts(activity.contacts, activity.groups,
					activity.cacheTime, gardenId);
			activity.groupPosition = 0;
		} else {
			activity.showToastText(errorMessage);
		}
		activity.groupPosition = 0;
		activity.contactPosition = 0;
		activity.loading = false;
		activity.refreshData(errorMessage);

		activity.groupListView.setSelection(0);
		activity.contactListView.setSelection(0);
	}

}
