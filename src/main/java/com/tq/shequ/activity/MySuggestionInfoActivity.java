/*
 * Shows one suggestion's posts in a list, with a header end marker and a clickable paging footer,
 * above a reply bar for text and local images. loadSuggestionItems requests LIMIT posts, using the
 * last post's id as the cursor when appending, and sets requesting; SuggestionInfoCallback
 * receives the result. submit checks the input, and commitSuggestion sends the text, the image
 * paths and suggestionId, sets committing and disables the bar until resetInput. Camera, picker
 * and delete screens return paths through onActivityResult. Every change to the image list redraws
 * the slots and posts EMPTY to ScrollHandler. The fields saved in onSaveInstanceState are read
 * back by restoreState.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddSuggestionRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.SuggestionInfoRequest;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.shequ.image.DeleteImageActivity;
import com.tq.shequ.model.Post;
import com.tq.shequ.util.CameraFileUtil;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.CameraGalleryDialog;
import com.tq.ui.widget.badge.ButtonBadge;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;
import com.tq.utils.IntentUtils;
import com.tq.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

public class MySuggestionInfoActivity extends StatusActivity implements
		View.OnClickListener, OnLastItemVisibleListener, OnRefreshListener2 {

	/**
	 * Request codes that onActivityResult uses to tell the returning screen apart; REQUEST_ALBUM
	 * and REQUEST_GALLERY are handled the same way.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_GALLERY = 3;
	private static final int REQUEST_DELETE = 4;

	/**
	 * Page size sent with every list request.
	 */
	private static final int LIMIT = 10;
	/**
	 * Message code posted to handler whenever the image list changes.
	 */
	private static final int EMPTY = 0;

	private View addImageButton;
	private TextView pictureHint;
	private ImageView pictureButton;
	private View sendButton;
	private LinearLayout imageContainer;
	HorizontalScrollView imageScroller;
	private EditText contentInput;
	private CameraGalleryDialog imagePicker;
	private View footerView;
	private ImageView footerIcon;
	private TextView footerText;
	private View footerProgress;
	private View endView;
	private RefreshableListView refreshList;
	private ListView listView;

	/** 键盘操作部分 */
	// bottom input layout.
	private View inputLayout;
	View pictureLayout;
	/** 按钮气泡提示 */
	private ButtonBadge pictureBadge;

	// 显示的parentView
	private int showingState;
	/**
	 * The camera writes into this file. It is kept in saved state so a REQUEST_CAMERA result can
	 * still find the path after the activity is recreated.
	 */
	private File cameraFile;

	ArrayList<Post> suggestionItems;
	private String suggestionId;

	/**
	 * Controls the footer text and whether reaching the last item loads more. It is saved under
	 * the key "no_more".
	 */
	boolean hasMore;
	/**
	 * When true, updateEndState hides the reply bar and shows the end marker.
	 */
	boolean end;
	/**
	 * Set when a list request or a reply is sent, and used to block repeats.
	 */
	boolean requesting = false;
	boolean committing = false;

	// 用户输入的信息
	/** 图片 */
	ArrayList imagePaths;
	/** 输入文本 */
	private String content;

	String lastAsk;
	String lastAnswer;
	SuggestionInfoAdapter adapter;

	/**
	 * Receives EMPTY each time the image list changes.
	 */
	Handler handler = new ScrollHandler(this);

	int imageWidth;
	DisplayImageOptions imageOptions;
	int screenImageWidth;
	/**
	 * Number of thumbnail slots, recomputed in refreshImageSlots from the container's children.
	 */
	int imageSlots;
	ArrayList<ImageView> imageList;

	public static void start(Activity from, String id) {
		Intent intent = new Intent(from, MySuggestionInfoActivity.class);
		intent.putExtra("suggestion_id", id);
		from.startActivity(intent);
	}

	/**
	 * Saved state takes priority over the intent. On a fresh launch only the id is read and
	 * hasMore starts false, so other fields keep their defaults.
	 */
	private void restoreState(Intent intent, Bundle savedInstanceState) {
		Bundle bundle = (intent == null) ? null : intent.getExtras();
		if (savedInstanceState != null) {
			hasMore = savedInstanceState.getBoolean("no_more");
			imagePaths = savedInstanceState.getStringArrayList("datas");
			content = savedInstanceState.getString("content");
			cameraFile = (File) savedInstanceState.getSerializable("file");
			suggestionId = savedInstanceState.getString("suggestion_id");
			lastAsk = savedInstanceState.getString("last_ask");
			lastAnswer = savedInstanceState.getString("last_answer");
			end = savedInstanceState.getBoolean("end");
			suggestionItems = (ArrayList) savedInstanceState
					.getSerializable("suggestion_items");
			showingState = savedInstanceState.getInt("showing");
		} else if (bundle != null
				&& bundle.containsKey("suggestion_id")) {
			suggestionId = bundle.getString("suggestion_id");
			hasMore = false;
		}
	}

	/**
	 * The delete and picker screens return their chosen paths under "result_datas". The slots are
	 * redrawn and the handler is notified, the same way addImage does for a single path.
	 */
	private void appendImages(ArrayList newPaths) {
		imagePaths.addAll(newPaths);
		refreshImageSlots();
		handler.sendEmptyMessage(EMPTY);
	}

	/**
	 * Has no requesting check of its own; loadMore and onCreate check it before calling. Appending
	 * needs a non-empty suggestionItems.
	 */
	private void loadSuggestionItems(boolean append) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// 有网络才请求数据
			String lastId = null;
			if (append) {
				// 追加下一页
				Post lastItem = suggestionItems.get(suggestionItems
						.size() - 1);
				lastId = lastItem.getId();
			}
			SuggestionInfoRequest request = new SuggestionInfoRequest(UserSession.getSid(),
			suggestionId, LIMIT, lastId);
			new ApiResponseHandler(request, new SuggestionInfoCallback(this,
					append));

			// 发送请求
			requesting = true;
			ApiClient.send(request);
		} else {
			// 没有网络，显示警告
			showToast(R.string.errcode_network_unavailable);
			// With no network, updateFooter shows the network error layout when the list is empty
			// and keeps the content layout otherwise.
			updateFooter(getString(R.string.errcode_network_unavailable));
		}
	}

	/**
	 * Shows the text bar and hides the picture bar. A null or disabled edit hides the keyboard
	 * instead of opening it; commitSuggestion and updateEndState use this.
	 */
	private void showInput(EditText edit) {
		showingState = R.id.input_layout;
		inputLayout.setVisibility(View.VISIBLE);
		pictureLayout.setVisibility(View.GONE);

		if (edit == null || !edit.isEnabled()) {
			// hide soft input
			hideKeyboard(edit);
		} else {
			showKeyboard(edit);
		}
	}

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	/**
	 * Picks the status layout. An empty list shows loading while requesting, the network error
	 * when offline, otherwise a toast of subTitle if one is given, or the error layout. A
	 * non-empty list shows the content.
	 */
	final void updateFooter(String subTitle) {
		if (CollectionUtil.isEmpty(suggestionItems)) {
			if (requesting) {
				// first loading, show loading
				showLoadingLayout();
			} else if (!NetworkUtils.isNetworkAvailable(this)) {
				showErrorResource(R.string.errcode_network_unavailable);
			} else {
				if (!TextUtils.isEmpty(subTitle)) {
					showToastText(subTitle);
				} else {
					showErrorLayout();
				}
			}
		} else {
			showContentLayout();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results change the images; a cancelled screen leaves the list as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				// Uses the file created when the camera was launched, or the one restored from
				// saved state.
				addImage(cameraFile.getAbsolutePath());
				break;
			case REQUEST_GALLERY:
				appendImages(data
						.getStringArrayListExtra("result_datas"));
				break;
			case REQUEST_ALBUM:
				appendImages(data
						.getStringArrayListExtra("result_datas"));
				break;
			case REQUEST_DELETE:
				// The delete screen returns the images that remain, so the list is replaced
				// instead of extended.
				imagePaths.clear();
				appendImages(data
						.getStringArrayListExtra("result_datas"));
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addImage(String path) {
		// An empty path is ignored.
		if (!TextUtils.isEmpty(path)) {
			imagePaths.add(path);
			refreshImageSlots();
			handler.sendEmptyMessage(EMPTY);
		}
	}

	private void commitSuggestion(String content) {
		// Only one reply may be in flight; a second tap only shows a wait message.
		if (committing) {
			showToast(R.string.wait_for_remote_finish);
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			// 没有网络
			showToast(R.string.errcode_network_unavailable);
		} else {
			// Sends the text, the current image paths and the garden id, with suggestionId linking
			// the reply to this suggestion.
			AddSuggestionRequest request = new AddSuggestionRequest(UserSession.getSid(),
					ShequApplication.getInstance().getGardenId(), content,
					imagePaths, false, suggestionId, null);
			new ApiResponseHandler(request, new SuggestionCreateCallback(
					this));

			// 发送请求
			committing = true;
			showLoadingResource(R.string.loading_commit_data);
			updateInputState();
			showInput(null);
			ApiClient.send(request);
		}
	}

	@Override
	public void onClick(View view) {
		// One listener serves the paging footer, the picker dialog (built with this as its
		// listener), thumbnails, the send and picture buttons and the text field.
		switch (view.getId()) {
		case R.id.layout_footer:
			loadMore();
			break;
		case R.id.gallery:
			// Asks the picker for at most the free slots, e.g. 4 slots holding 1 image allow 3
			// more.
			ChooseImageActivity.start2(this, imageSlots - imagePaths.size());
			break;
		case R.id.camera:
			cameraFile = null;
			// A fresh target file is made for each capture.
			cameraFile = CameraFileUtil.createCameraFile();
			Intent intent = IntentUtils.createCaptureIntent(cameraFile);
			startActivityForResult(intent, REQUEST_CAMERA);
			break;
		case R.id.image_add:
			if (imagePicker == null) {
				imagePicker = new CameraGalleryDialog(this, this);
			}
			imagePicker.show();
			break;
		case R.id.image:
			// The tag holds the slot index set in refreshImageSlots, so the delete screen opens on
			// the tapped image.
			int index = (Integer) view.getTag();
			DeleteImageActivity.start(this, imagePaths, index);
			break;
		case R.id.button_send:
			submit();
			break;
		case R.id.button_picture:
			togglePictureBar();
			break;
		case R.id.content:
			showInput(contentInput);
			break;
		}
	}

	/**
	 * Runs after restoreState, so restored paths are kept and an empty list is made only when none
	 * exist. The views must be found before refreshImageSlots, which uses the container, hint, add
	 * button and badge.
	 */
	private void initViews() {
		imageContainer = (LinearLayout) findViewById(R.id.container);
		imageScroller = (HorizontalScrollView) findViewById(R.id.scroller);
		addImageButton = findViewById(R.id.image_add);
		pictureHint = (TextView) findViewById(R.id.picture_hint);
		contentInput = (EditText) findViewById(R.id.content);
		pictureButton = (ImageView) findViewById(R.id.button_picture);
		// 图片按钮气泡
		pictureBadge = new ButtonBadge(this, pictureButton);
		pictureLayout = findViewById(R.id.layout_picture);
		inputLayout = findViewById(R.id.input_layout);
		sendButton = findViewById(R.id.button_send);

		if (imagePaths == null) {
			imagePaths = new ArrayList();
		}

		refreshImageSlots();

		addImageButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		contentInput.setOnClickListener(this);
	}

	/**
	 * Clears the committing flag, the images and the text after a reply, and redraws the slots to
	 * match.
	 */
	final void resetInput() {
		committing = false;
		imagePaths.clear();
		content = "";
		contentInput.setText(content);
		refreshImageSlots();
	}

	private View createHeaderView() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.layout_header_suggestion, null);
		endView = v.findViewById(R.id.suggestion_end);

		return v;
	}

	private View createFooterView() {
		footerView = LayoutInflater.from(this).inflate(
				R.layout.layout_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.foot_text);
		footerIcon = (ImageView) footerView.findViewById(R.id.foot_icon);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.foot_progress);

		footerView.setOnClickListener(this);
		footerIcon.setVisibility(View.GONE);
		return footerView;
	}

	/**
	 * The footer text follows hasMore, and the spinner shows while a list request runs.
	 */
	final void updateFooterState() {
		if (hasMore) {
			footerText.setText(R.string.topic_footer_text);
		} else {
			footerText.setText(R.string.topic_no_more);
		}
		if (requesting) {
			footerProgress.setVisibility(View.VISIBLE);
		} else {
			footerProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * An ended suggestion hides the reply bar. Otherwise the bar is restored from showingState.
	 * For the picture case, showInput first hides the picture bar so the toggle reopens it.
	 */
	final void updateEndState() {
		if (end) {
			hideInput();

			// 已结束，显示结束标记
			endView.setVisibility(View.VISIBLE);
		} else {
			endView.setVisibility(View.GONE);
			switch (showingState) {
			case R.id.input_layout:
				showInput(null); // will hide keyboard
				break;
			case R.id.button_picture:
				showInput(null);
				togglePictureBar();
				break;
			default:
				showInput(null);
				break;
			}
		}
	}

	final void updateInputState() {
		if (committing) {
			pictureButton.setEnabled(false);
			contentInput.setEnabled(false);
			sendButton.setEnabled(false);
		} else {
			pictureButton.setEnabled(true);
			contentInput.setEnabled(true);
			sendButton.setEnabled(true);
		}
	}

	/**
	 * Resetting showingState to 0 keeps a later updateEndState from reopening a bar.
	 */
	private void hideInput() {
		showingState = 0;
		hideKeyboard(contentInput);
		inputLayout.setVisibility(View.GONE);
		pictureLayout.setVisibility(View.GONE);
	}

	private void togglePictureBar() {
		if (pictureLayout.getVisibility() == View.VISIBLE) {
			// 当前为图片栏，切换为输入框
			showingState = R.id.input_layout;
			pictureLayout.setVisibility(View.GONE);
		} else {
			showingState = R.id.button_picture;
			// Focus moves to the text field before the picture bar opens and the keyboard is
			// hidden.
			if (!contentInput.hasFocus()) {
				contentInput.requestFocus();
			}
			pictureLayout.setVisibility(View.VISIBLE);
			hideKeyboard(contentInput);
		}
	}

	/**
	 * Ignored while a request runs. The footer is updated after sending so its spinner reflects
	 * requesting.
	 */
	final void loadMore() {
		if (requesting) {
			return;
		}
		loadSuggestionItems(true);
		updateFooterState();
	}

	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
	}

	@Override
	public void onLastItemVisible() {
		// Further pages load only while hasMore is set.
		if (hasMore) {
			loadMore();
		}
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {
	}

	private void refreshImageSlots() {
		// Every child except the last is a thumbnail slot, e.g. 5 children give 4 slots. The first
		// imagePaths.size() slots are shown and the rest hidden. A slot's holder is bound once and
		// then kept in its tag.
		imageSlots = imageContainer.getChildCount() - 1;
		for (int i = 0; i < imageSlots; i++) {
			View child = imageContainer.getChildAt(i);
			if (i < imagePaths.size()) {
				// the slot is visible
				DisplayImageOptions options = ShequApplication.getInstance()
						.getAvatarOptions();
				child.setVisibility(View.VISIBLE);
				SuggestionImageViewHolder holder = null;
				if (child.getTag() == null) {
					holder = SuggestionImageViewHolder.bindView(child);
				} else {
					holder = (SuggestionImageViewHolder) child.getTag();
				}
				// Index read back by onClick to open the delete screen.
				holder.imageView.setTag(i);
				ImageLoader.getInstance().displayImage(
						UrlUtils.toFileUrl((String) imagePaths.get(i)),
						holder.imageView, options);
				holder.imageView.setOnClickListener(this);
			} else {
				// the slot is gone
				child.setVisibility(View.GONE);
			}
		}

		// Below the limit the add button shows, and the hint gives the count and the remaining
		// room, e.g. 1 image of 4 slots gives 1 and 3.
		if (imagePaths.size() < imageSlots) {
			// 还未达到图片上限，显示“加号”按钮
			addImageButton.setVisibility(View.VISIBLE);
			pictureHint.setText(getString(R.string.format_remain_picture,
					imagePaths.size(), (imageSlots - imagePaths.size())));
		} else {
			pictureHint.setText(R.string.format_picture_over);
			addImageButton.setVisibility(View.GONE);
		}
		// The badge on the picture button shows the image count and is hidden when there are none.
		if (CollectionUtil.isEmpty(imagePaths)) {
			pictureBadge.hide();
		} else {
			pictureBadge.setText(String.valueOf(imagePaths.size()));
			pictureBadge.show();
		}
	}

	private void submit() {
		// Signed-out users are sent to login. Otherwise the trimmed text is read, and a reply
		// needs text or at least one image.
		if (UserSession.isLoggedIn()) {
			content = contentInput.getText().toString().trim();
			if (CollectionUtil.isEmpty(imagePaths)
					&& TextUtils.isEmpty(content)) {
				showToast(R.string.complete_suggestion_data);
			} else {
				commitSuggestion(content);
			}
		} else {
			startActivity(new Intent(this, Login.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_suggestion_info);
		setTitle(R.string.suggestion_info);

		// preprocess
		screenImageWidth = getResources().getDisplayMetrics().widthPixels;
		int padding = getResources().getDimensionPixelSize(
				R.dimen.default_spacing);
		int itemGap = getResources().getDimensionPixelSize(
				R.dimen.default_spacing_secondary);
		// Width left for images after side padding and three gaps, e.g. 1080 − 2·32 − 3·16 = 968
		// pixels.
		screenImageWidth = screenImageWidth - 2 * padding - 3 * itemGap;
		imageList = new ArrayList();
		imageWidth = getResources().getDimensionPixelSize(
				R.dimen.layout_image_width2);
		imageOptions = ShequApplication.getInstance().getPictureOptions();
		// Runs before the list and input views are set up so restored fields drive them.
		restoreState(getIntent(), savedInstanceState);
		// 初始化ui

		refreshList = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		refreshList.setShowIndicator(false);
		// Pull gestures are off; paging happens through the footer click and the last-item
		// listener.
		refreshList.setMode(RefreshMode.DISABLED);
		listView = (ListView) refreshList.getRefreshableView();
		adapter = new SuggestionInfoAdapter(this);
		View header = createHeaderView();
		listView.addHeaderView(header);
		View footer = createFooterView();
		listView.addFooterView(footer);
		// sets the adapter
		listView.setAdapter(adapter);
		// sets last item visible listener.
		refreshList.setOnLastItemVisibleListener(this);

		ImageLoader loader = ImageLoader.getInstance();
		// Image loading continues while scrolling and pauses during a fling.
		refreshList.setOnScrollListener(new PauseOnScrollListener(loader, false,
				true));
		// 初始化底部view
		initViews();

		// Fetches the first page only when no posts were restored and no request is running.
		if (!requesting && CollectionUtil.isEmpty(suggestionItems)) {
			loadSuggestionItems(false);
		}
		updateFooter(null);
		updateFooterState();
		updateEndState();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MySuggestionInfoActivity");
		PageTracker.onPause(this);

		// 记录当前输入框的内容
		content = contentInput.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("MySuggestionInfoActivity");
		PageTracker.onResume(this);
		// 恢复当前输入框的内容
		contentInput.setText(content);
		if (!TextUtils.isEmpty(content)) {
			contentInput.setSelection(content.length());
		}
		// 刷新输入控制
		updateInputState();
		// 刷新列表
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Reads the live text when the field exists, so typing since onPause is kept.
		content = (contentInput == null) ? null : contentInput.getText()
				.toString();
		outState.putString("content", content);
		outState.putBoolean("no_more", hasMore);
		outState.putBoolean("end", end);
		outState.putStringArrayList("datas", imagePaths);
		outState.putInt("showing", showingState);
		outState.putSerializable("file", cameraFile);
		outState.putString("suggestion_id", suggestionId);
		outState.putString("last_ask", lastAsk);
		outState.putString("last_answer", lastAnswer);
		outState.putSerializable("suggestion_items", suggestionItems);
		super.onSaveInstanceState(outState);
	}

}
