/*
 * A bottom menu offering camera or gallery. On a choice it starts the matching ImagePicker call
 * with the callback and aspect values given to show. The dialog is created on the first show and
 * reused, and each show overwrites the callback and aspect fields, so the latest call decides what
 * the next click uses. Cancel and content_out only close the menu.
 */
package com.tq.shequ.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.tq.shequ.R;
import com.tq.utils.ImagePicker;
import com.tq.utils.PickerListener;

public class PhotoSourceDialog extends ImagePicker implements View.OnClickListener {
	private Dialog dialog;
	private Context context;

	private int aspectX;
	private int aspectY;
	private PickerListener callback;

	public PhotoSourceDialog(Activity context) {
		// This constructor leaves callback unset until show supplies one.
		super(context);
		this.context = context;
	}

	public PhotoSourceDialog(Activity context, PickerListener callback) {
		super(context, callback);
		this.context = context;
		this.callback = callback;
	}
    
    private void createDialog() {
    	dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

		View view = LayoutInflater.from(context).inflate(R.layout.layout_context_menu, null);

		view.findViewById(R.id.camera).setOnClickListener(this);
		view.findViewById(R.id.gallery).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.content_out).setOnClickListener(this);

		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		dialog.setContentView(view);
    }
    
    private void dismissDialog() {
    	if (dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    	}
    }
    
    public void show(PickerListener callback) {
    	// Passing zero aspects selects the picker variants that take no aspect arguments.
    	show(callback, 0, 0);
    }
    
    public void show(PickerListener callback, int aspectX, int aspectY) {
    	if (dialog == null) {
    		createDialog();
    	}
    	
    	this.callback = callback;
    	this.aspectX = aspectX;
    	this.aspectY = aspectY;
    	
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
			
		case R.id.camera:
			// Both aspects must be positive to use the aspect variant. For example, show(cb, 4, 3)
			// calls takePhoto(cb, 4, 3), while show(cb, 4, 0) falls back to takePhoto(cb).
			if (aspectX > 0 && aspectY > 0) {
				takePhoto(callback, aspectX, aspectY);
			} else {
				takePhoto(callback);
			}
			dismissDialog();
			break;
		case R.id.gallery:
			if (aspectX > 0 && aspectY > 0) {
				pickFromGallery(callback, aspectX, aspectY);
			} else {
				pickFromGallery(callback);
			}
			dismissDialog();
			break;
			
		default:
			break;
		}
	}
}
