/*
 * A bottom menu with a single save action. A save click is forwarded to the listener given at
 * construction and then the menu closes; cancel and content_out only close it. The dialog is
 * inflated from layout_context_menu2 on the first show and reused afterwards.
 */
package com.tq.shequ.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.tq.shequ.R;

public class SaveMenuDialog implements View.OnClickListener {
	private Dialog dialog;
	private Context context;
	
	private View.OnClickListener listener;

	public SaveMenuDialog(Activity context, View.OnClickListener callback) {
		this.context = context;
		this.listener = callback;
	}
    
    private void createDialog() {
    	dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

		View view = LayoutInflater.from(context).inflate(R.layout.layout_context_menu2, null);

		view.findViewById(R.id.save).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.content_out).setOnClickListener(this);

		Resources resources = context.getResources();
		// Setting the minimum width to the screen width makes the bottom menu span the display.
		view.setMinimumWidth(resources.getDisplayMetrics().widthPixels);
		dialog.setContentView(view);
    }
    
    private void dismissDialog() {
    	if (dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    	}
    }
    
    public void show() {
    	if (dialog == null) {
    		createDialog();
    	}
    	
    	dialog.show();
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_out:
			dismissDialog();
			break;
		case R.id.cancel:
			dismissDialog();
			break;
			
		// The listener receives the save view itself, so it can check the view id if it also
		// handles other clicks.
		case R.id.save:
			if (listener != null) {
		        listener.onClick(v);
			}
			dismissDialog();
			break;
			
		default:
			break;
		}
	}

}
