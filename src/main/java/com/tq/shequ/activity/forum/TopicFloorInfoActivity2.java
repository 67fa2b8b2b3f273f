/*
 * Shows one floor of a topic with its nested replies, and lets the user answer the floor or a
 * nested reply and delete a reply. onCreate reads ids and any saved floor through restoreArguments
 * and builds the list with a floor header and a footer. refresh then fetches the floor with
 * loadFloorInfo unless one was restored, and loadFloors(true) fetches the first page of replies
 * when none were restored. Every request goes through ApiClient with a callback that is handed
 * this activity. The floorLoading, topLoading, bottomLoading, replySubmitting and deleting flags
 * are set just before each send and checked first, so a second identical request is refused.
 */
package com.tq.shequ.activity.forum;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddNoteFloorReplyRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.DelReplyOrTopicRequest;
import com.tq.shequ.api.NoteFloorInfoRequest;
import com.tq.shequ.api.NoteFloorReplyListRequest;
import com.tq.shequ.model.FloorReply;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Reply;
import com.tq.shequ.model.User;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;
import com.tq.shequ.util.StringFormatter;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.DialogBuilder;
import com.tq.shequ.view.EmojiPanel;
import com.tq.shequ.view.ImageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the confirm listener for the delete dialog and as the click listener for the header
 * row, the footer, the action button and the input bar.
 */
public class TopicFloorInfoActivity2 extends StatusActivity implements
		DialogInterface.OnClickListener, View.OnClickListener {
	private TextView layerText;
	private ImageView userAvatar;
	private TextView userName;
	private TextView floorTime;
	private TextView floorContent;
	private ImageLayout contentImages;
	private View headerLayout;
	private TextView headerText;
	private ImageView headerIcon;
	private View headerProgress;
	private View footerView;
	private TextView footerText;
	private ImageView footerIcon;
	private View footerProgress;

	/**
	 * Text that bindFloor covers with lzSpan and appends to the author name when the floor author
	 * is the topic creator.
	 */
	String lzText;
	private ImageSpan lzSpan;
	ImageSpan lz2Span;
	TopicFloorReplyAdapter2 replyAdapter;
	/**
	 * Raw list of FloorReply. loadFloors anchors newer pages on the first element and older pages
	 * on the last. It is restored from the saved floor and written back into it in
	 * onSaveInstanceState.
	 */
	ArrayList replies;
	Reply floor;
	String floorId;
	/**
	 * Id handed to deleteReply when the confirm button of the dialog from confirmDeleteReply is
	 * pressed.
	 */
	String pendingDeleteId;
	private ListView replyList;
	EditText replyEdit;
	private View sendButton;
	View expressionContainer;
	private EmojiPanel expressionPanel;
	private ImageView expressionButton;
	private String topicId;
	private String replyId;
	User topicCreator;
	String draftContent;
	/**
	 * Id of the nested reply being answered. Null or empty means the reply goes to the floor
	 * itself.
	 */
	String currentReplyId;
	private int contentWidth;

	/**
	 * Request-in-flight flags, each set just before its request is sent.
	 */
	boolean floorLoading = false;
	boolean topLoading = false;
	boolean bottomLoading = false;
	boolean replySubmitting = false;
	boolean deleting = false;

	/**
	 * The extra keys here must match those read in restoreArguments.
	 */
	public static void start(Activity from, String topicId, String floorId,
			String replyId) {
		Intent intent = new Intent(from, TopicFloorInfoActivity2.class);
		intent.putExtra("topic_id", topicId);
		intent.putExtra("floor_id", floorId);
		intent.putExtra("reply_id", replyId);
		from.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	private void restoreArguments(Intent intent, Bundle savedInstanceState) {
		Bundle args = null;
		if (intent != null)
			args = intent.getExtras();
		if (savedInstanceState != null) {
			topicId = savedInstanceState.getString("topic_id");
			floorId = savedInstanceState.getString("floor_id");
			replyId = savedInstanceState.getString("reply_id");
			floor = (Reply) savedInstanceState.getSerializable("floor");
			topicCreator = (User) savedInstanceState
					.getSerializable("topic_creator");
			replies = floor == null ? null : floor.getFloorReplys();
			draftContent = savedInstanceState.getString("content");
			currentReplyId = savedInstanceState.getString("current_id");
		} else if (args != null && args.containsKey("floor_id")) {
			topicId = args.getString("topic_id");
			floorId = args.getString("floor_id");
			replyId = args.getString("reply_id");
		}
	}

	/**
	 * Needs floor to be non-null, because its id is sent. A null replyId answers the floor itself.
	 * replySubmitting is set before updateInputState so the input bar is disabled while the
	 * request runs.
	 */
	private void submitReply(String content, String replyId) {
		if (replySubmitting) {
			showToast(R.string.wait_for_remote_finish);
		} else if (NetworkUtils.isNetworkAvailable(this)) {
			AddNoteFloorReplyRequest request = new AddNoteFloorReplyRequest(
					UserSession.getSid(), floor.getId(), replyId, content);
			new ApiResponseHandler(request, new TopicFloorPostCallback(this));
			showLoadingResource(R.string.loading_commit_data);
			replySubmitting = true;
			expressionContainer.setVisibility(View.GONE);
			updateInputState();
			hideKeyboard(replyEdit);
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	void updateHeaderVisibility(boolean hide) {
		// The header row is shown only when at least one reply is loaded and hide is false. Its
		// progress bar follows topLoading, which loadFloors(false) sets.
		if ((!CollectionUtil.isEmpty(replies)) && !hide) {
			headerLayout.setVisibility(View.VISIBLE);
			if (topLoading)
				headerProgress.setVisibility(View.VISIBLE);
			else
				headerProgress.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Passing false never restores the default footer text; only noMore changes the text. The
	 * progress bar follows bottomLoading.
	 */
	void updateFooter(boolean noMore) {
		if (noMore)
			footerText.setText(R.string.topic_no_more);
		if (bottomLoading)
			footerProgress.setVisibility(View.VISIBLE);
		else
			footerProgress.setVisibility(View.GONE);
	}

	/**
	 * Picks the anchor id. With an empty list it is the reply id from the intent, which may be
	 * null. Otherwise older pages anchor on the last item and newer ones on the first, so for [A,
	 * B, C] older uses C and newer uses A. The page size is 20, and the last argument is true only
	 * for the first load. The loading flag is set only when a request is actually sent.
	 */
	private void loadFloors(boolean older) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String replyId;
			if (CollectionUtil.isEmpty(replies))
				replyId = this.replyId;
			else if (older)
				replyId = ((FloorReply) replies.get(replies.size() - 1))
						.getId();
			else
				replyId = ((FloorReply) replies.get(0)).getId();
			NoteFloorReplyListRequest request = new NoteFloorReplyListRequest(
					floorId, 20, replyId, older, CollectionUtil.isEmpty(replies));
			new ApiResponseHandler(request, new TopicFloorPageCallback(this,
					older));
			if (older)
				bottomLoading = true;
			else
				topLoading = true;
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	/**
	 * A position below 0 targets the floor itself. The draft is replaced by the prefilled reply
	 * text, or emptied, only when the target changes, so picking the same target again keeps what
	 * was typed. The cursor is then moved to the end.
	 */
	void setReplyTarget(int position) {
		FloorReply reply = (position < 0) ? null : (FloorReply) replies
				.get(position);
		String replyId = (reply == null) ? null : reply.getId();
		if (!StringFormatter.isEqualOrBothEmpty(currentReplyId, replyId)) {
			currentReplyId = replyId;
			if (reply != null)
				draftContent = getString(R.string.format_reply, reply.getUser()
						.getNickName());
			else
				draftContent = "";
			replyEdit.setText(draftContent);
			replyEdit.setSelection(draftContent.length());
		}
	}

	/**
	 * Picks one of three states. While floorLoading is set it shows the loading layout. With no
	 * floor it shows the network error first, then errorText, then the generic error. Otherwise it
	 * fills the header. Filling the header needs topicCreator to be non-null, because its id is
	 * compared.
	 */
	final void bindFloor(String errorText) {
		if (floorLoading)
			showLoadingLayout();
		else if (floor == null) {
			if (!NetworkUtils.isNetworkAvailable(this))
				showErrorResource(R.string.errcode_network_unavailable);
			else if (!TextUtils.isEmpty(errorText))
				showErrorText(errorText);
			else
				showErrorLayout();
		} else {
			setTitleText(getString(R.string.format_layer, floor.getFloorNo()));
			String logo = floor.getUser().getLogo();
			if (TextUtils.isEmpty(logo)) {
				userAvatar.setImageResource(R.drawable.default_photo);
			} else {
				ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(logo),
						userAvatar, ShequApplication.getInstance().getPhotoOptions());
			}
			userName.setText(floor.getUser().getNickName());
			if (floor.getUser().getId().equals(topicCreator.getId())) {
				SpannableString span = new SpannableString(lzText);
				span.setSpan(lzSpan, 0, lzText.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				userName.append(span);
			}
			floorTime.setText(DateFormatUtil.formatDate(floor.getTime()));
			ExpressionUtil.setExpressionText(this, floor.getContent(),
					floorContent);
			layerText.setText(getString(R.string.format_layer,
					floor.getFloorNo()));

			List<Image> images = floor.getImages();
			if (CollectionUtil.isEmpty(images)) {
				contentImages.setVisibility(View.GONE);
			} else {
				contentImages.setVisibility(View.VISIBLE);
				// Clearing first keeps a second bind from duplicating images. Each image is loaded
				// square at contentWidth pixels.
				contentImages.removeAllViews();
				DisplayImageOptions options = ShequApplication.getInstance().getPictureOptions();
				for (int i = 0; i < images.size(); i++) {
					ImageView iv = new ImageView(this);
					contentImages.loadImage(images.get(i), iv, contentWidth,
							contentWidth, options);
				}
			}
			showContentLayout();
		}
	}

	/**
	 * deleting is set before send. The callback receives replyId so that it can remove that entry.
	 */
	private void deleteReply(String replyId) {
		if (deleting)
			showToast(R.string.wait_for_remote_finish);
		else if (NetworkUtils.isNetworkAvailable(this)) {
			DelReplyOrTopicRequest request = new DelReplyOrTopicRequest(
					UserSession.getSid(), replyId, 3);
			new ApiResponseHandler(request, new TopicReplyDeleteCallback(this,
					replyId));
			deleting = true;
			showLoadingResource(R.string.loading_delete_data);
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	/**
	 * Linear search by id; only the first match is removed. An id that is not present leaves the
	 * list and the adapter untouched.
	 */
	final void removeReply(String replyId) {
		int index = -1;
		for (int i = 0, count = replies.size(); i < count; i++) {
			if (((FloorReply) replies.get(i)).getId().equals(replyId)) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			replies.remove(index);
			replyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A restored floor needs no request, so floorLoading is cleared and bindFloor shows content.
	 * Otherwise a fetch starts unless one is already running, and bindFloor shows the loading or
	 * error state.
	 */
	private void refresh() {
		if (floor != null) {
			floorLoading = false;
		} else if (!floorLoading) {
			loadFloorInfo();
		}
		bindFloor(null);
	}

	/**
	 * The header holds both the floor's own views and the clickable row that loads newer replies.
	 * The header icon is hidden.
	 */
	private View createHeaderView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_header_floor_info, null);
		userAvatar = (ImageView) view.findViewById(R.id.user_image);
		userName = (TextView) view.findViewById(R.id.user_name);
		floorTime = (TextView) view.findViewById(R.id.floor_time);
		floorContent = (TextView) view.findViewById(R.id.floor_content);
		layerText = (TextView) view.findViewById(R.id.floor_layer);
		view.findViewById(R.id.reply).setOnClickListener(this);
		headerLayout = view.findViewById(R.id.layout_header);
		headerText = (TextView) view.findViewById(R.id.header_text);
		headerIcon = (ImageView) view.findViewById(R.id.header_icon);
		headerProgress = (ProgressBar) view.findViewById(R.id.header_progress);
		contentImages = (ImageLayout) view.findViewById(R.id.image_content);

		headerText.setText(R.string.topic_header_text);
		headerLayout.setOnClickListener(this);
		headerIcon.setVisibility(View.GONE);
		return view;
	}

	private View createFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer,
				null);
		footerText = (TextView) footerView.findViewById(R.id.foot_text);
		footerIcon = (ImageView) footerView.findViewById(R.id.foot_icon);
		footerProgress = footerView.findViewById(R.id.foot_progress);
		footerText.setText(R.string.topic_footer_text);
		footerView.setOnClickListener(this);
		// Must come after footerProgress is assigned, since updateFooter reads it.
		updateFooter(false);
		footerIcon.setVisibility(View.GONE);
		return footerView;
	}

	/**
	 * Calls updateFooter after loadFloors so that the footer progress reflects bottomLoading once
	 * the request is sent.
	 */
	final void loadMore() {
		if (!bottomLoading) {
			loadFloors(true);
			updateFooter(false);
		}
	}

	/**
	 * Also runs from onResume, so the inputs stay disabled while a submission is still pending.
	 */
	final void updateInputState() {
		if (replySubmitting) {
			expressionButton.setEnabled(false);
			replyEdit.setEnabled(false);
			sendButton.setEnabled(false);
		} else {
			expressionButton.setEnabled(true);
			replyEdit.setEnabled(true);
			sendButton.setEnabled(true);
		}
	}

	private void loadFloorInfo() {
		if (!floorLoading) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				// A local copy is handed to the callback, tying the response to the floor that was
				// requested.
				String floorId = this.floorId;
				NoteFloorInfoRequest request = new NoteFloorInfoRequest(floorId);
				new ApiResponseHandler(request, new TopicFloorInfoCallback(this,
						floorId));
				floorLoading = true;
				ApiClient.send(request);
			} else {
				showErrorResource(R.string.errcode_network_unavailable);
			}
		}
	}

	/**
	 * The trimmed text is kept in draftContent. A user who is not logged in is sent to the login
	 * screen and nothing is posted.
	 */
	private void sendReply() {
		if (UserSession.isLoggedIn()) {
			draftContent = replyEdit.getText().toString().trim();
			if (UserSession.isFeatureDisabled())
				showToast(R.string.topic_reply_denied);
			else if (TextUtils.isEmpty(draftContent))
				showToast(R.string.complete_reply_data);
			else {
				if (TextUtils.isEmpty(currentReplyId))
					submitReply(draftContent, null);
				else
					submitReply(draftContent, currentReplyId);
			}
		} else {
			startActivity(new Intent(this,
					Login.class));
		}
	}

	/**
	 * The positive button, labelled cancel, has no listener and only dismisses the dialog. The
	 * confirm label sits on the negative button, which is handled by onClick(DialogInterface,
	 * int).
	 */
	final void confirmDeleteReply() {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setMessageRes(R.string.topic_delete_reply);
		builder.setPositiveButton(R.string.cancel, null);
		builder.setNegativeButton(R.string.confirm, this);
		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(true);
		builder.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// the confirm action sits on the negative button
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			deleteReply(pendingDeleteId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_header:
			// Ignored once topLoading is set, which keeps a second newer-page request from
			// starting.
			if (!topLoading) {
				loadFloors(false);
				updateHeaderVisibility(false);
			}
			break;
		case R.id.layout_footer:
			loadMore();
			break;
		case R.id.reply:
			setReplyTarget(-1);
			expressionContainer.setVisibility(View.GONE);
			showKeyboard(replyEdit);
			break;
		// The emoji panel is created once, on first use. The edit box takes focus so that emoji go
		// into it, and the keyboard is hidden while the panel shows.
		case R.id.button_expression:
			if (expressionContainer.getVisibility() == View.VISIBLE) {
				expressionContainer.setVisibility(View.GONE);
			} else {
				if (expressionPanel == null) {
					expressionPanel = EmojiPanel.create(this,
							expressionContainer, replyEdit);
				}
				if (!replyEdit.hasFocus())
					replyEdit.requestFocus();
				expressionContainer.setVisibility(View.VISIBLE);
				hideKeyboard(replyEdit);
			}
			break;
		case R.id.button_send:
			sendReply();
			break;
		// Opens the whole topic positioned at this floor, when a topic id is known, and closes
		// this screen either way.
		case R.id.action_right:
			if (!TextUtils.isEmpty(topicId))
				TopicInfoActivity.start(this, topicId, floorId);
			finish();
			break;
		// Tapping the edit box closes the emoji panel so that the keyboard and the panel never
		// show together.
		case R.id.content:
			expressionContainer.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic_floor_info2);

		Button action = (Button) findViewById(R.id.action_right);
		action.setText(R.string.topic_to_info);
		action.setVisibility(View.VISIBLE);
		action.setOnClickListener(this);

		// For example, a 1080 px wide screen with a 16 px spacing gives 1080 - 32 = 1048.
		contentWidth = getResources().getDisplayMetrics().widthPixels;
		int spacing = getResources().getDimensionPixelSize(
				R.dimen.default_spacing);

		contentWidth -= spacing * 2;

		lzText = getString(R.string.topic_lz);
		lzSpan = new ImageSpan(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.lz), ImageSpan.ALIGN_BOTTOM);
		lz2Span = new ImageSpan(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.lz2), ImageSpan.ALIGN_BASELINE);

		// Must run before the title is set, since the title uses a restored floor.
		restoreArguments(getIntent(), savedInstanceState);

		if (floor != null)
			setTitleText(getString(R.string.format_layer, floor.getFloorNo()));
		else
			setTitle(R.string.topic_floor_info);

		replyEdit = (EditText) findViewById(R.id.content);
		expressionButton = (ImageView) findViewById(R.id.button_expression);
		expressionContainer = findViewById(R.id.layout_viewpager);
		expressionButton.setOnClickListener(this);
		replyEdit.setOnClickListener(this);

		sendButton = findViewById(R.id.button_send);
		sendButton.setOnClickListener(this);

		replyList = (ListView) findViewById(R.id.list_reply);
		// Header and footer are created before refresh and updateHeaderVisibility, which use their
		// views.
		replyList.addHeaderView(createHeaderView());
		replyList.addFooterView(createFooterView());
		replyAdapter = new TopicFloorReplyAdapter2(this);
		replyList.setAdapter(replyAdapter);
		replyList.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));

		refresh();

		// Replies are fetched only when none were restored; the request anchors on the intent's
		// reply id.
		if (replies == null)
			loadFloors(true);

		updateHeaderVisibility(false);
		updateFooter(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("TopicFloorInfoActivity2");
		PageTracker.onPause(this);
		// The untrimmed text is kept so that onResume can restore it exactly.
		draftContent = replyEdit.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("TopicFloorInfoActivity2");
		PageTracker.onResume(this);
		replyEdit.setText(draftContent);
		// A null draft gives length 0, so setSelection never reads a null string.
		int len = TextUtils.isEmpty(draftContent) ? 0 : draftContent.length();
		replyEdit.setSelection(len);
		updateInputState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Replies are folded into the floor so that they are restored with it. Floor and creator
		// are saved only once the floor has loaded.
		if (floor != null) {
			floor.setFloorReplys(replies);
			outState.putSerializable("floor", floor);
			outState.putSerializable("topic_creator", topicCreator);
		}
		draftContent = (replyEdit == null) ? null : replyEdit.getText()
				.toString();
		outState.putString("content", draftContent);
		outState.putString("topic_id", topicId);
		outState.putString("floor_id", floorId);
		outState.putString("reply_id", replyId);
		// The target is saved only when set, so a floor-level reply restores as null.
		if (!TextUtils.isEmpty(currentReplyId))
			outState.putString("current_id", currentReplyId);
	}
}
