/*
 * Applies a public-suggestion list reply to PublicSuggestionActivity, ignoring it if the activity
 * is closing or the user has switched gardens since the request. A refresh replaces the items and
 * stamps lastUpdateTime, while a load-more call appends to them. Either way, the list, the time
 * and the load state are saved to the suggestion cache under that garden. On success or failure,
 * loading ends and the refresh state, empty view and last-updated label are updated.
 */
package com.tq.shequ.activity;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.PublicSuggestionListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.CommunityEvent;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

/**
 * 物业建议列表回调
 */
class SuggestionListCallback implements ResponseCallback {

	private final String gardenId;
	private final boolean loadMore;
	final PublicSuggestionActivity activity;
	
	SuggestionListCallback(PublicSuggestionActivity activity, String gardenId, boolean loadMore){
		this.activity = activity;
		this.gardenId = gardenId;
		this.loadMore = loadMore;
	}
	
	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		if(activity.isFinishing() || !gardenId.equals(ShequApplication.getInstance().getGardenId())){
			return;
		}
		
		if(response != null && response.code == 0){
			PublicSuggestionListResponse resp = (PublicSuggestionListResponse) response;
			if(activity.items == null){
				activity.items = new ArrayList<CommunityEvent>();
			}
			
			if(loadMore){
				activity.items.addAll(resp.suggestions);
			}else{
				activity.lastUpdateTime = System.currentTimeMillis();
				activity.items.clear();
				activity.items.addAll(resp.suggestions);
			}
			
			// An empty or short page of fewer than 10 items sets loadState to 1, and a page of 10
			// or more sets it to 3. That value is then cached together with the items.
			if(CollectionUtil.isEmpty(resp.suggestions) || resp.suggestions.size() < 10){
				activity.loadState = 1;
			}else{
				activity.loadState = 3;
			}
			
			CacheRegistry.getSuggestionCache().save(activity.items, activity.lastUpdateTime, activity.loadState, gardenId);
			activity.adapter.notifyDataSetChanged();
		}else{
			activity.showToastText(errorMessage);
		}
		
		activity.loading = false;
		activity.finishRefresh();
		activity.updateEmptyView();
		activity.updateLastUpdatedLabel();
	}

}
