/*
 * Lets a logged-in user write a forum topic with a title, body text and up to maxPictures local
 * images, then sends it as one AddNoteTopicRequest. The image list in imagePaths is the shared
 * state: camera and gallery results append to it, the delete screen's result replaces it, and
 * refreshPictures redraws the thumbnail row, hint and badge from it. The picture and emoji panels
 * open only while the body field has focus, and currentPanel records which one is open so it can
 * be reopened after recreation. The group id, image list, open panel and pending camera file are
 * kept in the instance state.
 */
package com.tq.shequ.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddNoteTopicRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.shequ.image.DeleteImageActivity;
import com.tq.shequ.util.CameraFileUtil;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.CameraGalleryDialog;
import com.tq.shequ.view.EmojiPanel;
import com.tq.ui.widget.badge.ButtonBadge;
import com.tq.utils.IntentUtils;
import com.tq.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

public class CreateTopicActivity extends BaseActivity implements View.OnClickListener {

	private TextView pictureHint;
	private View addPictureView;
	private LinearLayout picturesContainer;
	private EditText titleEdit, contentEdit;
	private ImageView expressionButton, pictureButton;
	private View expressionLayout;
	private ButtonBadge pictureBadge;
	private EmojiPanel expressionPanel;
	View pictureLayout;
	/**
	 * Holds the view id of the open panel's toolbar button (button_picture or button_expression),
	 * or 0 when neither panel is open.
	 */
	private int currentPanel;
	
	private CameraGalleryDialog imagePopup;

	private File cameraFile;
	/**
	 * Set once a request is sent, so further taps on send only show the loading toast.
	 */
	boolean submitting;
	private String groupId;
	
	Handler handler = new ScrollHandler(this);
	int maxPictures, imageWidth;
	ArrayList imagePaths;
	HorizontalScrollView pictureScroller;
	
	/**
	 * Shows one thumbnail slot per path, hides the rest, and sets the add button, hint text and
	 * count badge to match the list size.
	 */
	private void refreshPictures() {
		// Only the first maxPictures children are slots, since maxPictures is one less than the
		// container's child count.
		for (int index = 0; index < maxPictures; index++) {
			View view = picturesContainer.getChildAt(index);
			if (index < imagePaths.size()) {
				
				DisplayImageOptions options = ShequApplication.getInstance().getAvatarOptions();
				
				view.setVisibility(View.VISIBLE);
				ImageViewHolder holder;
				// Reuses the holder kept in the view's tag and binds a new one only when the tag
				// is empty.
				if (view.getTag() == null) {
					holder = ImageViewHolder.bind(view);
				}  else {
					holder = (ImageViewHolder) view.getTag();
				}
				
				// The slot index stored here is what onClick reads back to open the delete screen
				// at that image.
				holder.imageView.setTag(index);
				ImageLoader.getInstance().displayImage(UrlUtils.toFileUrl((String) imagePaths.get(index)), holder.imageView, options);
				holder.imageView.setOnClickListener(this);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		if (imagePaths.size() < maxPictures) {
			addPictureView.setVisibility(View.VISIBLE);
			// With maxPictures 9 and 3 images, the hint is formatted with 3 used and 6 remaining.
			pictureHint.setText(getString(R.string.format_remain_picture, imagePaths.size(), maxPictures - imagePaths.size()));
		} else {
			pictureHint.setText(R.string.format_picture_over);
			addPictureView.setVisibility(View.GONE);
		}
		if (CollectionUtil.isEmpty(imagePaths)) {
			pictureBadge.hide();
		} else {
			pictureBadge.setText(String.valueOf(imagePaths.size()));
			pictureBadge.show();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_topic);
		
		TextView title = ((TextView) findViewById(R.id.action_title));
		title.setText(R.string.topic_page_title);

		Button submit = (Button) findViewById(R.id.action_right);
		submit.setText(R.string.send_data);
		
		expressionButton = (ImageView) findViewById(R.id.button_expression);
		pictureButton = (ImageView) findViewById(R.id.button_picture);
		pictureBadge = new ButtonBadge(this, pictureButton);
		
		expressionLayout = findViewById(R.id.layout_viewpager);
		pictureLayout = findViewById(R.id.layout_picture);

		
		picturesContainer = (LinearLayout) findViewById(R.id.container);
		pictureScroller = (HorizontalScrollView) findViewById(R.id.scroller);
		addPictureView = findViewById(R.id.image_add);
		pictureHint = (TextView) findViewById(R.id.picture_hint);
		titleEdit = (EditText) findViewById(R.id.topic_title);
		contentEdit = (EditText) findViewById(R.id.topic_content);

		Intent intent = getIntent();
		Bundle extras = intent == null ? null : intent.getExtras();

		
		// Saved state is preferred over the launch extras, so the group id from the intent is read
		// only on a first launch.
		if (savedInstanceState != null) {
			imagePaths = savedInstanceState.getStringArrayList("datas");
			currentPanel = savedInstanceState.getInt("showing");
			cameraFile = (File) savedInstanceState.getSerializable("file");
			groupId = savedInstanceState.getString("group_id");
			
		} else if (extras != null) {
			if (extras.containsKey("group_id")) {
				groupId = extras.getString("group_id");
			}
		}
		
		assert !TextUtils.isEmpty(groupId);
		
		if (imagePaths == null) {
			imagePaths = new ArrayList();
		}
		
		// Must be computed before refreshPictures, whose loop bound and hint both use it.
		maxPictures = picturesContainer.getChildCount() - 1;
		imageWidth = getResources().getDimensionPixelSize(R.dimen.layout_image_width2);
		
		refreshPictures();

		findViewById(R.id.action_back).setOnClickListener(this);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		addPictureView.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);

		contentEdit.setOnFocusChangeListener(new CreateTopicFocusListener(this));
		contentEdit.setOnClickListener(this);
		
		// Focus is requested first because both toggles open a panel only while the body field has
		// focus.
		if (currentPanel == R.id.button_picture) {
			contentEdit.requestFocus();
			togglePicturePanel();
		} else if (currentPanel == R.id.button_expression) {
			contentEdit.requestFocus();
			toggleExpressionPanel();
		}
	}
	
	/**
	 * Puts the group id under the same key onCreate reads back.
	 */
	public static void start(Activity context, String groupId) {
		Intent intent = new Intent(context, CreateTopicActivity.class);
		intent.putExtra("group_id", groupId);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("CreateTopicActivity");
		PageTracker.onResume(this);
		updateToolbar();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("CreateTopicActivity");
		PageTracker.onPause(this);
	}

	/**
	 * Empty paths are ignored; a new image also makes the picture panel visible so the result is
	 * seen.
	 */
	private void addPicture(String path) {
		if (!TextUtils.isEmpty(path)) {
			imagePaths.add(path);
			refreshPictures();
			if (pictureLayout != null && pictureLayout.getVisibility() != View.VISIBLE) {
				pictureLayout.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Unlike addPicture, the list is appended without checking for empty entries.
	 */
	private void addPictures(ArrayList paths) {
		imagePaths.addAll(paths);
		refreshPictures();
		if (pictureLayout != null && pictureLayout.getVisibility() != View.VISIBLE) {
			pictureLayout.setVisibility(View.VISIBLE);
		}
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Called on resume; without body focus both toolbar buttons are disabled and both panels
	 * closed, with currentPanel reset so a saved state will not reopen one.
	 */
	final void updateToolbar() {
		if (contentEdit.hasFocus()) {
			expressionButton.setEnabled(true);
			pictureButton.setEnabled(true);
		} else {
			expressionButton.setEnabled(false);
			pictureButton.setEnabled(false);
			expressionLayout.setVisibility(View.GONE);
			pictureLayout.setVisibility(View.GONE);
			currentPanel = 0;
		}
	}

	/**
	 * Closing always works, but opening needs body focus; opening hides the emoji panel and the
	 * keyboard so only one input area shows.
	 */
	private void togglePicturePanel() {
		if (pictureLayout.getVisibility() == View.VISIBLE) {
			pictureLayout.setVisibility(View.GONE);
			currentPanel = 0;
		} else {
			if (contentEdit.hasFocus()) {
				currentPanel = R.id.button_picture;
				pictureLayout.setVisibility(View.VISIBLE);
				expressionLayout.setVisibility(View.GONE);
				hideKeyboard(null);
			}
		}
	}

	private void toggleExpressionPanel() {
		if (expressionLayout.getVisibility() == View.VISIBLE) {
			currentPanel = 0;
			expressionLayout.setVisibility(View.GONE);
		} else {
			if (contentEdit.hasFocus()) {
				// The emoji panel is built on first use and kept for later toggles.
				if (expressionPanel == null) {
					expressionPanel = EmojiPanel.create(this, expressionLayout, contentEdit);
				}
				currentPanel = R.id.button_expression;
				pictureLayout.setVisibility(View.GONE);
				expressionLayout.setVisibility(View.VISIBLE);
				hideKeyboard(null);
			}
		}
	}

	/**
	 * Checks run in order and the first that fails shows its toast: disabled feature, no network,
	 * empty title, then body and images both empty, then a send already in progress.
	 */
	private void submitTopic() {
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		if (UserSession.isFeatureDisabled()) {
			showToast(R.string.topic_create_denied);
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.errcode_network_unavailable);
		} else if (TextUtils.isEmpty(title)) {
			showToast(R.string.complete_topic_data);
		} else if (TextUtils.isEmpty(content) && CollectionUtil.isEmpty(imagePaths)) {
			showToast(R.string.complete_topic_data);
		} else if (submitting) {
			showToast(R.string.loading_create_topic);
		} else {
			
			AddNoteTopicRequest request = new AddNoteTopicRequest(UserSession.getSid(),
					ShequApplication.getInstance().getGardenId(),
					title,
					content,
					imagePaths,
					groupId
			);
			
			// The response handler is created with the callback before the request is sent.
			new ApiResponseHandler(request, new CreateTopicCallback(this));
			
			submitting = true;
			showLoadingResource(R.string.loading_create_topic);
			ApiClient.send(request);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing; codes 2 and 3 append the returned paths,
		// code 4 replaces the whole list with them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Uses the file made when the camera was launched, which survives recreation
				// through the saved state.
				addPicture(cameraFile.getAbsolutePath());
				break;
			case 2:
			case 3:
				addPictures(data.getStringArrayListExtra("result_datas"));
				break;
			case 4:
				imagePaths.clear();
				addPictures(data.getStringArrayListExtra("result_datas"));
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_add:
			if (imagePopup == null) {
				imagePopup = new CameraGalleryDialog(this, this);
			}
			
			imagePopup.show();
			break;
		case R.id.image:
			// The tag is the slot index set in refreshPictures.
			int position = (Integer) v.getTag();
			DeleteImageActivity.start(this, imagePaths, position);
			break;
		case R.id.action_back:
			finish();
			break;
		case R.id.action_right:
			// Users who are not logged in are sent to the login screen instead of submitting.
			if (UserSession.isLoggedIn()) {
				submitTopic();
			} else {
				startActivity(new Intent(this, Login.class));
			}
			break;
		case R.id.button_picture:
			togglePicturePanel();
			break;
		case R.id.button_expression:
			toggleExpressionPanel();
			break;
		case R.id.topic_content:
			expressionLayout.setVisibility(View.GONE);
			pictureLayout.setVisibility(View.GONE);
			currentPanel = 0;
			break;
		case R.id.camera:
			cameraFile = null;
			// A fresh target file is made for each capture, and the result comes back under
			// request code 1.
			cameraFile = CameraFileUtil.createCameraFile();
			
			startActivityForResult(IntentUtils.createCaptureIntent(cameraFile), 1);
			
			break;
		case R.id.gallery:
			// Passes only the free slots, so with 9 allowed and 3 chosen the picker gets 6.
			ChooseImageActivity.start2(this, maxPictures - imagePaths.size());
			
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onCreate.
		outState.putStringArrayList("datas", imagePaths);
		outState.putInt("showing", currentPanel);
		outState.putSerializable("file", cameraFile);
		outState.putString("group_id", groupId);
		super.onSaveInstanceState(outState);
	}
}
