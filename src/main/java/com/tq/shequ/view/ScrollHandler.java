/*
 * Each message starts one scroll step, but only when the view holds more than one item and is
 * idle; it then drops pending what==1 messages and restarts the shared animation for 800 ms, with
 * the view as its listener.
 */
package com.tq.shequ.view;

import android.os.Handler;
import android.os.Message;

import com.tq.shequ.util.CollectionUtil;

/**
 * <p>
 * 触发滚动动画的Handler
 * </p>
 */
class ScrollHandler extends Handler{
	
	final VerticalScrollTextView textView;
	
	ScrollHandler(VerticalScrollTextView textView){
		this.textView = textView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(!CollectionUtil.isEmpty(textView.items) && textView.items.size() > 1 && textView.idle){
			removeMessages(1);
			textView.animation.reset();
			textView.animation.setDuration(800L);
			textView.animation.setAnimationListener(textView);
			textView.startAnimation(textView.animation);
		}
	}
}
