/*
 * For replies: at the last row, while replyState is 3 and no reply load runs, it calls
 * updateTopicLoadMore(true) and requests the next reply page.
 */
package com.tq.shequ.activity;

import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;

class MyForumTopicLoadMoreListener implements OnLastItemVisibleListener{
	final MyForumActivity forum;

	MyForumTopicLoadMoreListener(MyForumActivity activity) {
		this.forum = activity;
	}

	@Override
	public void onLastItemVisible() {
		// 3 marks that more replies may be available.
		if(forum.replyState == 3 && !forum.replyLoading){
			forum.updateTopicLoadMore(true);
			forum.requestReplies(true);
		}
		
	}
}
