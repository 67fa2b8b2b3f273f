/*
 * Shows one floor of a topic: a header with the floor author, text and images, then a paged list
 * of the replies under that floor, and an input bar for posting a new reply. The floor, the topic
 * creator and the reply list arrive through the Intent or the saved state and are read before any
 * view is built. Network calls for loading, posting and deleting are each guarded by their own
 * busy flag; the callbacks get this activity. selectedPosition decides the reply target: -1 is the
 * floor itself, an index is that reply in replies.
 */
package com.tq.shequ.activity.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddNoteFloorReplyRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.DelReplyOrTopicRequest;
import com.tq.shequ.api.NoteFloorReplyListRequest;
import com.tq.shequ.model.FloorReply;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Reply;
import com.tq.shequ.model.User;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.DialogBuilder;
import com.tq.shequ.view.EmojiPanel;
import com.tq.shequ.view.ImageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情-查看楼
 */
public class TopicFloorInfoActivity extends BaseTitleActivity implements DialogInterface.OnClickListener, View.OnClickListener {

	/** 输入框 */
	EditText replyInput;
	private ImageView expressionButton; // 添加表情按钮
	private View sendButton; // 发送按钮
	/** 存放草稿,用户输入框恢复草稿数据 */
	private String draftContent;
	/** 表情控件 */
	private EmojiPanel expressionPanel;
	/** 表情容器 */
	View expressionPanelContainer;

	/**
	 * Compared by id with the floor author to decide whether the header name gets the owner badge.
	 */
	User topicCreator;
	Reply floor;
	/**
	 * Replies loaded so far, in list order; the last element's id is the paging cursor for
	 * loadReplies.
	 */
	ArrayList<FloorReply> replies;

	private ListView replyListView;
	private View footerView;
	/** footer中的文本显示框 */
	private TextView footerText;
	/** footer中的icon图标 */
	private View footerIcon;
	/** footer中的进度条 */
	private View footerProgress;

	TopicFloorReplyAdapter replyAdapter;

	/**
	 * True while a page request is pending; blocks a second request and shows the footer progress
	 * bar.
	 */
	boolean loadingMore;

	/**
	 * True from sending a reply until it is cleared; updateInputState disables the input bar while
	 * it is set.
	 */
	boolean submitting;
	boolean deleting;

	/**
	 * Id used by the dialog's confirm button, so it must be set before showDeleteDialog is called.
	 */
	String pendingDeleteReplyId;

	/**
	 * Screen width minus default_spacing on both sides; each header image is loaded at this width
	 * and height.
	 */
	private int contentWidth;

	String ownerLabel;
	private ImageSpan ownerSpan;
	ImageSpan ownerSpanAlt;

	/**
	 * Starts at -2 so the first selectPosition call always differs from it, whether the position
	 * is -1 or an index.
	 */
	int selectedPosition = -2;

	private int readArguments(Intent intent, Bundle savedInstanceState) {
		int position = -1;
		// A restored state takes precedence over the Intent and does not fetch replies again,
		// since saved replies are stored inside floor.
		if (savedInstanceState != null) {
			floor = (Reply) savedInstanceState.getSerializable("floor");
			topicCreator = (User) savedInstanceState.getSerializable("topic_creator");
			draftContent = savedInstanceState.getString("content");
			position = savedInstanceState.getInt("position");
			// Setting this before onCreate calls selectPosition makes that call a no-op, so the
			// restored draft is not replaced by a reply prefix.
			this.selectedPosition = position;
			replies = floor.getFloorReplys();
		} else if (intent != null) {
			position = intent.getIntExtra("position", -1);
			floor = (Reply) intent.getSerializableExtra("floor");
			topicCreator = (User) intent.getSerializableExtra("topic_creator");
			replies = floor.getFloorReplys();
			// Starts the first page at once; the request needs only floor, not views.
			loadReplies(true);
		}
		return position;
	}

	/**
	 * Changing the target replaces the input text: an index gives the format_reply prefix with
	 * that reply's nickname, and -1 clears it. Calling again with the same position keeps what the
	 * user typed.
	 */
	void selectPosition(int position) {
		if (selectedPosition != position) {
			selectedPosition = position;

			if (position >= 0) {
				draftContent = getString(R.string.format_reply, replies.get(position).getUser().getNickName());
			} else {
				draftContent = "";
			}
			replyInput.setText(draftContent);
			replyInput.setSelection(draftContent.length());
		}
	}

	public static void start(Activity activity, Reply replyFloor, int position, User topicCreator) {
		Intent intent = new Intent(activity, TopicFloorInfoActivity.class);
		intent.putExtra("floor", replyFloor);
		intent.putExtra("topic_creator", topicCreator);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}

	/**
	 * A null replyId posts to the floor itself, otherwise to that reply.
	 */
	private void sendReply(String content, String replyId) {
		if (submitting) {
			showToast(R.string.wait_for_remote_finish);
			return;
		}
		if (NetworkUtils.isNetworkAvailable(this)) {
			/** 发表楼层回复 **/
			AddNoteFloorReplyRequest request = new AddNoteFloorReplyRequest(UserSession.getSid(), floor.getId(), replyId, content);
			new ApiResponseHandler(request, new TopicFloorReplyCallback(this));
			showLoadingResource(R.string.loading_commit_data);
			submitting = true;
			// The emoji panel and keyboard are hidden and the bar disabled before sending, so no
			// edits happen while the post is in flight.
			expressionPanelContainer.setVisibility(View.GONE);
			hideKeyboard(replyInput);
			updateInputState();
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	private void loadReplies(boolean remote) {
		if (loadingMore) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(this)) {
			// An empty list sends a null cursor and marks the request as the first page; otherwise
			// paging continues after the last loaded reply, 20 at a time.
			String lastReplyId = CollectionUtil.isEmpty(replies) ? null : replies.get(replies.size() - 1).getId();
			NoteFloorReplyListRequest request = new NoteFloorReplyListRequest(floor.getId(), 20, lastReplyId, remote, CollectionUtil.isEmpty(replies));
			new ApiResponseHandler(request, new TopicFloorLoadCallback(this));
			loadingMore = true;
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	/** 增加头部View **/
	@SuppressLint("InflateParams")
	private View createPopupMenu() {
		final View view = LayoutInflater.from(this).inflate(R.layout.layout_header_floor_info, null);
		final ImageView image = (ImageView) view.findViewById(R.id.user_image);
		final String logo = floor.getUser().getLogo();
		if (TextUtils.isEmpty(logo)) {
			image.setImageResource(R.drawable.default_photo);
		} else {
			ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(logo), image, ShequApplication.getInstance().getPhotoOptions());
		}

		TextView usernameView = (TextView) view.findViewById(R.id.user_name);
		usernameView.setText(floor.getUser().getNickName());
		// The badge is an ImageSpan over the ownerLabel text appended after the nickname.
		if (floor.getUser().getId().equals(topicCreator.getId())) {
			final SpannableString ss = new SpannableString(ownerLabel);
			ss.setSpan(ownerSpan, 0, ownerLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			usernameView.append(ss);
		}

		((TextView) view.findViewById(R.id.floor_time)).setText(DateFormatUtil.formatDate(floor.getTime()));
		TextView contentView = (TextView) view.findViewById(R.id.floor_content);
		ExpressionUtil.setExpressionText(this, floor.getContent(), contentView);
		((TextView) view.findViewById(R.id.floor_layer)).setText(getString(R.string.format_layer, floor.getFloorNo()));

		ImageLayout imageLayout = (ImageLayout) view.findViewById(R.id.image_content);
		List<Image> images = floor.getImages();
		if (CollectionUtil.isEmpty(images)) {
			imageLayout.setVisibility(View.GONE);
		} else {
			imageLayout.setVisibility(View.VISIBLE);
			imageLayout.removeAllViews();
			final DisplayImageOptions options = ShequApplication.getInstance().getPictureOptions();
			// Each image gets a new ImageView sized contentWidth by contentWidth; removeAllViews
			// first keeps the layout from holding stale children.
			for (int i = 0; i < images.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageLayout.loadImage(images.get(i), imageView, contentWidth, contentWidth, options);
			}
		}
		// Tapping reply in the header switches the target to the floor (see onClick).
		view.findViewById(R.id.reply).setOnClickListener(this);
		view.findViewById(R.id.layout_header).setVisibility(View.GONE);
		return view;
	}

	private void deleteReply(String replyId) {
		// 删除楼层回复
		if (deleting) {
			showToast(R.string.wait_for_remote_finish);
			return;
		}
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Guarded by deleting the same way sendReply uses submitting; the callback receives
			// replyId to know which row to drop.
			DelReplyOrTopicRequest del = new DelReplyOrTopicRequest(UserSession.getSid(), replyId, 3);
			new ApiResponseHandler(del, new TopicFloorDeleteCallback(this, replyId));
			deleting = true;
			showLoadingResource(R.string.loading_delete_data);
			ApiClient.send(del);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	@SuppressLint("InflateParams")
	private View createFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.foot_text);
		footerIcon = footerView.findViewById(R.id.foot_icon);
		footerProgress = footerView.findViewById(R.id.foot_progress);
		footerView.setOnClickListener(this);
		footerIcon.setVisibility(View.GONE);
		return footerView;
	}

	/** 更新楼层回复个数和loading提示 **/
	final void updateFooter() {
		// Remaining count is floor.getReplyNum() minus loaded; for example 25 replies with 20
		// loaded shows 5, and 25 loaded shows topic_no_more.
		int loaded = CollectionUtil.isEmpty(replies) ? 0 : replies.size();
		if (loaded < floor.getReplyNum()) {
			footerText.setText(getString(R.string.format_reply_remain, floor.getReplyNum() - loaded));
		} else {
			footerText.setText(R.string.topic_no_more);
		}
		if (loadingMore) {
			footerProgress.setVisibility(View.VISIBLE);
		} else {
			footerProgress.setVisibility(View.GONE);
		}
	}

	/** 底部点击加载更多 **/
	final void loadMore() {
		if (!this.loadingMore) {
			loadReplies(true);
			updateFooter();
		}
	}

	/**
	 * Drops the reply with the given id and keeps selectedPosition on the same reply. Selected 3,
	 * removing index 1 moves it to 2; removing index 3 resets it to -1, the floor. An id not in
	 * the list changes nothing.
	 */
	final void removeReply(String replyId) {
		int index = -1;
		for (int i = 0, size = replies.size(); i < size; i++) {
			if (replies.get(i).getId().equals(replyId)) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			replies.remove(index);
			if (index < selectedPosition) {
				selectedPosition--;
			} else if (index == selectedPosition) {
				selectedPosition = -1;
			}
			replyAdapter.notifyDataSetChanged();
		}
	}

	final void updateInputState() {
		if (submitting) {
			expressionButton.setEnabled(false);
			replyInput.setEnabled(false);
			sendButton.setEnabled(false);
		} else {
			expressionButton.setEnabled(true);
			replyInput.setEnabled(true);
			sendButton.setEnabled(true);
		}
	}

	/** 发表回复 **/
	private void submitReply() {
		// Logged-out users go to Login instead; the draft is read only when logged in.
		if (UserSession.isLoggedIn()) {
			draftContent = replyInput.getText().toString().trim();
			if (UserSession.isFeatureDisabled()) {
				showToast(R.string.topic_reply_denied);
				return;
			}
			if (TextUtils.isEmpty(draftContent)) {
				showToast(R.string.complete_reply_data);
				return;
			}
			// The target reply id is looked up at send time, so it follows any shift done by
			// removeReply.
			if (selectedPosition >= 0) {
				sendReply(draftContent, replies.get(selectedPosition).getId());
			} else {
				sendReply(draftContent, null);
			}
		} else {
			// 进入登录页面
			startActivity(new Intent(this, Login.class));
		}
	}

	final void showDeleteDialog() {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessageRes(R.string.topic_delete_reply);
		// The labels are swapped against the button roles: cancel sits on the positive button with
		// no listener, confirm on the negative one, which is why onClick(DialogInterface, int)
		// acts on BUTTON_NEGATIVE.
		builder.setPositiveButton(R.string.cancel, null);
		builder.setNegativeButton(R.string.confirm, this);
		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(true);
		builder.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			deleteReply(pendingDeleteReplyId);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_footer:
			// 加载更多回复
			loadMore();
			break;
		case R.id.button_send:
			submitReply();
			break;
		case R.id.button_expression:// 点击表情按钮弹出表情面板
			// The expression button toggles the panel; the panel is created lazily once and bound
			// to replyInput, which gets focus so inserted emoji land there, and the soft keyboard
			// is hidden so both do not show.
			if (expressionPanelContainer.getVisibility() == View.VISIBLE) {
				expressionPanelContainer.setVisibility(View.GONE);
			} else {
				if (expressionPanel == null)
					expressionPanel = EmojiPanel.create(this, expressionPanelContainer, replyInput);
				if (!replyInput.hasFocus()) {
					replyInput.requestFocus();
				}
				expressionPanelContainer.setVisibility(View.VISIBLE);
				hideKeyboard(replyInput);
			}
			break;
		// R.id.content is the reply input, so tapping it closes the emoji panel in favour of the
		// keyboard.
		case R.id.content:
			expressionPanelContainer.setVisibility(View.GONE);
			break;
		case R.id.reply:
			selectPosition(-1);
			expressionPanelContainer.setVisibility(View.GONE);
			showKeyboard(replyInput);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_floor_info);

		// Must run before the header is built, because createPopupMenu sizes images from it and
		// appends ownerSpan.
		contentWidth = this.getResources().getDisplayMetrics().widthPixels - this.getResources().getDimensionPixelSize(R.dimen.default_spacing) * 2;

		ownerLabel = this.getString(R.string.topic_lz);
		ownerSpan = new ImageSpan(this, BitmapFactory.decodeResource(getResources(), R.drawable.lz), ImageSpan.ALIGN_BOTTOM);
		ownerSpanAlt = new ImageSpan(this, BitmapFactory.decodeResource(getResources(), R.drawable.lz2), ImageSpan.ALIGN_BASELINE);

		// Must come before any use of floor; getTitleText and the header both read it.
		int position = readArguments(getIntent(), savedInstanceState);
		setTitleText(getString(R.string.format_layer, floor.getFloorNo()));

		replyInput = (EditText) findViewById(R.id.content);
		expressionButton = (ImageView) findViewById(R.id.button_expression);
		expressionPanelContainer = findViewById(R.id.layout_viewpager);
		expressionButton.setOnClickListener(this);
		replyInput.setOnClickListener(this);
		sendButton = findViewById(R.id.button_send);
		sendButton.setOnClickListener(this);

		replyListView = (ListView) findViewById(R.id.list_reply);
		replyListView.addHeaderView(createPopupMenu());
		replyListView.addFooterView(createFooterView());
		replyAdapter = new TopicFloorReplyAdapter(this);
		replyListView.setAdapter(replyAdapter);
		replyListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		setTitleText(getString(R.string.format_layer, floor.getFloorNo()));

		// Runs after replyInput is found and after readArguments, because it writes into the input
		// and may read replies.
		selectPosition(position);
		updateFooter();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("TopicFloorInfoActivity"); // 页面onPause执行
		PageTracker.onPause(this);
		// The draft is kept here so onResume can put the same text back.
		draftContent = replyInput.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("TopicFloorInfoActivity"); // 页面onResume执行
		PageTracker.onResume(this);
		// The cursor is moved to the end only for non-empty text; setSelection on an empty draft
		// has nothing to skip.
		replyInput.setText(draftContent);
		if (!TextUtils.isEmpty(draftContent)) {
			replyInput.setSelection(draftContent.length());
		}
		updateInputState();
		showKeyboard(replyInput);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Replies are stored inside floor so readArguments can take them back from
		// floor.getFloorReplys after a restore.
		floor.setFloorReplys(replies);
		// replyInput is null if the state is saved before onCreate found it; the draft is then
		// saved as null.
		draftContent = (replyInput == null) ? null : replyInput.getText().toString();
		outState.putString("content", draftContent);
		outState.putSerializable("floor", floor);
		outState.putSerializable("topic_creator", topicCreator);
		outState.putInt("position", selectedPosition);
	}

}
