/*
 * Shows one forum topic with its paged list of reply floors and a reply composer that takes text,
 * emoji and attached images. onCreate restores state, builds the list with a header row for
 * loading newer floors and a footer row for loading older ones, then fills the topic from
 * ItemCache or a NoteTopicInfoRequest and the floors from NoteFloorListRequest. Network calls go
 * through ApiClient, each paired with a callback object that gets this activity. The boolean flags
 * loadingTopic, loadingNewer, loadingOlder, submitting and deleting are set before each send, and
 * calls made while a flag is set are skipped or answered with a toast. inputMode records which
 * input panel is open so it can be rebuilt after recreation.
 */
package com.tq.shequ.activity.forum;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.IntentUtils;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.ItemCache;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddNoteFloorRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.DelReplyOrTopicRequest;
import com.tq.shequ.api.NoteFloorListRequest;
import com.tq.shequ.api.NoteTopicInfoRequest;
import com.tq.shequ.model.Reply;
import com.tq.shequ.model.Topic;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.shequ.image.DeleteImageActivity;
import com.tq.shequ.util.CameraFileUtil;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.CameraGalleryDialog;
import com.tq.shequ.view.DialogBuilder;
import com.tq.shequ.view.EmojiPanel;
import com.tq.ui.widget.badge.ButtonBadge;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.io.File;
import java.util.ArrayList;

public class TopicInfoActivity extends StatusActivity implements DialogInterface.OnClickListener, View.OnClickListener,
		OnLastItemVisibleListener, OnRefreshListener2 {

	/**
	 * Bundle keys for onSaveInstanceState and restoreArguments; KEY_TOPIC_ID and KEY_FLOOR_ID must
	 * match the literal extra names that start() writes, because restoreArguments reads the intent
	 * extras with these constants.
	 */
	private static final String KEY_CONTENT = "content";
	private static final String KEY_NO_MORE = "no_more";
	private static final String KEY_DATAS = "datas";
	private static final String KEY_SHOWING = "showing";
	private static final String KEY_FILE = "file";
	private static final String KEY_TOPIC_ID = "topic_id";
	private static final String KEY_FLOOR_ID = "floor_id";
	private static final String KEY_CURRENT_TOPIC = "current_topic";

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult; both gallery codes
	 * are handled the same way there.
	 */
	static final int REQUEST_CAMERA = 1;
	static final int REQUEST_GALLERY = 2;
	static final int REQUEST_GALLERY2 = 3;
	static final int REQUEST_DELETE = 4;

	int contentWidth;
	DisplayImageOptions photoOptions;
	ArrayList imageViewPool;
	TextView countView;
	private TextView titleView;
	private TextView timeView;
	private TextView deleteView;
	private View headerLayout;
	private TextView headerText;
	private ImageView headerIcon;
	private View headerProgress;
	private View footerLayout;
	private TextView footerText;
	private ImageView footerIcon;
	private View footerProgress;
	/**
	 * Becomes true once the footer reports no more older floors; only updateFooter sets it true
	 * and only resetLoadingFlags clears it, and while it is true onLastItemVisible stops paging.
	 */
	private boolean noMore;
	String lzLabel;
	private ImageSpan lzSpan;
	ImageSpan lzSpanSmall;
	SpannableString lzText;
	PopupWindow popupWindow;
	View rootView;
	private View inputLayout;
	View popDeleteView;
	View popDividerView;
	View popReplyView;
	View popReply2View;
	int popItemWidth;
	int popSingleWidth;
	int popHeight;

	int imageSlotCount;
	int imageWidth;
	DisplayImageOptions pictureOptions;
	View pictureLayout;
	private View emojiLayout;
	private CameraGalleryDialog imageMenu;
	private LinearLayout imageContainer;
	HorizontalScrollView imageScroller;
	private View imageAddView;
	private TextView pictureHint;
	/**
	 * Local file paths of images attached to the pending reply, shown by refreshImageGrid and sent
	 * with AddNoteFloorRequest.
	 */
	ArrayList imagePaths;
	private String contentDraft;
	private EditText contentInput;
	private ImageView expressionButton;
	private ImageView pictureButton;
	private View sendButton;
	private EmojiPanel emojiPanel;
	private ButtonBadge pictureCounter;
	/**
	 * Holds 0 when the input area is hidden, otherwise one of the view ids R.id.input_layout,
	 * R.id.button_expression or R.id.button_picture; restoreInputPanel switches on it.
	 */
	private int inputMode;
	private File cameraFile;

	/**
	 * Loaded Reply floors in list order; index 0 is the newest-loaded top and the last element is
	 * the anchor for loading older floors.
	 */
	ArrayList floors;
	Topic topic;
	String topicId;
	private String floorId;
	private RefreshableListView refreshList;
	private ListView listView;
	FloorAdapter adapter;

	boolean loadingTopic = false;
	boolean loadingNewer = false;
	boolean loadingOlder = false;
	boolean submitting = false;
	boolean deleting = false;

	Handler handler = new TopicInfoHandler(this);

	/**
	 * The floor id extra is written only when it is non-empty, so a missing extra and an empty one
	 * both give a null floorId, which hides the load-newer header row.
	 */
	public static void start(Activity activity, String topicId, String floorId) {
		Intent intent = new Intent(activity, TopicInfoActivity.class);
		intent.putExtra("topic_id", topicId);
		if (!TextUtils.isEmpty(floorId)) {
			intent.putExtra("floor_id", floorId);
		}
		activity.startActivity(intent);
	}

	/**
	 * Saved state takes precedence over the intent: with a bundle everything comes from it, and
	 * the intent extras are read only on a fresh start that carries a topic id. Floors are not
	 * saved on their own but come back through topic.getReplies(), so a null saved topic leaves
	 * floors null and onCreate loads them again.
	 */
	private void restoreArguments(Intent intent, Bundle bundle) {
		Bundle args = intent == null ? null : intent.getExtras();

		if (bundle != null) {
			noMore = bundle.getBoolean(KEY_NO_MORE);

			imagePaths = bundle.getStringArrayList(KEY_DATAS);
			contentDraft = bundle.getString(KEY_CONTENT);
			cameraFile = (File) bundle.getSerializable(KEY_FILE);

			topicId = bundle.getString(KEY_TOPIC_ID);
			floorId = bundle.getString(KEY_FLOOR_ID);
			topic = (Topic) bundle.getSerializable(KEY_CURRENT_TOPIC);
			floors = (topic == null ? null : topic.getReplies());
			inputMode = bundle.getInt(KEY_SHOWING);
		} else {
			if (args != null) {
				if (args.containsKey(KEY_TOPIC_ID)) {
					topicId = args.getString(KEY_TOPIC_ID);
					floorId = args.getString(KEY_FLOOR_ID);

					resetLoadingFlags();
				}
			}
		}
	}

	/**
	 * deleting is set before ApiClient.send so a second tap during the request gets the wait toast
	 * instead of a duplicate request.
	 */
	private void deleteContent(String contentId, int type) {
		if (deleting) {
			showToast(R.string.wait_for_remote_finish);
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				DelReplyOrTopicRequest request = new DelReplyOrTopicRequest(UserSession.getSid(), contentId, type);
				new ApiResponseHandler(request, new DeleteTopicCallback(this, type, contentId));

				deleting = true;

				showLoadingResource(R.string.loading_delete_data);
				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
			}
		}
	}

	/**
	 * Appends rather than replaces; the REQUEST_DELETE branch of onActivityResult clears
	 * imagePaths first to get replace behaviour.
	 */
	private void addImages(ArrayList paths) {
		imagePaths.addAll(paths);
		refreshImageGrid();

		handler.sendEmptyMessage(0);
	}

	/**
	 * Passing false never resets noMore; it only syncs the progress spinner with loadingOlder, so
	 * loadMore calls this after loadReplies has set that flag.
	 */
	void updateFooter(boolean noMore) {
		if (noMore) {
			this.noMore = true;

			footerText.setText(R.string.topic_no_more);
		}

		if (loadingOlder) {
			footerProgress.setVisibility(View.VISIBLE);
		} else {
			footerProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the anchor floor id: with no floors yet it uses the floor the activity was opened at
	 * (possibly null); when paging older it uses the last reply, when loading newer the first. For
	 * example, with floors whose ids run from A to J, loadMore true anchors on J and false anchors
	 * on A. The request asks for 10 floors and also tells the server whether the list is still
	 * empty.
	 */
	private void loadReplies(boolean loadMore) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String id;
			if (CollectionUtil.isEmpty(floors)) {
				id = floorId;
			} else {
				if (loadMore) {
					id = (((Reply) floors.get(floors.size() - 1)).getId());
				} else {
					id = (((Reply) floors.get(0)).getId());
				}
			}

			NoteFloorListRequest request = new NoteFloorListRequest(topicId, 10, id, loadMore, CollectionUtil.isEmpty(floors));
			new ApiResponseHandler(request, new TopicReplyLoadCallback(this, loadMore));

			// The flag is set before sending so the header and footer spinners and the click
			// guards see the request as running.
			if (loadMore) {
				loadingOlder = true;
			} else {
				loadingNewer = true;
			}

			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	/**
	 * Passing null, or a disabled field, hides the keyboard instead of showing it; submitReply
	 * relies on this to close the keyboard while the field is disabled.
	 */
	private void showInput(EditText contentInput) {
		inputMode = R.id.input_layout;

		inputLayout.setVisibility(View.VISIBLE);
		pictureLayout.setVisibility(View.GONE);
		emojiLayout.setVisibility(View.GONE);

		if ((contentInput == null) || !contentInput.isEnabled()) {
			hideKeyboard(contentInput);
		} else {
			showKeyboard(contentInput);
		}
	}

	/**
	 * The topic dialog confirms with the neutral button and the floor dialog with the negative
	 * one, which is how onClick(DialogInterface, int) tells the two deletions apart; cancel has no
	 * listener and just closes the dialog.
	 */
	private void showDeleteDialog(boolean isTopic) {
		DialogBuilder builder = new DialogBuilder(this);
		if (isTopic) {
			builder.setMessageRes(R.string.topic_delete);
			builder.setPositiveButton(R.string.cancel, null);
			builder.setNeutralButton(R.string.confirm, this);
		} else {
			builder.setMessageRes(R.string.topic_delete_floor);
			builder.setPositiveButton(R.string.cancel, null);
			builder.setNegativeButton(R.string.confirm, this);
		}

		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(true);
		builder.create().show();
	}

	/**
	 * Picks one of three screen states: loading while the topic request runs; an error when no
	 * topic is present, preferring the network message, then the given server message, then a
	 * generic error; otherwise the header is filled. The delete action is shown only when the
	 * topic author is the current user.
	 */
	final void bindTopic(String errorMessage) {
		if (loadingTopic) {
			showLoadingLayout();
		} else {
			if (topic == null) {
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showErrorResource(R.string.errcode_network_unavailable);
				} else {
					if (!TextUtils.isEmpty(errorMessage)) {
						showErrorText(errorMessage);
					} else {
						showErrorLayout();
					}
				}
			} else {
				titleView.setText(topic.getTitle());
				timeView.setText(DateFormatUtil.formatDate(topic.getTime()));
				countView.setText(String.valueOf(topic.getReplyNum()));

				if (UserSession.isCurrentUserId(topic.getUser().getId())) {
					deleteView.setVisibility(View.VISIBLE);
					deleteView.setOnClickListener(this);
				} else {
					deleteView.setVisibility(View.GONE);
				}

				showContentLayout();
			}
		}
	}

	private void addImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			imagePaths.add(path);
			refreshImageGrid();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Uses topic.getId(), so it expects the topic to be loaded. Inputs are disabled and the panel
	 * collapsed before the send, and they stay disabled until submitting is cleared, for example
	 * by clearReply.
	 */
	private void submitReply(String content) {
		if (submitting) {
			showToast(R.string.wait_for_remote_finish);
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				AddNoteFloorRequest request = new AddNoteFloorRequest(UserSession.getSid(), topic.getId(), content, imagePaths);
				new ApiResponseHandler(request, new CreateFloorCallback(this));

				submitting = true;
				updateInputEnabled();

				showInput(null);
				showLoadingResource(R.string.loading_commit_data);

				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
			}
		}
	}

	/**
	 * imagePaths may already hold restored paths from restoreArguments, so it is created only when
	 * still null before the first grid refresh.
	 */
	private void initViews() {
		imageContainer = (LinearLayout) findViewById(R.id.container);
		imageScroller = (HorizontalScrollView) findViewById(R.id.scroller);
		imageAddView = findViewById(R.id.image_add);
		pictureHint = (TextView) findViewById(R.id.picture_hint);

		contentInput = (EditText) findViewById(R.id.content);

		expressionButton = (ImageView) findViewById(R.id.button_expression);
		pictureButton = (ImageView) findViewById(R.id.button_picture);
		pictureCounter = new ButtonBadge(this, pictureButton);

		emojiLayout = findViewById(R.id.layout_viewpager);
		pictureLayout = findViewById(R.id.layout_picture);
		inputLayout = findViewById(R.id.input_layout);
		sendButton = findViewById(R.id.button_send);

		if (imagePaths == null) {
			imagePaths = new ArrayList();
		}
		refreshImageGrid();

		imageAddView.setOnClickListener(this);

		expressionButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		findViewById(R.id.open_input_layout).setOnClickListener(this);

		contentInput.setOnClickListener(this);

		if (emojiPanel != null) {
			emojiPanel.bindViews(this, emojiLayout, contentInput);
		}
	}

	/**
	 * Linear search by reply id that removes only the first match; an unknown id leaves the list
	 * and adapter untouched. floors must be non-null here.
	 */
	final void removeFloor(String floorId) {
		int size = floors.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			Reply reply = (Reply) floors.get(i);
			if (reply.getId().equals(floorId)) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			floors.remove(index);

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs only on a fresh start from the intent, so no panel is open and no paging state is
	 * carried over.
	 */
	private void resetLoadingFlags() {
		inputMode = 0;

		loadingNewer = false;
		loadingOlder = false;
		submitting = false;

		noMore = false;
	}

	/**
	 * Clears the draft field too, so the next onPause stores an empty draft rather than the sent
	 * text.
	 */
	final void clearReply() {
		submitting = false;

		imagePaths.clear();
		contentDraft = "";
		contentInput.setText(contentDraft);

		refreshImageGrid();
	}

	/**
	 * The header's own click and its load-newer row both route to onClick; the delete link stays
	 * hidden until bindTopic confirms the current user is the author.
	 */
	private View createHeaderView() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_header_topic, null);

		titleView = (TextView) view.findViewById(R.id.topic_title);
		timeView = (TextView) view.findViewById(R.id.topic_time);
		deleteView = (TextView) view.findViewById(R.id.topic_delete);
		countView = (TextView) view.findViewById(R.id.topic_count);

		headerLayout = view.findViewById(R.id.layout_header);
		headerText = (TextView) view.findViewById(R.id.header_text);
		headerIcon = (ImageView) view.findViewById(R.id.header_icon);
		headerProgress = view.findViewById(R.id.header_progress);

		headerText.setText(R.string.topic_header_text);
		headerLayout.setOnClickListener(this);
		headerIcon.setVisibility(View.GONE);

		view.setOnClickListener(this);

		deleteView.setVisibility(View.GONE);

		return view;
	}

	/**
	 * noMore may already be true from restored state, so the footer starts with the matching text.
	 */
	private View createFooterView() {
		footerLayout = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);

		footerText = (TextView) footerLayout.findViewById(R.id.foot_text);
		footerIcon = (ImageView) footerLayout.findViewById(R.id.foot_icon);
		footerProgress = footerLayout.findViewById(R.id.foot_progress);

		if (noMore) {
			footerText.setText(R.string.topic_no_more);
		} else {
			footerText.setText(R.string.topic_footer_text);
		}

		footerLayout.setOnClickListener(this);
		footerIcon.setVisibility(View.GONE);

		return footerLayout;
	}

	/**
	 * The load-newer row only makes sense when the page was opened at a specific floor. For
	 * example, opened at floor 25 with floor 25 first in the list, the row shows; once newer loads
	 * bring floor 1 to the top, it hides because nothing newer exists.
	 */
	final void updateHeaderVisibility() {
		if (!TextUtils.isEmpty(floorId)) {
			if (!CollectionUtil.isEmpty(floors)) {
				Reply reply = (Reply) floors.get(0);
				if (reply.getFloorNo() == 1) {
					headerLayout.setVisibility(View.GONE);
					return;
				}
			}

			headerLayout.setVisibility(View.VISIBLE);
			if (loadingNewer) {
				headerProgress.setVisibility(View.VISIBLE);
			} else {
				headerProgress.setVisibility(View.GONE);
			}
		} else {
			headerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the panel recorded in inputMode; showInput(null) opens the input area without
	 * popping the keyboard, then the toggle opens the emoji or picture panel because both start
	 * hidden.
	 */
	private void restoreInputPanel() {
		switch (inputMode) {
			case R.id.button_expression:
				showInput(null);
				toggleEmojiPanel();
				break;
			case R.id.button_picture:
				showInput(null);
				togglePicturePanel();
				break;
			case R.id.input_layout:
				showInput(null);
				break;
			default:
				hideInputPanel();
				break;
		}
	}

	final void updateInputEnabled() {
		if (submitting) {
			pictureButton.setEnabled(false);
			expressionButton.setEnabled(false);
			contentInput.setEnabled(false);
			sendButton.setEnabled(false);
		} else {
			pictureButton.setEnabled(true);
			expressionButton.setEnabled(true);
			contentInput.setEnabled(true);
			sendButton.setEnabled(true);
		}
	}

	final void hideInputPanel() {
		inputMode = 0;
		hideKeyboard(contentInput);

		inputLayout.setVisibility(View.GONE);
		pictureLayout.setVisibility(View.GONE);
		emojiLayout.setVisibility(View.GONE);
	}

	/**
	 * The emoji panel is created on first open only. The field takes focus so it stays the target
	 * while the keyboard is hidden in favour of the panel, and the picture panel is closed because
	 * only one panel shows at a time.
	 */
	private void toggleEmojiPanel() {
		if (emojiLayout.getVisibility() == View.VISIBLE) {
			inputMode = R.id.input_layout;

			emojiLayout.setVisibility(View.GONE);
		} else {
			inputMode = R.id.button_expression;
			if (emojiPanel == null) {
				emojiPanel = EmojiPanel.create(this, emojiLayout, contentInput);
			}

			if (!contentInput.hasFocus()) {
				contentInput.requestFocus();
			}

			pictureLayout.setVisibility(View.GONE);
			emojiLayout.setVisibility(View.VISIBLE);
			hideKeyboard(contentInput);
		}
	}

	/**
	 * Mirrors toggleEmojiPanel: opening hides the emoji panel and the keyboard, closing falls back
	 * to plain input mode.
	 */
	private void togglePicturePanel() {
		if (pictureLayout.getVisibility() == View.VISIBLE) {
			inputMode = R.id.input_layout;
			pictureLayout.setVisibility(View.GONE);
		} else {
			inputMode = R.id.button_picture;
			if (!contentInput.hasFocus()) {
				contentInput.requestFocus();
			}

			pictureLayout.setVisibility(View.VISIBLE);
			emojiLayout.setVisibility(View.GONE);
			hideKeyboard(contentInput);
		}
	}

	/**
	 * Guarded by loadingOlder so footer clicks and list scrolling cannot start overlapping
	 * requests for the same page.
	 */
	final void loadMore() {
		if (!loadingOlder) {
			loadReplies(true);
			updateFooter(false);
		}
	}

	/**
	 * Slots are the container's children minus the add button. For example, with 5 children there
	 * are 4 slots; with 1 path, slot 0 shows the image, slots 1 to 3 are hidden, the hint reports
	 * 1 used and 3 remaining, and the badge reads 1. With 4 paths the add button hides and the
	 * full hint shows.
	 */
	private void refreshImageGrid() {
		// the last child of the container is the "add" button
		imageSlotCount = imageContainer.getChildCount() - 1;

		for (int i = 0; i < imageSlotCount; i++) {
			View view = imageContainer.getChildAt(i);

			if (i < imagePaths.size()) {
				DisplayImageOptions options = ShequApplication.getInstance().getAvatarOptions();

				view.setVisibility(View.VISIBLE);

				ImageHolder viewHolder;
				if (view.getTag() == null) {
					viewHolder = ImageHolder.create(view);
				} else {
					viewHolder = (ImageHolder) view.getTag();
				}

				// The slot index stored as the tag is what onClick reads for R.id.image to open
				// DeleteImageActivity at that position.
				viewHolder.image.setTag(Integer.valueOf(i));

				ImageLoader.getInstance().displayImage(UrlUtils.toFileUrl((String) imagePaths.get(i)), viewHolder.image, options);

				viewHolder.image.setOnClickListener(this);
			} else {
				view.setVisibility(View.GONE);
			}
		}

		if (imagePaths.size() < imageSlotCount) {
			imageAddView.setVisibility(View.VISIBLE);

			pictureHint.setText(getString(R.string.format_remain_picture, Integer.valueOf(imagePaths.size()),
					Integer.valueOf(imageSlotCount - imagePaths.size())));
		} else {
			pictureHint.setText(R.string.format_picture_over);
			imageAddView.setVisibility(View.GONE);
		}

		if (CollectionUtil.isEmpty(imagePaths)) {
			pictureCounter.hide();
		} else {
			pictureCounter.setText(String.valueOf(imagePaths.size()));
			pictureCounter.show();
		}
	}

	/**
	 * A transparent ColorDrawable is set as the popup background; the item sizes are read from
	 * dimensions once here.
	 */
	final void initPopup() {
		popupWindow = new PopupWindow(this);
		popupWindow.setAnimationStyle(R.style.anim_popup_reply);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setTouchInterceptor(new TopicInfoTouchListener(this));

		View view = LayoutInflater.from(this).inflate(R.layout.pop_other, null);
		popDeleteView = view.findViewById(R.id.pop_delete);
		popDividerView = view.findViewById(R.id.pop_vertical_line);
		popReplyView = view.findViewById(R.id.pop_reply);
		popReply2View = view.findViewById(R.id.pop_reply2);

		popItemWidth = getResources().getDimensionPixelSize(R.dimen.pop_other_item_width);
		popSingleWidth = getResources().getDimensionPixelSize(R.dimen.pop_other_single_width);
		popHeight = getResources().getDimensionPixelSize(R.dimen.pop_other_height);

		popupWindow.setContentView(view);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popDeleteView.setOnClickListener(this);
		popReplyView.setOnClickListener(this);
		popReply2View.setOnClickListener(this);
	}

	/**
	 * A topic restored from state or found in ItemCache skips the network request; otherwise a
	 * request starts and bindTopic shows the loading state while it runs.
	 */
	private void initData() {
		if (topic == null) {
			topic = ItemCache.findTopic(topicId);
		}

		if (topic != null) {
			loadingTopic = false;
		} else {
			if (!loadingTopic) {
				requestTopic();
			}
		}

		bindTopic(null);
	}

	/**
	 * The id is captured when the request is built so the callback receives the id that was
	 * requested.
	 */
	private void requestTopic() {
		if (!loadingTopic) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				String id = topicId;
				NoteTopicInfoRequest request = new NoteTopicInfoRequest(id);
				new ApiResponseHandler(request, new TopicInfoLoadCallback(this, id));

				loadingTopic = true;
				ApiClient.send(request);
			} else {
				showErrorResource(R.string.errcode_network_unavailable);
			}
		}
	}

	/**
	 * Logged-out users go to Login and nothing is sent. The text is trimmed first, so a draft of
	 * only spaces with no images gets the incomplete-data toast instead of being submitted.
	 */
	private void trySend() {
		if (UserSession.isLoggedIn()) {
			contentDraft = contentInput.getText().toString().trim();

			if (UserSession.isFeatureDisabled()) {
				showToast(R.string.topic_reply_denied);
			} else {
				if (CollectionUtil.isEmpty(imagePaths) && TextUtils.isEmpty(contentDraft)) {
					showToast(R.string.complete_floor_data);
				} else {
					submitReply(contentDraft);
				}
			}
		} else {
			startActivity(new Intent(this, Login.class));
		}
	}

	/**
	 * Pull modes are disabled in onCreate, so both pull callbacks are empty; paging is driven by
	 * onLastItemVisible and the header and footer rows.
	 */
	@Override
	public void onPullDownToRefresh(RefreshView refreshView) {
	}

	@Override
	public void onLastItemVisible() {
		if (!noMore) {
			loadMore();
		}
	}

	@Override
	public void onPullUpToRefresh(RefreshView refreshView) {
	}

	/**
	 * The camera result carries no data, so the photo path comes from cameraFile, which
	 * onSaveInstanceState keeps in case the activity is recreated during capture. The delete
	 * screen returns the full remaining list, so the current list is cleared before adding it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CAMERA:
					addImage(cameraFile.getAbsolutePath());
					break;
				case REQUEST_GALLERY:
				case REQUEST_GALLERY2:
					addImages(data.getStringArrayListExtra("result_datas"));
					break;
				case REQUEST_DELETE:
					imagePaths.clear();
					addImages(data.getStringArrayListExtra("result_datas"));
					break;
				default:
					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// neutral button confirms deleting the topic, negative button confirms deleting a floor
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			deleteContent(topicId, 1);
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			// The floor to delete is the list position stored as a tag on the popup's delete item.
			deleteContent(((Reply) floors.get(((Integer) popDeleteView.getTag(R.id.position)).intValue())).getId(), 2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image: {
				// The tag was set by refreshImageGrid to the slot index.
				int position = (Integer) v.getTag();
				DeleteImageActivity.start(this, imagePaths, position);
				break;
			}
			case R.id.button_expression:
				toggleEmojiPanel();
				break;
			case R.id.content:
				showInput(contentInput);
				break;
			case R.id.button_send:
				trySend();
				break;
			case R.id.image_add:
				if (imageMenu == null) {
					imageMenu = new CameraGalleryDialog(this, this);
				}

				imageMenu.show();
				break;
			case R.id.button_picture:
				togglePicturePanel();
				break;
			case R.id.open_input_layout:
				showInput(contentInput);
				break;
			case R.id.camera:
				cameraFile = null;
				cameraFile = CameraFileUtil.createCameraFile();
				startActivityForResult(IntentUtils.createCaptureIntent(cameraFile), REQUEST_CAMERA);
				break;
			case R.id.gallery:
				// Passes the number of free slots, for example 4 slots minus 1 attached image
				// gives 3, so the picker cannot exceed the grid.
				ChooseImageActivity.start2(this, imageSlotCount - imagePaths.size());
				break;
			case R.id.layout_footer:
				loadMore();
				break;
			case R.id.layout_header:
				if (!loadingNewer) {
					loadReplies(false);
					updateHeaderVisibility();
				}
				break;
			case R.id.layout_header_topic:
				hideInputPanel();
				break;
			case R.id.topic_delete:
				showDeleteDialog(true);
				break;
			case R.id.pop_delete:
				popupWindow.dismiss();

				showDeleteDialog(false);
				break;
			case R.id.pop_reply:
			case R.id.pop_reply2: {
				popupWindow.dismiss();

				// Both reply items carry the floor position and an index as tags; a copy of the
				// topic author is passed with the floor.
				int position = (Integer) v.getTag(R.id.position);
				int index = (Integer) v.getTag(R.id.index);

				TopicFloorInfoActivity.start(this, (Reply) floors.get(position), index, topic.getUser().copy());
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic_info);

		setTitle(R.string.topic_info);

		// Screen width minus the default spacing on both sides; for example 1080 px with 24 px
		// spacing gives 1032 px.
		contentWidth = getResources().getDisplayMetrics().widthPixels;
		int spacing = getResources().getDimensionPixelSize(R.dimen.default_spacing);
		contentWidth -= spacing * 2;

		photoOptions = ShequApplication.getInstance().getPhotoOptions();

		imageViewPool = new ArrayList();

		imageWidth = getResources().getDimensionPixelSize(R.dimen.layout_image_width2);
		pictureOptions = ShequApplication.getInstance().getPictureOptions();

		lzLabel = getString(R.string.topic_lz);

		lzSpan = new ImageSpan(this, BitmapFactory.decodeResource(getResources(), R.drawable.lz), ImageSpan.ALIGN_BOTTOM);
		lzSpanSmall = new ImageSpan(this, BitmapFactory.decodeResource(getResources(), R.drawable.lz2), ImageSpan.ALIGN_BASELINE);

		// The image span covers the whole label, so the text is drawn as the lz image rather than
		// as characters.
		lzText = new SpannableString(lzLabel);
		lzText.setSpan(lzSpan, 0, lzLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// Must run before initViews and initData, which read imagePaths, topicId and topic as
		// restored here.
		restoreArguments(getIntent(), savedInstanceState);

		rootView = findViewById(R.id.root_view);
		refreshList = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		refreshList.setShowIndicator(false);
		refreshList.setMode(RefreshMode.DISABLED);
		listView = refreshList.getRefreshableView();
		adapter = new FloorAdapter(this);

		// Header and footer are added before setAdapter, and createHeaderView and createFooterView
		// also assign the fields that updateHeaderVisibility and updateFooter use below.
		listView.addHeaderView(createHeaderView());
		listView.addFooterView(createFooterView());
		listView.setAdapter(adapter);

		refreshList.setOnLastItemVisibleListener(this);
		refreshList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		initViews();
		initData();

		// Restored floors skip the initial load; on a fresh start the first page loads as
		// loadMore, which with an empty list anchors on floorId.
		if (!loadingOlder && !loadingNewer && floors == null) {
			loadReplies(true);
		}

		updateHeaderVisibility();
		updateFooter(false);

		restoreInputPanel();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("TopicInfoActivity");
		PageTracker.onPause(this);

		// The draft is kept in a field so onResume can put it back.
		contentDraft = contentInput.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("TopicInfoActivity");
		PageTracker.onResume(this);

		// The cursor moves to the end of a restored draft; updateInputEnabled then reflects any
		// reply still being submitted.
		contentInput.setText(contentDraft);
		if (!TextUtils.isEmpty(contentDraft)) {
			contentInput.setSelection(contentDraft.length());
		}

		updateInputEnabled();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		contentDraft = (contentInput == null ? null : contentInput.getText().toString());
		outState.putString(KEY_CONTENT, contentDraft);
		outState.putBoolean(KEY_NO_MORE, noMore);

		outState.putStringArrayList(KEY_DATAS, imagePaths);
		outState.putInt(KEY_SHOWING, inputMode);
		outState.putSerializable(KEY_FILE, cameraFile);

		outState.putString(KEY_TOPIC_ID, topicId);
		outState.putString(KEY_FLOOR_ID, floorId);
		// Floors are stored inside the topic via setReplies, so they survive only when a topic is
		// loaded; restoreArguments reads them back from topic.getReplies().
		if (topic != null) {
			topic.setReplies(floors);

			outState.putSerializable(KEY_CURRENT_TOPIC, topic);
		}

		super.onSaveInstanceState(outState);
	}
}
