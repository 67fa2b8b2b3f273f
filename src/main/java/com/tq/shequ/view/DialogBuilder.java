/*
 * Collects dialog settings through chained setters and turns them into a CustomDialog in create(),
 * which inflates a fixed alert layout, hides the title, message, custom and button panels that
 * were not set, and wires up the buttons. Button clicks go through the Positive, Neutral and
 * Negative click listener classes. Those classes read this builder's listener fields and its
 * dialog field, so create() must run before any button can be clicked. The builder keeps the views
 * of the last dialog it created, which lets setTitle and setMessage change a dialog that is
 * already showing.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tq.shequ.R;

/**
 * 定制的Dialog构建器
 *
 */
public class DialogBuilder {
	
	private String positiveText;//ok按钮文本
	
    /**
     * The three listener fields are package-private so the button click classes can read them; any
     * of them may be null, and then a click only dismisses the dialog.
     */
    DialogInterface.OnClickListener positiveListener;
    
	private String neutralText;//中间按钮文本
	
    DialogInterface.OnClickListener neutralListener;
	
	private String negativeText;//out按钮文本
	
    DialogInterface.OnClickListener negativeListener;
	
    private CharSequence title;//标题
    
    private CharSequence message;//内容
    
    private View customView;//自定义view
    private int paddingLeft;//自定义view的左padding
    private int paddingRight;//自定义view的右padding
    private int paddingTop;//自定义view的上padding
    private int paddingBottom;//自定义view的下padding
    private boolean customPaddingSet = false;//自定义view的padding是否设置过
    
    private Context context;
    private boolean canceledOnTouchOutside;//当触摸窗口外的边界时是否取消展示
    
    /**
     * These view fields stay null until create() runs; after that, setTitle and setMessage write
     * into them directly.
     */
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private Button neutralButton;
    
    public final  LayoutInflater	inflater;
    
    private DialogInterface.OnCancelListener cancelListener;//关闭的监听器
    
    private boolean cancelable = true;//是否允许通过返回键进行取消

	/**
	 * Set by create() to the newest dialog; the click listeners pass it to the user's listener and
	 * then dismiss it.
	 */
	DialogInterface dialog;	
	
    public DialogBuilder(Context context) {
    	this.context = context;
    	// The inflater is fetched once here and reused by every create() call.
    	inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	/**
     * dim窗口背景
     */
    private void dimBackground(CustomDialog d){
    	// dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.2 darkens what is behind the
    	// dialog only lightly; the changed attributes take effect only once they are handed back
    	// through setAttributes.
    	Window w = d.getWindow();
    	if(w != null){
    		WindowManager.LayoutParams p = w.getAttributes();
    		if(p != null){
    			p.dimAmount = 0.2f;
    			w.setAttributes(p);
    		}
    	}
    }
    
    /**
     * 设置内容
     */
    private void setupMessage(View root){
    	ScrollView panel = (ScrollView) root.findViewById(R.id.messagePanel);
    	panel.setFocusable(false);
    	messageView = (TextView) root.findViewById(R.id.tq_dialog_msg);
		// If the layout has no message text view, the panel keeps the visibility the layout gives
		// it.
		if (messageView != null) {
			if (message != null) {
				messageView.setText(message);
				panel.setVisibility(View.VISIBLE);
			} else {
				panel.setVisibility(View.GONE);
			}
		}
    }
    
    /**
     * 填充按钮
     */
    private void setupButtons(View root) {

		// positive按钮
		positiveButton = (Button) root.findViewById(R.id.tq_dialog_ok);
		// buttonCount counts the buttons shown, and defaultAction ends as the last one shown,
		// which only matters when exactly one button is visible.
		int buttonCount = 0;
		View defaultAction = null;
		if (positiveText != null) {
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(new PositiveClickListener(this));
			buttonCount++;
			defaultAction = positiveButton;
		} else {
			positiveButton.setVisibility(View.GONE);
		}

		// neutral按钮
		neutralButton = (Button) root.findViewById(R.id.tq_dialog_middle);
		if (neutralText != null) {
			neutralButton.setText(neutralText);
			neutralButton
					.setOnClickListener(new NeutralClickListener(this));
			buttonCount++;
			defaultAction = neutralButton;
		} else {
			neutralButton.setVisibility(View.GONE);
		}

		// negative按钮
		negativeButton = (Button) root.findViewById(R.id.tq_dialog_cancel);
		if (negativeText != null) {
			negativeButton.setText(negativeText);
			root.findViewById(R.id.tq_dialog_cancel).setOnClickListener(
					new NegativeClickListener(this));
			buttonCount++;
			defaultAction = negativeButton;
		} else {
			negativeButton.setVisibility(View.GONE);
		}

		// 设置按钮背景
		if (buttonCount == 1 && defaultAction != null) {
			defaultAction.setBackgroundResource(R.drawable.tq_dialog_btn_lr);
			root.findViewById(R.id.tq_dialog_diveder1).setVisibility(View.GONE);
			root.findViewById(R.id.tq_dialog_diveder2).setVisibility(View.GONE);
		} else if (buttonCount == 2) {
			if(negativeText != null) {
				root.findViewById(R.id.tq_dialog_diveder1).setVisibility(View.GONE);
				root.findViewById(R.id.tq_dialog_diveder2).setVisibility(View.VISIBLE);
			} else {
				root.findViewById(R.id.tq_dialog_diveder1).setVisibility(View.VISIBLE);
				root.findViewById(R.id.tq_dialog_diveder2).setVisibility(View.GONE);
			}
		} else if (buttonCount == 3) {
			root.findViewById(R.id.tq_dialog_diveder1).setVisibility(View.VISIBLE);
			root.findViewById(R.id.tq_dialog_diveder2).setVisibility(View.VISIBLE);
		}

		// 设置buttonpannel的可见性
		root.findViewById(R.id.buttonPanel).setVisibility(
				buttonCount == 0 ? View.GONE : View.VISIBLE);
	}
    
    /**
     * 创建dialog
     */
    public CustomDialog create() {
    	
    	// The translucent no-title platform theme means the platform adds no title bar, and the
    	// window background is translucent.
    	CustomDialog d = new CustomDialog(this.context, android.R.style.Theme_Translucent_NoTitleBar);
    	// Stored first so builder.dialog already points at this dialog by the time any button
    	// wired below can be clicked.
    	this.dialog = d;
    	
		// Inflated with a null parent, so the root's size comes from the layout params given to
		// setContentView rather than from a container.
		View root = inflater.inflate(R.layout.tq_alert_dialog_layout, null);

		// 设置标题
		root.findViewById(R.id.titlePanel).setVisibility(
				title == null ? View.GONE : View.VISIBLE);
		if (title != null) {
			titleView = (TextView) root.findViewById(R.id.tq_title_msg);
			titleView.setText(title);
		}

		// Both setup steps also keep view references in fields, so a later setMessage call updates
		// this dialog's text.
		setupMessage(root);
		setupButtons(root);

		// 设置自定义view
		FrameLayout customPanel = (FrameLayout) root
				.findViewById(R.id.customPanel);
		// The custom view fills the width and takes its own height; with no custom view, the whole
		// custom panel is hidden.
		if (customView != null) {
			FrameLayout custom = (FrameLayout) root.findViewById(R.id.custom);
			custom.addView(customView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (customPaddingSet) {
				custom.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
		} else {
			customPanel.setVisibility(View.GONE);
		}
		
		//整个布局的触摸和点击都拦截
		root.setOnClickListener(d);
		//对话框内容区域的触摸和点击都拦截
		root.findViewById(R.id.tq_dialog_content).setOnClickListener(d);

		// CustomDialog's own cancelable field gets the outside-touch flag; back-key cancelling is set
		// separately through setCancelable below.
		d.cancelable = canceledOnTouchOutside;
		d.setContentView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		d.setCancelable(cancelable);
		d.setOnCancelListener(cancelListener);
		d.setCanceledOnTouchOutside(canceledOnTouchOutside);
		d.setContentView(root);
		d.builder = this;
		// Dimming is applied last, after the window settings above have been made.
		dimBackground(d);
		return d;
	}
    
	/**
	 * Passes getText's result on as a CharSequence, so unlike the button setters it keeps any
	 * styling in the text.
	 */
	public DialogBuilder setMessageRes(int id) {
		return this.setMessage(context.getText(id));
	}
	
	public DialogBuilder setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		// getText's result is cast to String, so the resource must be plain text without styling;
		// the neutral and negative setters follow the same rule.
		this.positiveText = (String) context.getText(textId);
		this.positiveListener = listener;
		return this;
	}

	public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		this.cancelListener = onCancelListener;
		return this;
	}
	
	/**
	 * Also clears customPaddingSet, so create() leaves the custom container's padding as the
	 * layout defines it.
	 */
	public DialogBuilder setCustomView(View view) {
		this.customView = view;
		customPaddingSet = false;
		return this;
	}

	/**
	 * After create(), this also updates the text on screen; a null message then only clears the
	 * text, because the panel's visibility is decided once in create().
	 */
	public DialogBuilder setMessage(CharSequence message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public DialogBuilder setNeutralButton(int textId,
			DialogInterface.OnClickListener listener) {
		this.neutralText = (String) context.getText(textId);
		this.neutralListener = listener;
		return this;
	}

	/**
	 * After create(), this updates the visible title; a dialog created with no title keeps its
	 * title panel hidden, so the new title shows only on the next create().
	 */
	public DialogBuilder setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
		return this;
	}

	public DialogBuilder setCanceledOnTouchOutside(
			boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}

	public DialogBuilder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		this.negativeText = (String)context.getText(textId);
		this.negativeListener = listener;
		return this;
	}
	
}
