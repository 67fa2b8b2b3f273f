/*
 * A bottom dialog with a WheelView for choosing a quantity plus confirm and cancel buttons;
 * confirm forwards the click to the callback before closing. The four-argument constructor builds
 * the dialog at once so the wheel can be filled. The two-argument constructor defers creation to
 * the first show, so getWheelView returns null until then.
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

import java.util.Arrays;

public class ProductNumDialog implements View.OnClickListener {	
	private Dialog dialog;
	
	private WheelView wheelView;
	
	private Context context;
	private View.OnClickListener confirmListener;

	public ProductNumDialog(Activity context, View.OnClickListener callback) {
		this.context = context;
		this.confirmListener = callback;
	}
	
	public ProductNumDialog(Activity context, View.OnClickListener callback, int maxProduct, int offset) {
		this.context = context;
		this.confirmListener = callback;
		
		// The dialog is created here because wheelView must exist before the offset and items can
		// be set on it.
		createDialog();
		
		if (offset > 0) {
			wheelView.setOffset(offset);
		}
		
		// The items are the strings "1" to maxProduct; for example, maxProduct 3 gives "1", "2",
		// "3". A value of 0 or less leaves the wheel's items untouched.
		if (maxProduct > 0) {
			String[] strs = new String[maxProduct];
			for (int i = 0; i < strs.length; i++) {
				strs[i] = String.valueOf(i + 1);
			}
			
			wheelView.setItems(Arrays.asList(strs));
		}
	}
	
    private void dismissDialog() {
    	if (dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    	}
    }
	
	/**
	 * Each call builds a new Dialog and WheelView and replaces the earlier ones.
	 */
	public void createDialog() {
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
			
		View view = LayoutInflater.from(context).inflate(R.layout.layout_product_num, null);
		
		wheelView = (WheelView)view.findViewById(R.id.wheel_view_wv);
		
		view.findViewById(R.id.confirm).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.content_out).setOnClickListener(this);
	
		Resources resources = context.getResources();
		view.setMinimumWidth(resources.getDisplayMetrics().widthPixels);
		dialog.setContentView(view);
	}

    public void show() {
		if (dialog == null) {
			createDialog();
		}

		dialog.show();
    }
    
    public WheelView getWheelView() {
    	return wheelView;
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
			
		case R.id.confirm:
			
			// The callback runs before the dialog is dismissed.
			if (confirmListener != null) {
		        confirmListener.onClick(v);
			}
			
			dismissDialog();
			break;
			
		default:
			break;
		}
	}
}
