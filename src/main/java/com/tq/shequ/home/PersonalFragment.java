/*
 * Shows the signed-in user's avatar and name, or a sign-in prompt, and marks when an update is
 * available. Each menu row opens its screen, and logged-out users go to sign-in from every row
 * except settings. Two local broadcast receivers built with this fragment listen for user info
 * changes and new versions from onCreate to onDestroy. Both refresh methods need the views found
 * in onCreateView. Page visits are reported to the tracker on resume and pause.
 */
package com.tq.shequ.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.MyForumActivity;
import com.tq.shequ.activity.MyReportActivity;
import com.tq.shequ.activity.MySuggestionActivity;
import com.tq.shequ.activity.SettingActivity;
import com.tq.shequ.activity.business.MyOrderListActivity;
import com.tq.shequ.activity.mainten.MyMaintenActivity;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.activity.user.UserDetailActivity;
import com.tq.shequ.util.StringFormatter;
import com.tq.shequ.util.UrlUtils;

// 个人页面
public class PersonalFragment extends Fragment implements View.OnClickListener {

	private ImageView avatarView;
	TextView nameView;
	View tipView;
	/**
	 * Registered on the application's local broadcast manager in onCreate and removed in
	 * onDestroy, so they live across view re-creation.
	 */
	private BroadcastReceiver userInfoReceiver = new UserInfoReceiver(this);
	private BroadcastReceiver versionReceiver = new UpdateTipReceiver(this);

	/**
	 * Needs avatarView and nameView from onCreateView. The avatar is loaded only when the user is
	 * logged in and the head path is not empty; otherwise the default photo shows. A logged-in
	 * user without a nickname is named by a formatted phone tail.
	 */
	final void refreshUserInfo() {
		if (UserSession.isLoggedIn() && !TextUtils.isEmpty(UserSession.getUserHead())) {
			String imgUrl = UrlUtils.resolveUrl(UserSession.getUserHead());
			ImageLoader.getInstance().displayImage(imgUrl, avatarView, ShequApplication.getInstance().getPhotoOptions());
		} else {
			avatarView.setImageResource(R.drawable.default_photo);
		}

		if (!UserSession.isLoggedIn()) {
			nameView.setText(R.string.login_register);
		} else {
			if (TextUtils.isEmpty(UserSession.getUserNick())) {
				nameView.setText(StringFormatter.formatPhoneTail(getActivity(), UserSession.getUserPhone()));
			} else {
				nameView.setText(UserSession.getUserNick());
			}
		}
	}

	final void refreshUpdateTip() {
		// The "has_update" preference defaults to false, so the tip stays hidden until that
		// preference is set.
		boolean hasUpdate = ShequApplication.getInstance().getPrefs().getBoolean("has_update", false);
		if (hasUpdate) {
			tipView.setVisibility(View.VISIBLE);
		} else {
			tipView.setVisibility(View.GONE);
		}
	}

	private void openLogin() {
		Intent intent = new Intent(getActivity(), Login.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Settings opens for everyone; every other handled row opens sign-in instead when the user
		// is logged out.
		switch (v.getId()) {
		case R.id.action_menu:
			intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.my_mainten:
			if (UserSession.isLoggedIn()) {
				MyMaintenActivity.start(getActivity(), R.id.my_mainten_unfinish);
			} else {
				openLogin();
			}
			break;
		case R.id.my_topic:
			if (UserSession.isLoggedIn()) {
				// The topic and reply rows pass their own id to the same activity.
				MyForumActivity.start(getActivity(), R.id.my_topic);
			} else {
				openLogin();
			}
			break;
		case R.id.my_reply:
			if (UserSession.isLoggedIn()) {
				MyForumActivity.start(getActivity(), R.id.my_reply);
			} else {
				openLogin();
			}
			break;
		case R.id.user_image:
		case R.id.user_name:
			if (UserSession.isLoggedIn()) {
				intent = new Intent(getActivity(), UserDetailActivity.class);
				startActivity(intent);
			} else {
				openLogin();
			}
			break;
		case R.id.my_report:
			if (UserSession.isLoggedIn()) {
				intent = new Intent(getActivity(), MyReportActivity.class);
				startActivity(intent);
			} else {
				openLogin();
			}
			break;
		case R.id.my_suggestion:
			if (UserSession.isLoggedIn()) {
				intent = new Intent(getActivity(), MySuggestionActivity.class);
				startActivity(intent);
			} else {
				openLogin();
			}
			break;
		case R.id.my_order:
			if (UserSession.isLoggedIn()) {
				MyOrderListActivity.start(getActivity(), false);
			} else {
				openLogin();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the application context's manager, the same instance onDestroy unregisters from.
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(userInfoReceiver,
				new IntentFilter("tianque.intent.action.changeUserInfo"));
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(versionReceiver,
				new IntentFilter("tianque.intent.action.newVersion"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal, null);
		// The shared action bar hides its back button here and takes the personal tab title.
		view.findViewById(R.id.action_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.action_title)).setText(R.string.tab_personal);
		tipView = view.findViewById(R.id.action_tip);
		avatarView = (ImageView) view.findViewById(R.id.user_image);
		nameView = (TextView) view.findViewById(R.id.user_name);
		nameView.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		view.findViewById(R.id.my_topic).setOnClickListener(this);
		view.findViewById(R.id.my_reply).setOnClickListener(this);
		view.findViewById(R.id.my_mainten).setOnClickListener(this);
		view.findViewById(R.id.my_suggestion).setOnClickListener(this);
		view.findViewById(R.id.action_menu).setOnClickListener(this);
		view.findViewById(R.id.my_report).setOnClickListener(this);
		view.findViewById(R.id.my_order).setOnClickListener(this);
		// Runs only after all views are found, because both refresh methods use them.
		refreshUserInfo();
		refreshUpdateTip();
		return view;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registrations made in onCreate.
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(userInfoReceiver);
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(versionReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page timing ends here and starts in onResume, both under the name "PersonalFragment".
		PageTracker.onPageEnd("PersonalFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("PersonalFragment");
	}
}
