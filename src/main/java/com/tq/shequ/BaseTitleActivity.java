/*
 * Activity base that adds a title bar with a back button, title text and menu button, plus a
 * drop-down popup holding three tab entries. setContentView looks up the bar views and wires them,
 * so it must run before setTitle or setTitleText. Every click from the bar and the popup goes
 * through one TitleBarClickListener to dispatchClick, which picks the action by view id. The popup
 * is built on the first showDropDown and dismissed when a tab is chosen and in onDestroy.
 */
package com.tq.shequ;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tq.shequ.activity.user.Login;

public class BaseTitleActivity extends BaseActivity {

	/**
	 * One instance is shared by the back and menu buttons and all three popup entries, so
	 * dispatchClick is the single routing point.
	 */
	private View.OnClickListener itemClickListener = new TitleBarClickListener(this);
	private ImageView backButton;
	private PopupWindow popupMenu;
	private ImageView menuButton;
	private View.OnTouchListener popupTouchListener;
	private TextView titleText;
	
	void dispatchClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.action_menu:
			showDropDown(menuButton);
			break;
		case R.id.tab_main:
			// The popup is closed before navigating so it does not stay attached to this activity.
			dismissPopupMenu();
			startMainActivity("tab_main");
			break;
		case R.id.tab_message:
			dismissPopupMenu();
			// The message tab needs a logged-in session; without one, the login screen opens
			// through Login.openMessageTab instead.
			if (UserSession.isLoggedIn()) {
				startMainActivity("tab_message");
			} else {
				Login.openMessageTab(this, 0);
			}
			break;
		case R.id.tab_personal:
			dismissPopupMenu();
			startMainActivity("tab_personal");
			break;
		}
	}

	/**
	 * Built on the first showDropDown. Focusable and outside-touchable with a transparent
	 * background, so outside taps can dismiss it; the interceptor also dismisses on
	 * ACTION_OUTSIDE. Both sizes are WRAP_CONTENT.
	 */
	private void createPopupMenu() {
		popupMenu = new PopupWindow(this);
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.setBackgroundDrawable(new ColorDrawable(0));
		popupTouchListener = new PopupTouchListener(this);
		popupMenu.setTouchInterceptor(popupTouchListener);
		LayoutInflater layoutInflater= LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.float_layout, null);
		view.findViewById(R.id.tab_main).setOnClickListener(itemClickListener);
		view.findViewById(R.id.tab_message).setOnClickListener(itemClickListener);
		view.findViewById(R.id.tab_personal).setOnClickListener(itemClickListener);
		popupMenu.setContentView(view);
		popupMenu.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public final void dismissPopupMenu() {
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
		}
	}

	public final void setTitleText(String title) {
		titleText.setText(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing popup from outliving the destroyed activity.
		dismissPopupMenu();
		
	}

	@Override
	public void setContentView(int layoutRes) {
		super.setContentView(layoutRes);
		// The layout must contain action_back, action_title and action_menu; if either button is
		// missing, its setOnClickListener call below throws.
		backButton = (ImageView)findViewById(R.id.action_back);
		titleText = (TextView)findViewById(R.id.action_title);
		menuButton = (ImageView)findViewById(R.id.action_menu);
		menuButton.setOnClickListener(itemClickListener);
		backButton.setOnClickListener(itemClickListener);
	}

	@Override
	public final void setTitle(int titleRes) {
		titleText.setText(titleRes);
	}

	public final void showDropDown(View view) {
		// Nothing is shown while the activity is finishing, so the popup never appears over a
		// closing window.
		if (!isFinishing()) {
			if (popupMenu == null) {
				createPopupMenu();
			}
			popupMenu.showAsDropDown(view);
		}
	}
}
