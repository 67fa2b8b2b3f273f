/*
 * Shows a single carpool floor fetched by id, with its replies paged backward and forward from a
 * starting reply, and an input bar for answering the floor or a reply. launch passes only ids, and
 * onCreate reads them or the saved Bundle. refreshFloor requests the floor through
 * CarpoolFloorInfoRequest, bindFloor switches between the loading, error and content layouts, and
 * loadReplies pages replies through FloorReplyListRequest. Separate flags track the floor load,
 * the backward page, the forward page and a reply post, and the header row, footer row and input
 * bar are redrawn from them. The reply target is kept as a reply id rather than a list position.
 */
package com.tq.shequ.activity.carpool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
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
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddCarpoolFloorReplyRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.CarpoolFloorInfoRequest;
import com.tq.shequ.api.FloorReplyListRequest;
import com.tq.shequ.model.FloorReply2;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Post2;
import com.tq.shequ.model.User;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;
import com.tq.shequ.util.StringFormatter;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.EmojiPanel;
import com.tq.shequ.view.ImageLayout;

import java.util.ArrayList;
import java.util.List;

public class CarpoolFloorInfoActivity2 extends StatusActivity implements
		View.OnClickListener {
	private int imageSize;
	private ListView replyList;
	private ImageView expressionButton;
	View expressionPanel;
	private View sendButton;
	EditText inputEdit;
	FloorReplyAdapter2 adapter;
	private EmojiPanel emojiPanel;
	private TextView footerText;
	/**
	 * Used only by the action_right button to open the carpool's info page.
	 */
	private String carpoolId;
	String floorId;
	private View footerView;
	/**
	 * The reply id that the first page is anchored on when no replies are loaded; it may be null.
	 */
	private String startReplyId;
	private ImageView userImage;
	private TextView userName, floorTime, floorContent, floorLayer;
	private ImageLayout imageContent;
	/**
	 * loadingPrevious and loadingMore are kept apart so a backward page and a forward page can
	 * each run, with their own progress indicators in the header and footer.
	 */
	boolean loadingFloor, loadingPrevious, loadingMore, sending;
	private ImageSpan posterSpan;
	ImageSpan posterBaselineSpan;
	private View headerLayout, footerProgress;
	private TextView headerText;
	private ImageView headerIcon, footerIcon;
	private View headerProgress;
	User creator;
	Post2 floor;
	ArrayList<FloorReply2> replies;
	/**
	 * currentReplyId is the id of the reply being answered; null or empty means the floor itself.
	 */
	String replyContent, currentReplyId, posterLabel;

	public static void launch(Activity activity, String carpoolId,
			String floorId, String replyId) {
		Intent intent = new Intent(activity, CarpoolFloorInfoActivity2.class);
		intent.putExtra("carpool_id", carpoolId);
		intent.putExtra("floor_id", floorId);
		intent.putExtra("reply_id", replyId);
		activity.startActivity(intent);
	}

	/**
	 * A saved Bundle wins over the Intent. Intent extras are read only when they contain floor_id.
	 * The saved floor, draft and target use the keys "floor", "content" and "current_id", which
	 * must match onSaveInstanceState.
	 */
	private void readArguments(Intent intent, Bundle bundle) {
		Bundle extras = intent == null ? null : intent
				.getExtras();
		ArrayList restoredReplies = null;
		if (bundle != null) {
			this.carpoolId = bundle.getString("carpool_id");
			this.floorId = bundle.getString("floor_id");
			this.startReplyId = bundle.getString("reply_id");
			this.floor = ((Post2) bundle.getSerializable("floor"));
			this.creator = ((User) bundle.getSerializable("carpool_creator"));
			// The Bundle holds no floor if it had not loaded before saving. replies then stays
			// null and onCreate requests them again.
			if (this.floor != null)
				restoredReplies = this.floor.getReplies();
			this.replies = restoredReplies;
			this.replyContent = bundle.getString("content");
			this.currentReplyId = bundle.getString("current_id");
		} else if ((extras != null)
				&& (extras.containsKey("floor_id"))) {
			this.carpoolId = extras.getString("carpool_id");
			this.floorId = extras.getString("floor_id");
			this.startReplyId = extras.getString("reply_id");
		}
	}

	/**
	 * Only one post runs at a time. sending is set before updateInputState so the input bar stays
	 * disabled for the whole request.
	 */
	private void sendReply(String content, String replyId) {
		if (this.sending)
			showToast(R.string.wait_for_remote_finish);
		else if (NetworkUtils.isNetworkAvailable(this)) {
			AddCarpoolFloorReplyRequest request = new AddCarpoolFloorReplyRequest(
					UserSession.getSid(), this.floor.getPostId(), replyId, content);
			new ApiResponseHandler(request, new PostReplyCallback(this));
			showLoadingResource(R.string.loading_commit_data);
			this.sending = true;
			this.expressionPanel.setVisibility(View.GONE);
			updateInputState();
			hideKeyboard(this.inputEdit);
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	/**
	 * The earlier-replies row is hidden when nothing is loaded or when the caller asks to hide it.
	 * Otherwise its progress indicator shows while a backward page is loading.
	 */
	void updateHeaderVisibility(boolean hide) {
		if ((CollectionUtil.isEmpty(this.replies)) || (hide)) {
			this.headerLayout.setVisibility(View.GONE);
		} else {
			this.headerLayout.setVisibility(View.VISIBLE);
			if (this.loadingPrevious) {
				this.headerProgress.setVisibility(View.VISIBLE);
			} else {
				this.headerProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Passing false leaves the footer text as it was, so the no-more text stays once set. The
	 * progress indicator follows loadingMore.
	 */
	void updateFooterVisibility(boolean noMore) {
		if (noMore) {
			this.footerText.setText(R.string.topic_no_more);
		}
		if (this.loadingMore) {
			this.footerProgress.setVisibility(View.VISIBLE);
		} else {
			this.footerProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Has no in-flight check of its own. loadMore and the header click check loadingMore or
	 * loadingPrevious first, and onCreate calls it once.
	 */
	private void loadReplies(boolean forward) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String anchorId;
			// Choice of anchor: with nothing loaded it is startReplyId; going forward it is the
			// last loaded reply's id, going back the first. For loaded replies r1..r20, forward
			// anchors on r20 and backward on r1. The last argument marks the first page; pages
			// hold 20.
			if (CollectionUtil.isEmpty(this.replies)) {
				anchorId = this.startReplyId;
			} else if (forward) {
				anchorId = this.replies.get(this.replies.size() - 1)
						.getReplyId();
			} else {
				anchorId = this.replies.get(0).getReplyId();
			}

			FloorReplyListRequest request = new FloorReplyListRequest(this.floorId,
					20, anchorId, forward, CollectionUtil.isEmpty(this.replies));
			new ApiResponseHandler(request,
					new FloorReplyPageCallback(this, forward));
			// Only the flag for this direction is set, so the other direction's row is unaffected.
			if (forward) {
				this.loadingMore = true;
			} else {
				this.loadingPrevious = true;
			}
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}

	}

	/**
	 * Works by reply id rather than by position. The draft is rewritten only when
	 * isEqualOrBothEmpty reports the old and new ids differ. It then gets the format_reply text
	 * naming the chosen reply's author, or is cleared for the floor, with the cursor at the end.
	 */
	void selectReply(int position) {
		FloorReply2 reply;
		if (position < 0) {
			reply = null;
		} else {
			reply = this.replies.get(position);
		}
		String id;
		if (reply == null) {
			id = null;
		} else {
			id = reply.getReplyId();
		}
		if (!StringFormatter.isEqualOrBothEmpty(this.currentReplyId, id)) {
			this.currentReplyId = id;
			if (reply != null) {
				this.replyContent = getString(R.string.format_reply, new Object[] { reply
						.getUser().getNickName() });
			} else {
				this.replyContent = "";
			}
			this.inputEdit.setText(this.replyContent);
			this.inputEdit.setSelection(this.replyContent.length());
		}

	}

	/**
	 * Picks one of three screens. While the floor request runs it shows the loading layout. With
	 * no floor it shows an error: message if the network is up and a message is given, otherwise
	 * the generic error, and with no network the network error. With a floor it fills the header
	 * views and shows the content layout.
	 */
	final void bindFloor(String message) {
		if (this.loadingFloor) {
			showLoadingLayout();
		} else if (this.floor == null) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (!TextUtils.isEmpty(message)) {
					showErrorText(message);
				} else {
					showErrorLayout();
				}
			} else {
				showErrorResource(R.string.errcode_network_unavailable);
			}
		} else {
			setTitleText(getString(R.string.format_layer,
					new Object[] { Integer.valueOf(this.floor.getFloorNo()) }));
			String logo = this.floor.getUser().getLogo();
			if (TextUtils.isEmpty(logo)) {
				this.userImage.setImageResource(R.drawable.default_photo);
			} else {
				ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(logo),
						this.userImage,
						ShequApplication.getInstance().getPhotoOptions());
			}
			this.userName.setText(this.floor.getUser().getNickName());
			// The poster label, drawn as posterSpan's image, is appended only when the floor
			// author is the carpool creator.
			if (this.floor.getUser().getId().equals(this.creator.getId())) {
				SpannableString posterText = new SpannableString(
						this.posterLabel);
				posterText.setSpan(this.posterSpan, 0, this.posterLabel.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
				this.userName.append(posterText);
			}
			this.floorTime.setText(DateFormatUtil.formatDate(this.floor.getTime()));
			String content = this.floor.getContent();
			ExpressionUtil.setExpressionText(this, content, this.floorContent);
			this.floorLayer.setText(getString(R.string.format_layer,
					new Object[] { Integer.valueOf(this.floor.getFloorNo()) }));
			List images = this.floor.getImages();
			int i1;
			if (CollectionUtil.isEmpty(images))
				this.imageContent.setVisibility(View.GONE);
			else {
				this.imageContent.setVisibility(View.VISIBLE);
				this.imageContent.removeAllViews();
				DisplayImageOptions options = ShequApplication
						.getInstance().getPictureOptions();
				for (i1 = 0; i1 < images.size(); i1++) {
					ImageView imageView = new ImageView(this);
					this.imageContent.loadImage((Image) images.get(i1), imageView,
							this.imageSize, this.imageSize, options);
				}
			}
			showContentLayout();
		}
	}
	/**
	 * If a floor is already held, as after restoring from a Bundle, the loading flag is cleared
	 * and the header binds at once. Otherwise a load starts if none is running, and bindFloor
	 * shows the loading layout. With no network, loadFloor leaves loadingFloor false, so bindFloor
	 * shows the network error.
	 */
	private void refreshFloor() {
		if (this.floor != null) {
			this.loadingFloor = false;
		} else if (!this.loadingFloor) {
			loadFloor();
		}
		bindFloor(null);
	}

	/**
	 * Keeps the header's views in fields so bindFloor can fill them once the floor arrives. The
	 * layout_header row inside it is the click target for loading earlier replies.
	 */
	private View createHeaderView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_header_floor_info, null);
		this.userImage = ((ImageView) view.findViewById(R.id.user_image));
		this.userName = ((TextView) view.findViewById(R.id.user_name));
		this.floorTime = ((TextView) view.findViewById(R.id.floor_time));
		this.floorContent = ((TextView) view.findViewById(R.id.floor_content));
		this.floorLayer = ((TextView) view.findViewById(R.id.floor_layer));
		view.findViewById(R.id.reply).setOnClickListener(this);
		this.headerLayout = view.findViewById(R.id.layout_header);
		this.headerText = ((TextView) view.findViewById(R.id.header_text));
		this.headerIcon = ((ImageView) view.findViewById(R.id.header_icon));
		this.headerProgress = (ProgressBar) view.findViewById(R.id.header_progress);
		this.imageContent = ((ImageLayout) view.findViewById(R.id.image_content));
		this.headerText.setText(R.string.topic_header_text);
		this.headerLayout.setOnClickListener(this);
		this.headerIcon.setVisibility(View.GONE);
		return view;
	}

	private View createFooterView() {
		this.footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer,
				null);
		this.footerText = ((TextView) this.footerView.findViewById(R.id.foot_text));
		this.footerIcon = ((ImageView) this.footerView.findViewById(R.id.foot_icon));
		this.footerProgress = this.footerView.findViewById(R.id.foot_progress);
		this.footerText.setText(R.string.topic_footer_text);
		this.footerView.setOnClickListener(this);
		// Runs while loadingMore is still false, so the footer starts with its progress hidden.
		updateFooterVisibility(false);
		this.footerIcon.setVisibility(View.GONE);
		return this.footerView;
	}

	final void loadMore() {
		if (!this.loadingMore) {
			loadReplies(true);
			updateFooterVisibility(false);
		}
	}

	final void updateInputState() {
		if (this.sending) {
			this.expressionButton.setEnabled(false);
			this.inputEdit.setEnabled(false);
			this.sendButton.setEnabled(false);
		} else {
			this.expressionButton.setEnabled(true);
			this.inputEdit.setEnabled(true);
			this.sendButton.setEnabled(true);
		}
	}

	private void loadFloor() {
		if (!this.loadingFloor) {
			// The id is copied and passed to the callback together with the request, so the
			// callback gets the id this request asked for.
			String requestedFloorId = this.floorId;
			if (NetworkUtils.isNetworkAvailable(this)) {
				CarpoolFloorInfoRequest request = new CarpoolFloorInfoRequest(requestedFloorId);
				new ApiResponseHandler(request, new FloorDetailCallback(this,
						requestedFloorId));
				this.loadingFloor = true;
				ApiClient.send(request);
			} else {
				showErrorResource(R.string.errcode_network_unavailable);
			}
		}
	}

	private void submitReply() {
		if (UserSession.isLoggedIn()) {
			this.replyContent = this.inputEdit.getText().toString().trim();
			// Checks run in this order: a disabled feature is refused before an empty draft is
			// reported. With no currentReplyId the reply goes to the floor, otherwise to that
			// reply. A user who is not logged in is sent to Login.
			if (UserSession.isFeatureDisabled())
				showToast(R.string.topic_reply_denied);
			else if (TextUtils.isEmpty(this.replyContent))
				showToast(R.string.complete_reply_data);
			else if (TextUtils.isEmpty(this.currentReplyId)) {
				sendReply(this.replyContent, null);
			} else {
				sendReply(this.replyContent, this.currentReplyId);
			}
		} else
			startActivity(new Intent(this, Login.class));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_right:
			// Opens the carpool info page only when a carpool id is known, but this page finishes
			// either way.
			if (!TextUtils.isEmpty(this.carpoolId)) {
				CarpoolInfoActivity.launch(this, this.carpoolId, this.floorId);
			}
			finish();
			break;
		case R.id.reply:
			selectReply(-1);
			this.expressionPanel.setVisibility(View.GONE);
			showKeyboard(this.inputEdit);
			break;
		case R.id.layout_header:
			// A tap while a backward page is loading is ignored. Otherwise a backward page starts
			// and the header shows its progress.
			if (loadingPrevious) {
				return;
			}
			loadReplies(false);
			updateHeaderVisibility(false);
			break;
		case R.id.layout_footer:
			loadMore();
			break;
		case R.id.button_expression:
			if (expressionPanel.getVisibility() == View.VISIBLE)
				expressionPanel.setVisibility(View.GONE);
			else {
				if (emojiPanel == null)
					emojiPanel = EmojiPanel.create(this, expressionPanel, inputEdit);
				// The input box takes focus so emoji go into it, and the keyboard is hidden so the
				// panel takes its place.
				if (!inputEdit.hasFocus())
					inputEdit.requestFocus();
				expressionPanel.setVisibility(View.VISIBLE);
				hideKeyboard(this.inputEdit);
			}
			break;
		case R.id.content:
			this.expressionPanel.setVisibility(View.GONE);
			break;
		case R.id.button_send:
			submitReply();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpool_floor_info2);
		Button rightButton = (Button) findViewById(R.id.action_right);
		// The title bar's right button leads to the carpool info page and is handled as
		// action_right in onClick.
		rightButton.setText(R.string.topic_to_info);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		this.imageSize = getResources().getDisplayMetrics().widthPixels;
		int spacing = getResources().getDimensionPixelSize(R.dimen.default_spacing);
		this.imageSize -= spacing * 2;
		this.posterLabel = getString(R.string.topic_lz);
		this.posterSpan = new ImageSpan(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.lz), ImageSpan.ALIGN_BOTTOM);
		this.posterBaselineSpan = new ImageSpan(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.lz2), ImageSpan.ALIGN_BASELINE);
		// Arguments are read before the title is set. A restored floor gives the floor-number
		// title; a fresh launch shows the generic title until bindFloor replaces it.
		readArguments(getIntent(), savedInstanceState);
		if (this.floor != null)
			setTitleText(getString(R.string.format_layer,
					new Object[] { Integer.valueOf(this.floor.getFloorNo()) }));
		else
			setTitle(R.string.topic_floor_info);
		this.inputEdit = ((EditText) findViewById(R.id.content));
		this.expressionButton = ((ImageView) findViewById(R.id.button_expression));
		this.expressionPanel = findViewById(R.id.layout_viewpager);
		this.expressionButton.setOnClickListener(this);
		this.inputEdit.setOnClickListener(this);
		this.sendButton = findViewById(R.id.button_send);
		this.sendButton.setOnClickListener(this);
		this.replyList = ((ListView) findViewById(R.id.list_reply));
		this.replyList.addHeaderView(createHeaderView());
		this.replyList.addFooterView(createFooterView());
		this.adapter = new FloorReplyAdapter2(this);
		this.replyList.setAdapter(this.adapter);
		this.replyList.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		// The floor is requested before the replies, and replies are requested only when none were
		// restored. The header and footer are then drawn from the flags loadReplies has just set.
		refreshFloor();
		if (this.replies == null)
			loadReplies(true);
		updateHeaderVisibility(false);
		updateFooterVisibility(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("CarpoolFloorInfoActivity2");
		PageTracker.onPause(this);
		this.replyContent = this.inputEdit.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("CarpoolFloorInfoActivity2");
		PageTracker.onResume(this);
		this.inputEdit.setText(this.replyContent);
		int selection;
		if (TextUtils.isEmpty(this.replyContent))
			selection = 0;
		else
			selection = this.replyContent.length();
		// The cursor goes to the end of a restored draft, or to 0 when there is none. The keyboard
		// is not opened here.
		this.inputEdit.setSelection(selection);
		updateInputState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The floor and creator are saved only once the floor has loaded. The loaded replies are
		// stored inside the floor so readArguments gets them back through getReplies.
		if (this.floor != null) {
			this.floor.setReplies(this.replies);
			outState.putSerializable("floor", this.floor);
			outState.putSerializable("carpool_creator", this.creator);
		}
		String text;
		if (this.inputEdit == null) {
			text = null;
		} else {
			text = this.inputEdit.getText().toString();
		}
		this.replyContent = text;
		outState.putString("content", this.replyContent);
		outState.putString("carpool_id", this.carpoolId);
		outState.putString("floor_id", this.floorId);
		outState.putString("reply_id", this.startReplyId);
		// The reply target is saved only when set; otherwise readArguments reads null for it.
		if (!TextUtils.isEmpty(this.currentReplyId))
			outState.putString("current_id", this.currentReplyId);
	}
}
