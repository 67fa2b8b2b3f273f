/*
 * Handles the middle button: calls the builder's neutral listener, when one is set, with the
 * dialog and BUTTON_NEUTRAL, then always dismisses the dialog.
 */
package com.tq.shequ.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * 中间按钮的点击事件监听器
 *
 */
class NeutralClickListener implements View.OnClickListener{

	final DialogBuilder builder;

	NeutralClickListener( DialogBuilder builder){
		this.builder = builder;
	}
	
	@Override
	public void onClick(View v) {
		if(builder.neutralListener != null){
			this.builder.neutralListener.onClick(this.builder.dialog, DialogInterface.BUTTON_NEUTRAL);
		}
		this.builder.dialog.dismiss();
	}

}
