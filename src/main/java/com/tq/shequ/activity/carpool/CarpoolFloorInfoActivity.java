/*
 * Shows one carpool floor (a post) as the header of a reply list, with a footer that pages in more
 * replies and an input bar for replying to the floor or to a chosen reply. The floor, its creator
 * and the starting reply position come from launch's Intent extras, or from the saved Bundle after
 * recreation, and onCreate reads them before it builds any view. The loadingReplies and sending
 * flags guard reply paging and posting, and updateFooter and updateInputState redraw the footer
 * and the input bar from those flags. The draft text in replyContent is kept across pause, resume
 * and state saving.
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
import com.tq.shequ.api.AddCarpoolFloorReplyRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.FloorReplyListRequest;
import com.tq.shequ.model.FloorReply2;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Post2;
import com.tq.shequ.model.User;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.ExpressionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.EmojiPanel;
import com.tq.shequ.view.ImageLayout;

import java.util.ArrayList;
import java.util.List;

public class CarpoolFloorInfoActivity extends BaseTitleActivity implements
		View.OnClickListener {
	/**
	 * Side length in pixels of each floor image. onCreate sets it to the screen width minus twice
	 * the default spacing, e.g. 1080 - 2 * 16 = 1048.
	 */
	private int imageSize;
	private ListView replyList;
	private TextView footerText;
	private View footerIcon, footerProgress;
	private ImageView expressionButton;
	private View sendButton;
	View expressionPanel;
	EditText inputEdit;
	private EmojiPanel emojiPanel;
	FloorReplyAdapter adapter;
	Post2 floor;
	User creator;
	ArrayList<FloorReply2> replies;
	String posterLabel;
	/**
	 * Set when a reply page or a reply post starts. While set, loadReplies, loadMore and sendReply
	 * refuse a second request, and updateInputState disables the input bar.
	 */
	boolean loadingReplies, sending;

	private String replyContent;
	private View footerView;
	/**
	 * Index into replies of the reply being answered, or -1 for the floor itself. Starting at -2
	 * makes the first selectReply(-1) see a change and run, so the input box is filled even when
	 * no reply is chosen.
	 */
	int selectedPosition = -2;
	private ImageSpan posterSpan;
	ImageSpan posterBaselineSpan;

	/**
	 * The extra keys written here must match the ones readArguments reads. The floor and the
	 * creator travel as Serializable.
	 */
	public static void launch(Activity activity, Post2 floor,
			int position, User creator) {
		Intent intent = new Intent(activity,
				CarpoolFloorInfoActivity.class);
		intent.putExtra("carpool_floor", floor);
		intent.putExtra("carpool_creator", creator);
		intent.putExtra("carpool_position", position);
		activity.startActivity(intent);
	}

	/**
	 * 读取参数，返回要选中的回复位置
	 */
	private int readArguments(Intent intent, Bundle bundle) {
		// Stays -1 when neither source is given, so onCreate selects no reply target.
		int position = -1;
		// A saved Bundle wins over the Intent. It carries replies inside floor (see
		// onSaveInstanceState), so no reload starts. selectedPosition is set to the same position,
		// so the later selectReply call in onCreate sees no change and keeps the restored draft.
		if (bundle != null) {
			this.floor = (Post2) bundle.getSerializable("carpool_floor");
			this.creator = (User) bundle.getSerializable("carpool_creator");
			this.replyContent = bundle.getString("carpool_content");
			position = bundle.getInt("carpool_position");
			this.selectedPosition = position;
			this.replies = this.floor.getReplies();
		} else if (intent != null) {
			position = intent.getIntExtra("carpool_position", -1);
			this.floor = (Post2) intent.getSerializableExtra("carpool_floor");
			this.creator = (User) intent.getSerializableExtra("carpool_creator");
			this.replies = this.floor.getReplies();
			// A fresh launch fetches the first page at once. This only builds and sends a request
			// and touches no views, so it can run before onCreate inflates the layout.
			loadReplies(true);
		}
		return position;
	}

	/**
	 * 切换要回复的对象
	 */
	void selectReply(int position) {
		// Does nothing when the target is unchanged, so typed text is not overwritten. For
		// position 3 the box gets the format_reply text with that reply author's nickname and the
		// cursor moves to its end. A negative position clears the box.
		if (this.selectedPosition != position) {
			this.selectedPosition = position;
			if (position >= 0)
				this.replyContent = getString(R.string.format_reply,
						this.replies.get(position).getUser()
								.getNickName());
			else
				this.replyContent = "";
			this.inputEdit.setText(this.replyContent);
			this.inputEdit.setSelection(this.replyContent.length());
		}
	}

	/**
	 * 回复
	 */
	private void sendReply(String content, String replyId) {

		// Only one post runs at a time; a tap while sending just shows a toast.
		if (this.sending)
			showToast(R.string.wait_for_remote_finish);
		else if (NetworkUtils.isNetworkAvailable(this)) {
			AddCarpoolFloorReplyRequest request = new AddCarpoolFloorReplyRequest(UserSession.getSid(),
					this.floor.getPostId(), replyId, content);
			new ApiResponseHandler(request, new CreateFloorCallback(this));
			// sending is set before updateInputState so the input bar stays disabled for the whole
			// request. The emoji panel and the keyboard are closed as well.
			this.showLoadingResource(R.string.loading_commit_data);
			this.sending = true;
			this.expressionPanel.setVisibility(View.GONE);
			this.hideKeyboard(this.inputEdit);
			updateInputState();
			ApiClient.send(request);
		} else {
			this.showToast(R.string.errcode_network_unavailable);
		}
	}

	private void loadReplies(boolean direction) {
		if (!this.loadingReplies) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				// Paging is keyed on the id of the last loaded reply. With no replies that id is
				// null, and the last argument marks the request as a first page. Pages hold 20
				// replies.
				String lastId = CollectionUtil.isEmpty(this.replies) ? null
						: this.replies.get(this.replies.size() - 1)
								.getReplyId();
				FloorReplyListRequest request = new FloorReplyListRequest(this.floor
						.getPostId(), 20, lastId, direction,
						CollectionUtil.isEmpty(this.replies));
				new ApiResponseHandler(request, new FloorReplyCallback(this));
				this.loadingReplies = true;
				ApiClient.send(request);
			} else {
				showToast(R.string.errcode_network_unavailable);
			}
		}
	}

	/**
	 * Builds the floor's own view, used as the list header: author photo, name, time, text, floor
	 * number and images.
	 */
	private View createPopupMenu() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_header_floor_info, null);
		ImageView userImage = (ImageView) view
				.findViewById(R.id.user_image);
		String logo = this.floor.getUser().getLogo();
		if (TextUtils.isEmpty(logo))
			userImage.setImageResource(R.drawable.default_photo);
		else
			ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(logo),
					userImage,
					ShequApplication.getInstance().getPhotoOptions());
		TextView userName = (TextView) view
				.findViewById(R.id.user_name);
		userName.setText(this.floor.getUser().getNickName());
		// The poster label, drawn as the image in posterSpan, is appended only when the floor's
		// author is the carpool creator.
		if (this.floor.getUser().getId().equals(this.creator.getId())) {
			SpannableString posterText = new SpannableString(this.posterLabel);
			// The image span covers exactly the label text.
			posterText.setSpan(this.posterSpan, 0, this.posterLabel.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			userName.append(posterText);
		}
		((TextView) view.findViewById(R.id.floor_time)).setText(
				DateFormatUtil.formatDate(this.floor.getTime()));
		TextView contentText = (TextView) view
				.findViewById(R.id.floor_content);
		String content = this.floor.getContent();
		ExpressionUtil.setExpressionText(this, content, contentText);
		((TextView) view.findViewById(R.id.floor_layer)).setText(getString(
				R.string.format_layer, new Object[] { Integer.valueOf(this.floor
						.getFloorNo()) }));
		ImageLayout imageLayout = (ImageLayout) view
				.findViewById(R.id.image_content);
		List images = this.floor.getImages();
		if (CollectionUtil.isEmpty(images))
			imageLayout.setVisibility(View.GONE);
		else {
			imageLayout.setVisibility(View.VISIBLE);
			imageLayout.removeAllViews();
			DisplayImageOptions options = ShequApplication.getInstance()
					.getPictureOptions();
			// Each image is loaded into a new ImageView at imageSize by imageSize.
			for (int i1 = 0; i1 < images.size(); i1++) {
				ImageView imageView = new ImageView(this);
				imageLayout.loadImage((Image) images.get(i1),
						imageView, this.imageSize, this.imageSize, options);
			}
		}
		view.findViewById(R.id.reply).setOnClickListener(this);
		// The header layout's earlier-replies row has no use on this page, so it is hidden.
		view.findViewById(R.id.layout_header).setVisibility(View.GONE);
		return view;
	}

	private View createFooterView() {
		this.footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer,
				null);
		this.footerText = ((TextView) this.footerView.findViewById(R.id.foot_text));
		this.footerIcon = this.footerView.findViewById(R.id.foot_icon);
		this.footerProgress = this.footerView.findViewById(R.id.foot_progress);
		// The whole footer is the click target, handled as layout_footer in onClick to load more.
		// Its icon is never shown.
		this.footerView.setOnClickListener(this);
		this.footerIcon.setVisibility(View.GONE);
		return this.footerView;
	}

	final void updateFooter() {
		int count;
		if (CollectionUtil.isEmpty(this.replies))
			count = 0;
		else
			count = this.replies.size();
		// Shows how many replies remain, e.g. a floor with 35 replies and 20 loaded shows 15. Once
		// all are loaded it shows the no-more text.
		if (count < this.floor.getReplyNum()) {
			this.footerText.setText(getString(R.string.format_reply_remain,
					new Object[] { Integer.valueOf(this.floor.getReplyNum() - count) }));
		} else {
			this.footerText.setText(R.string.topic_no_more);
		}
		if (this.loadingReplies)
			this.footerProgress.setVisibility(View.VISIBLE);
		else
			this.footerProgress.setVisibility(View.GONE);
	}

	final void loadMore() {
		if (!this.loadingReplies) {
			loadReplies(true);
			// Redraws the footer right after the request starts so its progress indicator appears.
			updateFooter();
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

	private void submitReply() {
		// The draft is trimmed before the check, so text of only spaces is rejected. A
		// non-negative selectedPosition sends that reply's id as the target, otherwise null
		// replies to the floor. A user who is not logged in is sent to Login instead.
		if (UserSession.isLoggedIn()) {
			this.replyContent = this.inputEdit.getText().toString().trim();
			if (TextUtils.isEmpty(this.replyContent))
				showToast(R.string.complete_reply_data);
			else if (this.selectedPosition >= 0)
				sendReply(this.replyContent, this.replies.get(this.selectedPosition)
						.getReplyId());
			else
				sendReply(this.replyContent, null);
		} else
			startActivity(new Intent(this, Login.class));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the input box closes the emoji panel so the panel and the keyboard are not both
		// open.
		case R.id.content:
			this.expressionPanel.setVisibility(View.GONE);
			break;
		case R.id.reply:
			// The floor's reply button drops any reply target and opens the keyboard.
			selectReply(-1);
			this.expressionPanel.setVisibility(View.GONE);
			showKeyboard(this.inputEdit);
			break;
		case R.id.layout_footer:
			loadMore();
			break;
		case R.id.button_expression:
			if (this.expressionPanel.getVisibility() == View.VISIBLE)
				this.expressionPanel.setVisibility(View.GONE);
			else {
				// The emoji panel is built on first use and bound to the input box. The box takes
				// focus first so emoji go into it.
				if (this.emojiPanel == null)
					this.emojiPanel = EmojiPanel.create(this, this.expressionPanel, this.inputEdit);
				if (!this.inputEdit.hasFocus())
					this.inputEdit.requestFocus();
				this.expressionPanel.setVisibility(View.VISIBLE);
				hideKeyboard(this.inputEdit);
			}
			break;
		case R.id.button_send:
			submitReply();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpool_floor_info);
		this.imageSize = getResources().getDisplayMetrics().widthPixels;
		int spacing = getResources().getDimensionPixelSize(R.dimen.default_spacing);
		this.imageSize = (this.imageSize - spacing * 2);
		this.posterLabel = getString(R.string.topic_lz);
		this.posterSpan = new ImageSpan(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.lz), ImageSpan.ALIGN_BOTTOM);
		this.posterBaselineSpan = new ImageSpan(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.lz2), ImageSpan.ALIGN_BASELINE);
		// Arguments are read before the views exist. The returned position is applied later
		// through selectReply, once inputEdit is found.
		int position = readArguments(getIntent(), savedInstanceState);
		this.inputEdit = ((EditText) findViewById(R.id.content));
		this.expressionButton = ((ImageView) findViewById(R.id.button_expression));
		this.expressionPanel = findViewById(R.id.layout_viewpager);
		this.expressionButton.setOnClickListener(this);
		this.inputEdit.setOnClickListener(this);
		this.sendButton = findViewById(R.id.button_send);
		this.sendButton.setOnClickListener(this);
		this.replyList = ((ListView) findViewById(R.id.list_reply));
		this.replyList.addHeaderView(createPopupMenu());
		this.replyList.addFooterView(createFooterView());
		this.adapter = new FloorReplyAdapter(this);
		this.replyList.setAdapter(this.adapter);
		// Image loading pauses while the list is flung but not during a slow scroll.
		this.replyList.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		setTitleText(getString(R.string.format_layer,
				new Object[] { Integer.valueOf(this.floor.getFloorNo()) }));
		selectReply(position);
		updateFooter();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("CarpoolFloorInfoActivity");
		PageTracker.onPause(this);
		// Keeps the untrimmed draft so onResume can put it back.
		this.replyContent = this.inputEdit.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("CarpoolFloorInfoActivity");
		PageTracker.onResume(this);
		this.inputEdit.setText(this.replyContent);
		if (!TextUtils.isEmpty(this.replyContent))
			this.inputEdit.setSelection(this.replyContent.length());
		updateInputState();
		// After the draft is restored with the cursor at its end, the keyboard reopens on every
		// resume.
		showKeyboard(this.inputEdit);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Loaded replies are stored inside floor so they are saved with it and come back through
		// floor.getReplies() in readArguments. The keys here must match that method.
		this.floor.setReplies(this.replies);
		String text = null;
		if (this.inputEdit != null)
			text = this.inputEdit.getText().toString();
		this.replyContent = text;
		outState.putString("carpool_content", this.replyContent);
		outState.putSerializable("carpool_floor", this.floor);
		outState.putSerializable("carpool_creator", this.creator);
		outState.putInt("carpool_position", this.selectedPosition);
	}
}
