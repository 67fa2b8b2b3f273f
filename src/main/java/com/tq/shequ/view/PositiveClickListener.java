/*
 * Handles the positive button: calls the builder's positive listener, if present, with the dialog
 * and BUTTON_POSITIVE, then always dismisses the dialog.
 */
package com.tq.shequ.view;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener{

	final DialogBuilder builder;
	
	PositiveClickListener( DialogBuilder builder){
		this.builder = builder;
	}
	
	@Override
	public void onClick(View v) {
		if(builder.positiveListener != null){
			this.builder.positiveListener.onClick(this.builder.dialog, DialogInterface.BUTTON_POSITIVE);
		}
		this.builder.dialog.dismiss();
	}

}
