/*
 * Profile screen for a signed-in user. It shows the avatar, the nickname, the phone as formatted
 * by StringFormatter, and the current house, and lets the user change the avatar or nickname, open
 * the address screen, view the avatar full size, or log out. An avatar change and a nickname
 * change each send a ChangeUserInfoRequest with only one of the two fields set. Both share the
 * uploading flag, so a second change is refused while one is pending. onActivityResult rebuilds
 * the picker when it is missing, and photoFile is kept across recreation in saved state.
 */
package com.tq.shequ.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.utils.NetworkUtils;
import com.tq.utils.PickerListener;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PhotoViewSingleActivity;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ChangeUserInfoRequest;
import com.tq.shequ.msg.PushUtil;
import com.tq.shequ.util.StringFormatter;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.EditNickDialog;
import com.tq.shequ.view.PhotoSourceDialog;

import java.io.File;

public class UserDetailActivity extends BaseTitleActivity implements
		View.OnClickListener {
	ImageView avatarImage;
	TextView nickText;
	EditNickDialog nickDialog;

	private TextView gardenName;
	private TextView houseAddressText;

	/**
	 * Shared by avatar and nickname changes: set when a request goes out, and checked by both
	 * senders, both click paths and onResume.
	 */
	boolean uploading;
	private PhotoSourceDialog imagePicker;
	/**
	 * Kept in saved state under "file".
	 */
	File photoFile;

	private PickerListener photoPickerCallback = new AvatarPickerCallback(this);

	void uploadAvatar(Bitmap avatar) {
		// A null bitmap or a pending change returns with no toast.
		if (avatar == null || uploading) {
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			String sid = UserSession.getSid();
			// The nickname is passed as null so that only the avatar changes; the session id and
			// the bitmap also go to the callback.
			ChangeUserInfoRequest request = new ChangeUserInfoRequest(sid,
					null, avatar);
			new ApiResponseHandler(request, new AvatarUploadCallback(this,
					sid, avatar));
			uploading = true;

			showLoadingResource(R.string.loading_upload_photo);
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	void updateNick(String newName) {
		// An empty name, or one equal to the stored nickname, sends nothing; confirming the dialog
		// with no change is one example.
		if (uploading || TextUtils.isEmpty(newName)
				|| newName.equals(UserSession.getUserNick())) {
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			String sid = UserSession.getSid();
			ChangeUserInfoRequest request = new ChangeUserInfoRequest(sid,
					newName, null);
			new ApiResponseHandler(request, new NicknameUploadCallback(this,
					sid, newName));
			uploading = true;

			showLoadingResource(R.string.loading_update_nick);
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After recreation the picker is null, so a new one is built with the callback before the
		// result is passed to it.
		if (imagePicker != null) {
			imagePicker.onActivityResult(requestCode, resultCode, data);
		} else {
			imagePicker = new PhotoSourceDialog(this, photoPickerCallback);
			imagePicker.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_item: {
			// Built without a callback here; the callback is passed at show time instead.
			if (imagePicker == null) {
				imagePicker = new PhotoSourceDialog(this);
			}

			// While a change is pending the picker is not shown.
			if (uploading) {
				showToast(R.string.wait_for_remote_finish);
			} else {
				imagePicker.show(photoPickerCallback);
			}
			break;
		}

		case R.id.nick_item: {
			if (nickDialog == null) {
				nickDialog = EditNickDialog.create(this,
						R.string.title_edit_nick,
						new ConfirmClickListener(this));
			}

			if (uploading) {
				showToast(R.string.wait_for_remote_finish);
			} else {
				// The dialog opens filled with the nickname currently on screen.
				nickDialog.setText(nickText.getText().toString());
				nickDialog.show();
			}
			break;
		}

		case R.id.address_item: {
			startActivity(new Intent(this, HouseAddressActivity.class));
			break;
		}

		case R.id.user_image: {
			// The full-size view opens only when a head URL exists, and onCreate attaches this
			// listener only when one existed then.
			String url = UserSession.getUserHead();
			if (!TextUtils.isEmpty(url)) {
				PhotoViewSingleActivity.start(this, url);
			}
			break;
		}
		case R.id.logout: {
			// The session is cleared before push work restarts, and then the main tab opens.
			UserSession.logout();
			PushUtil.startWork(this);
			startMainActivity("tab_main");
			break;
		}
		default: {
			// do nothing!
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		setTitle(R.string.user_detail);

		avatarImage = (ImageView) findViewById(R.id.user_image);
		// With no head URL the default picture shows, and tapping it does nothing.
		if (TextUtils.isEmpty(UserSession.getUserHead())) {
			avatarImage.setImageResource(R.drawable.default_photo);
		} else {
			avatarImage.setOnClickListener(this);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(UrlUtils.resolveUrl(UserSession.getUserHead()),
					avatarImage, ShequApplication.getInstance().getPhotoOptions());
		}

		nickText = (TextView) findViewById(R.id.nick);
		nickText.setText(UserSession.getUserNick());
		((TextView) findViewById(R.id.phone)).setText(StringFormatter
				.formatPhoneTail(this, UserSession.getUserPhone()));

		gardenName = (TextView) findViewById(R.id.garden_name);
		houseAddressText = (TextView) findViewById(R.id.house_address);

		findViewById(R.id.address_item).setOnClickListener(this);
		findViewById(R.id.header_item).setOnClickListener(this);
		findViewById(R.id.nick_item).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);

		// photoFile is null unless a saved state holds one.
		if (savedInstanceState != null) {
			photoFile = (File) savedInstanceState.getSerializable("file");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("UserDetailActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("UserDetailActivity");
		PageTracker.onResume(this);

		// Read on each resume, so a change made on the address screen shows on return.
		String houseName = UserSession.getCurrentHouseValue();
		gardenName.setText(ShequApplication.getInstance().getGardenCity());
		if (TextUtils.isEmpty(houseName)) {
			houseAddressText.setVisibility(View.GONE);
		} else {
			houseAddressText.setVisibility(View.VISIBLE);
			houseAddressText.setText(houseName);
		}

		// A change still pending when the screen paused gets its loading view back.
		if (uploading) {
			showLoading(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved even when null.
		outState.putSerializable("file", photoFile);
		super.onSaveInstanceState(outState);
	}

}
