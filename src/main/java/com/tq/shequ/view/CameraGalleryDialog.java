/*
 * Shows a bottom-anchored, full-width menu with camera, gallery and cancel entries, and passes a
 * camera or gallery click on to the listener given at construction. The dialog is built on the
 * first show and reused afterwards. Each click on one of the four wired views goes to onClick,
 * which closes the menu after any forwarding.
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

public class CameraGalleryDialog implements View.OnClickListener {
	private Dialog dialog;
	private Context context;
	
	private View.OnClickListener listener;

	public CameraGalleryDialog(Activity context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}
    
    /**
     * Uses a translucent theme without a title bar and bottom gravity; setting the content view's
     * minimum width to the screen width makes the menu span the display.
     */
    private void createDialog() {
    	dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

		View view = LayoutInflater.from(context).inflate(R.layout.layout_context_menu, null);

		view.findViewById(R.id.camera).setOnClickListener(this);
		view.findViewById(R.id.gallery).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.content_out).setOnClickListener(this);

		Resources resources = context.getResources();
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
		// Content_out and cancel only dismiss. Camera and gallery hand the clicked view itself to
		// the listener, so it tells them apart by the view id, and then dismiss.
		switch (v.getId()) {
		case R.id.content_out:
			dismissDialog();
			break;
		case R.id.cancel:
			dismissDialog();
			break;
			
		case R.id.camera:
			if (listener != null) {
		        listener.onClick(v);
			}
			dismissDialog();
			break;
		case R.id.gallery:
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
