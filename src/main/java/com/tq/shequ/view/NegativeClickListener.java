/*
 * Handles the negative button: calls the builder's negative listener, if one was given, with the
 * built dialog and BUTTON_NEGATIVE, then always dismisses that dialog.
 */
package com.tq.shequ.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * 取消按钮的点击事件监听器
 *
 */
class NegativeClickListener implements View.OnClickListener{

	final DialogBuilder builder;
	
	NegativeClickListener( DialogBuilder builder){
		this.builder = builder;
	}
	
	@Override
	public void onClick(View v) {
		if(builder.negativeListener != null){
			this.builder.negativeListener.onClick(this.builder.dialog, DialogInterface.BUTTON_NEGATIVE);
		}
		this.builder.dialog.dismiss();
	}

}
