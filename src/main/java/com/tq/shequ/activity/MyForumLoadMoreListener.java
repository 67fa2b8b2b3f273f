/*
 * At the last row, and only when no topic load is already running, it calls
 * updateTopicLoadMore(false) and then asks for the next page of topics.
 */
package com.tq.shequ.activity;

import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;

class MyForumLoadMoreListener implements OnLastItemVisibleListener{
	final MyForumActivity forum;

	MyForumLoadMoreListener(MyForumActivity activity) {
		this.forum = activity;
	}

	@Override
	public void onLastItemVisible() {
		// 3 marks that more topics may be available.
		if(forum.topicState == 3 && !forum.topicLoading){
			forum.updateTopicLoadMore(false);
			forum.requestTopics(true);
		}
		
	}
}
