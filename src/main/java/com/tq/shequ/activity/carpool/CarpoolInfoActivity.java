/*
 * Shows one carpool with its floors (replies) in a refreshable list and lets a logged-in user
 * reply with text, emoji and pictures. onCreate restores ids and state from the saved bundle or
 * the launching intent and builds the list header and footer. loadCarpool then takes the carpool
 * from ItemCache or requests it, and loadComments pages floors forward or backward from the newest
 * or oldest loaded floor. Each request is paired with a callback built from this activity. The
 * flags loadingCarpool, loadingPrevious, loadingNext and sending stop duplicate requests and drive
 * the header, footer and input enabling. inputMode records the open input panel, and
 * onSaveInstanceState stores floors inside the carpool so both survive recreation together.
 */
package com.tq.shequ.activity.carpool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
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
import com.tq.utils.IntentUtils;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.ItemCache;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddCarpoolFloorRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.CarpoolFloorListRequest;
import com.tq.shequ.api.TopicInfoRequest;
import com.tq.shequ.model.Post2;
import com.tq.shequ.model.RideOrder;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.shequ.image.DeleteImageActivity;
import com.tq.shequ.util.CameraFileUtil;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.CameraGalleryDialog;
import com.tq.shequ.view.EmojiPanel;
import com.tq.ui.widget.badge.ButtonBadge;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.OnRefreshListener2;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.io.File;
import java.util.ArrayList;

/**
 * 拼车信息
 */
public class CarpoolInfoActivity extends StatusActivity implements View.OnClickListener,
    OnLastItemVisibleListener, OnRefreshListener2
{
	/**
	 * floor_id is added only when non-empty; otherwise restoreState reads null and the first
	 * loadComments call anchors on that null id.
	 */
	public static void launch(Activity context, String carpoolId, String floorId)
	{
		Intent intent = new Intent(context, CarpoolInfoActivity.class);
		intent.putExtra("carpool_id", carpoolId);
		if (!TextUtils.isEmpty(floorId)) intent.putExtra("floor_id", floorId);
		context.startActivity(intent);
	}
	
	/** 回复输入区域 */
	private View inputLayout;
	
	/** 表情输入板 */
	private View expressionPanel;
	
	/** 图片输入板 */
	View picturePanel;
	
	private ImageSpan lzSpan;
	
	ImageSpan lzSpanSecond;
	
	SpannableString lzSpannable;
	
	String lzText;
	
	DisplayImageOptions pictureOptions;
	
	private ImageView pictureButton;
	
	private TextView pictureHint;
	
	/**
	 * Local paths of the pictures chosen for the reply, in display order; saved and restored as a
	 * String array list and cast back to String when shown.
	 */
	ArrayList imageList;
	
	/** 照片列表 */
	private LinearLayout imageContainer;
	
	/** 状态，例如 {@link R.id#input_layout}，或者未显示 */
	private int inputMode;
	
	/** 最大的照片数目 */
	int maxImages;
	
	/**
	 * Reply text carried across onPause/onResume and saved state; it is trimmed only when
	 * submitted.
	 */
	private String content;
	
	private EditText contentInput;
	
	private View addImageButton;
	
	private ImageView expressionButton;
	
	private EmojiPanel expressionHelper;
	
	/** 用于选择拍照或者照片库的对话框 */
	private CameraGalleryDialog pictureMenu;
	
	/**
	 * 拼车信息
	 */
	RideOrder carpool;
	
	TextView replyCount;
	
	private TextView createTimeView;
	
	private TextView titleView;
	
	private RefreshableListView listView;
	
	private ListView innerListView;
	
	/** 拼车ID */
	String carpoolId;
	
	private String floorId;
	
	private View footerView;
	
	private TextView footerText;
	
	private ImageView footerIcon;
	
	private View footerProgress;
	
	private View headerLayout;
	
	private TextView headerText;
	
	private ImageView headerIcon;
	
	private View headerProgress;
	
	CarpoolFloorAdapter adapter;
	
	/**
	 * 楼层列表，最旧的在前面，最新的在最后
	 */
	ArrayList<Post2> floors;
	
	/** 是否正在加载数据 */
	boolean loadingCarpool = false, loadingPrevious = false, loadingNext = false, sending = false;
	
	/**
	 * Once true, onLastItemVisible stops paging; it is saved so the footer text survives
	 * recreation.
	 */
	private boolean noMore;
	
	/**
	 * Target of the pending camera capture; it is saved in state because the activity may be
	 * recreated before request code 1 returns.
	 */
	private File cameraFile;
	
	Handler handler = new CarpoolScrollHandler(this);
	
	/**
	 * Screen width minus default_spacing on each side, set in onCreate; e.g. 1080 px with 16 px
	 * spacing gives 1048.
	 */
	int contentWidth;
	
	/** 楼层图片的显示选项 */
	DisplayImageOptions photoOptions;
	
	ArrayList<ImageView> tempList;
	
	int imageWidth;
	
	/**
	 * 恢复状态
	 * @param intent
	 * @param savedInstanceState
	 */
	private void restoreState(Intent intent, Bundle savedInstanceState)
	{
		Bundle bundle = intent == null ? null : intent.getExtras();
		// Saved state wins over the intent: after recreation everything comes from the bundle, and
		// intent extras are read only on a fresh start.
		if (savedInstanceState != null)
		{
			noMore = savedInstanceState.getBoolean("no_more");
			imageList = savedInstanceState.getStringArrayList("datas");
			content = savedInstanceState.getString("content");
			cameraFile = (File) savedInstanceState.getSerializable("file");
			carpoolId = savedInstanceState.getString("carpool_id");
			floorId = savedInstanceState.getString("floor_id");
			carpool = (RideOrder) savedInstanceState.getSerializable("current_carpool");
			// Floors travel inside the saved carpool as its passengers, so a missing carpool
			// leaves floors null and onCreate loads them again.
			floors = carpool == null ? null : carpool.getPassengers();
			inputMode = savedInstanceState.getInt("showing");
		}
		else
		{
			if (bundle != null && bundle.containsKey("carpool_id"))
			{
				carpoolId = bundle.getString("carpool_id");
				floorId = bundle.getString("floor_id");
				// Only a fresh start clears the flags; a restored session keeps its saved
				// inputMode and noMore.
				resetFlags();
			}
		}
	}
	
	private void appendImages(ArrayList images)
	{
		// Appends the picker result after the pictures already chosen; request code 4 clears the
		// list first so the result replaces it.
		imageList.addAll(images);
		refreshImageViews();
		handler.sendEmptyMessage(0);
	}
	
	void updateFooter(boolean noMore)
	{
		// noMore only turns on here: passing false leaves an earlier true and its text in place,
		// while the progress bar always follows loadingNext.
		if (noMore)
		{
			this.noMore = true;
			footerText.setText(R.string.topic_no_more);
		}
		if (loadingNext)
		{
			footerProgress.setVisibility(View.VISIBLE);
		}
		else
		{
			footerProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 请求楼层数据
	 * 
	 * @param next 是否获取后面的楼层
	 */
	private void loadComments(boolean next)
	{
		if (NetworkUtils.isNetworkAvailable(this))
		{
			final String id;
			// With no floors yet the anchor is floorId from the intent; otherwise paging forward
			// anchors on the newest floor (last) and backward on the oldest (first).
			if (CollectionUtil.isEmpty(floors))
			{
				id = floorId;
			}
			else if (next)
			{
				id = floors.get(floors.size() - 1).getPostId();
			}
			else
			{
				id = floors.get(0).getPostId();
			}
			// Asks for 10 floors; the last argument tells the request whether this is the first
			// load with an empty list.
			CarpoolFloorListRequest request = new CarpoolFloorListRequest(carpoolId, 10, id, next,
				CollectionUtil.isEmpty(floors));
			new ApiResponseHandler(request, new CarpoolFloorsCallback(this, next));
			// The flag is set before sending, so further taps or scroll events while this request
			// is pending are ignored by loadMore and the header click.
			if (next)
			{
				loadingNext = true;
			}
			else
			{
				loadingPrevious = true;
			}
			ApiClient.send(request);
		}
		else
		{
			showToast(R.string.errcode_network_unavailable);
		}
	}
	
	/*
	 * ==================
	 * for handle ui
	 * ==================
	 */
	
	private void showInputPanel(EditText editText)
	{
		inputMode = R.id.input_layout;
		inputLayout.setVisibility(View.VISIBLE);
		picturePanel.setVisibility(View.GONE);
		expressionPanel.setVisibility(View.GONE);
		// Only an enabled field gets the keyboard; with null, as during restore and sending, or a
		// disabled field, hideKeyboard is called instead.
		if (editText != null && editText.isEnabled())
		{
			showKeyboard(editText);
		}
		else
		{
			hideKeyboard(editText);
		}
	}
	
	final void refreshInfo(String message)
	{
		// Picks the page state: loading layout while the carpool request runs, an error when none
		// is held (network message, then the given message, then a generic one), else the header
		// fields.
		if (loadingCarpool)
		{
			showLoadingLayout();
		}
		else if (carpool == null)
		{
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				showErrorResource(R.string.errcode_network_unavailable);
			}
			else
			{
				if (!TextUtils.isEmpty(message))
				{
					showErrorText(message);
				}
				else
				{
					showErrorLayout();
				}
			}
		}
		else
		{
			titleView.setText(String.format(getString(R.string.carpool_title_format),
				carpool.getStartPoint(), carpool.getDestination()));
			createTimeView.setText(DateFormatUtil.formatDate(carpool.getTime()));
			// The reply-count view shows the carpool's seat count.
			replyCount.setText(String.valueOf(carpool.getSeatCount()));
			showContentLayout();
		}
	}
	
	private void addImage(String key)
	{
		// Empty paths, e.g. a capture with no file path, are ignored.
		if (!TextUtils.isEmpty(key))
		{
			imageList.add(key);
			refreshImageViews();
			handler.sendEmptyMessage(0);
		}
	}
	
	private void sendComment(String content)
	{
		// sending stays true until clearInput resets it, so a second send meanwhile only shows a
		// wait toast.
		if (sending)
		{
			showToast(R.string.wait_for_remote_finish);
		}
		else if (NetworkUtils.isNetworkAvailable(this))
		{
			// Requires a loaded carpool for its order id; the request carries the session id, the
			// text and the current picture list.
			AddCarpoolFloorRequest request = new AddCarpoolFloorRequest(UserSession.getSid(), carpool.getOrderId(),
				content, imageList);
			new ApiResponseHandler(request, new CreateFloorCallback2(this));
			sending = true;
			// Inputs are disabled and the keyboard closed before sending so text and pictures
			// cannot change while the request is in flight.
			updateInputEnabled();
			showInputPanel(null);
			showLoadingResource(R.string.loading_commit_data);
			ApiClient.send(request);
		}
		else
		{
			showToast(R.string.errcode_network_unavailable);
		}
	}
	
	private void initViews()
	{
		imageContainer = (LinearLayout) findViewById(R.id.container);
		imageScroller = (HorizontalScrollView) findViewById(R.id.scroller);
		addImageButton = findViewById(R.id.image_add);
		pictureHint = (TextView) findViewById(R.id.picture_hint);
		contentInput = (EditText) findViewById(R.id.content);
		expressionButton = (ImageView) findViewById(R.id.button_expression);
		pictureButton = (ImageView) findViewById(R.id.button_picture);
		pictureBadge = new ButtonBadge(this, pictureButton);
		expressionPanel = findViewById(R.id.layout_viewpager);
		picturePanel = findViewById(R.id.layout_picture);
		inputLayout = findViewById(R.id.input_layout);
		sendButton = findViewById(R.id.button_send);
		// imageList may already hold restored paths; only a fresh start creates it empty, and
		// refreshImageViews needs it non-null.
		if (imageList == null) imageList = new ArrayList();
		refreshImageViews();
		addImageButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		findViewById(R.id.open_input_layout).setOnClickListener(this);
		contentInput.setOnClickListener(this);
		// The emoji panel is created lazily by toggleExpressionPanel; if it already exists, it is
		// bound to the views just looked up.
		if (expressionHelper != null)
		{
			expressionHelper.bindViews(this, expressionPanel, contentInput);
		}
	}
	
	/*
	 * ==================
	 * end of handle ui
	 * ==================
	 */
	
	private void resetFlags()
	{
		inputMode = 0;
		loadingPrevious = false;
		loadingNext = false;
		sending = false;
		noMore = false;
	}
	
	/**
	 * content is cleared as well, so onResume does not put the sent text back.
	 */
	final void clearInput()
	{
		sending = false;
		imageList.clear();
		content = "";
		contentInput.setText(content);
		refreshImageViews();
	}
	
	private View createHeaderView()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.layout_header_carpool, null);
		titleView = (TextView) view.findViewById(R.id.carpool_title);
		createTimeView = (TextView) view.findViewById(R.id.carpool_create_time);
		replyCount = (TextView) view.findViewById(R.id.carpool_reply_count);
		headerLayout = view.findViewById(R.id.layout_header);
		headerText = (TextView) view.findViewById(R.id.header_text);
		headerIcon = (ImageView) view.findViewById(R.id.header_icon);
		headerProgress = (ProgressBar) view.findViewById(R.id.header_progress);
		headerText.setText(R.string.topic_header_text);
		headerLayout.setOnClickListener(this);
		headerIcon.setVisibility(View.GONE);
		view.setOnClickListener(this);
		return view;
	}
	
	private View createFooterView()
	{
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.foot_text);
		footerIcon = (ImageView) footerView.findViewById(R.id.foot_icon);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.foot_progress);
		// A restored noMore picks the end-of-list text instead of the load-more text.
		if (noMore)
		{
			footerText.setText(R.string.topic_no_more);
		}
		else
		{
			footerText.setText(R.string.topic_footer_text);
		}
		footerView.setOnClickListener(this);
		footerIcon.setVisibility(View.GONE);
		return footerView;
	}
	
	final void updateHeaderVisibility()
	{
		// 当楼层列表为空，或者最旧的楼层是楼主是，隐藏头部“点击加载更多”的菜单条。
		if (CollectionUtil.isEmpty(floors)
			|| floors.get(0).getFloorNo() == 1)
		{
			headerLayout.setVisibility(View.GONE);
		}
		else
		{
			headerLayout.setVisibility(View.VISIBLE);
			// The progress bar shows only while an older page is loading.
			if (loadingPrevious)
			{
				headerProgress.setVisibility(View.VISIBLE);
			}
			else
			{
				headerProgress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 恢复界面状态
	 */
	private void restoreInputPanel()
	{
		// inputMode holds the id of the control that opened the panel; each case first opens the
		// input row, which hides both sub-panels, so the toggle that follows shows the right one.
		switch (inputMode)
		{
			case R.id.button_expression:
			{
				showInputPanel(null);
				toggleExpressionPanel();
				break;
			}
			case R.id.button_picture:
			{
				showInputPanel(null);
				togglePicturePanel();
				break;
			}
			case R.id.input_layout:
			{
				showInputPanel(null);
				break;
			}
			default:
			{
				hideInputPanel();
				break;
			}
		}
	}
	
	/**
	 * Called after every change of sending and on resume, so all four controls follow that flag.
	 */
	final void updateInputEnabled()
	{
		if (sending)
		{
			pictureButton.setEnabled(false);
			expressionButton.setEnabled(false);
			contentInput.setEnabled(false);
			sendButton.setEnabled(false);
		}
		else
		{
			pictureButton.setEnabled(true);
			expressionButton.setEnabled(true);
			contentInput.setEnabled(true);
			sendButton.setEnabled(true);
		}
	}
	
	final void hideInputPanel()
	{
		// Mode 0 means no panel is shown; it is saved, so a restore hides the input as well.
		inputMode = 0;
		hideKeyboard(contentInput);
		inputLayout.setVisibility(View.GONE);
		picturePanel.setVisibility(View.GONE);
		expressionPanel.setVisibility(View.GONE);
	}
	
	/** 图片按钮上的数量标记 */
	private ButtonBadge pictureBadge;
	
	/** 发送按钮 */
	private View sendButton;
	
	HorizontalScrollView imageScroller;
	
	private void toggleExpressionPanel()
	{
		if (expressionPanel.getVisibility() == View.VISIBLE)
		{
			// Closing the emoji panel returns to the plain input row rather than 0, because the
			// text row stays visible.
			inputMode = R.id.input_layout;
			expressionPanel.setVisibility(View.GONE);
		}
		else
		{
			inputMode = R.id.button_expression;
			if (expressionHelper == null)
			{
				// Created only on first use, then reused.
				expressionHelper = EmojiPanel.create(this, expressionPanel, contentInput);
			}
			if (!contentInput.hasFocus())
			{
				contentInput.requestFocus();
			}
			picturePanel.setVisibility(View.GONE);
			expressionPanel.setVisibility(View.VISIBLE);
			// The keyboard is hidden because the emoji panel takes its place.
			hideKeyboard(contentInput);
		}
	}
	
	private void togglePicturePanel()
	{
		if (picturePanel.getVisibility() == View.VISIBLE)
		{
			// Closing the picture panel keeps the text row open, like the emoji toggle.
			inputMode = R.id.input_layout;
			picturePanel.setVisibility(View.GONE);
		}
		else
		{
			inputMode = R.id.button_picture;
			if (!contentInput.hasFocus())
			{
				contentInput.requestFocus();
			}
			picturePanel.setVisibility(View.VISIBLE);
			expressionPanel.setVisibility(View.GONE);
			hideKeyboard(contentInput);
		}
	}
	
	final void loadMore()
	{
		// Shared by the footer click and onLastItemVisible; with the network up, loadComments sets
		// loadingNext first, so updateFooter(false) then shows the progress bar.
		if (!loadingNext)
		{
			loadComments(true);
			updateFooter(false);
		}
	}
	
	private void refreshImageViews()
	{
		// Every child of imageContainer except the last is an image slot, so the limit follows the
		// layout; e.g. 5 children give 4 slots.
		maxImages = imageContainer.getChildCount() - 1;
		for (int i = 0; i < maxImages; i++)
		{
			DisplayImageOptions options = ShequApplication.getInstance().getAvatarOptions();
			View item = imageContainer.getChildAt(i);
			// The first slots show the chosen paths in order; the rest are hidden.
			if (i < imageList.size())
			{
				item.setVisibility(View.VISIBLE);
				ImageHolder holder;
				if (item.getTag() == null)
				{
					holder = ImageHolder.bind(item);
				}
				else
				{
					holder = (ImageHolder) item.getTag();
				}
				// The slot index is stored as the tag so the R.id.image click can open
				// DeleteImageActivity at that position.
				holder.image.setTag(Integer.valueOf(i));
				ImageLoader.getInstance().displayImage(UrlUtils.toFileUrl((String) imageList.get(i)), holder.image, options);
				holder.image.setOnClickListener(this);
			}
			else
			{
				item.setVisibility(View.GONE);
			}
		}
		// E.g. 2 of 4 chosen: the add button stays visible and the hint gets 2 used and 2
		// remaining; at 4 it shows the limit text and hides the button.
		if (imageList.size() < maxImages)
		{
			addImageButton.setVisibility(View.VISIBLE);
			pictureHint.setText(getString(R.string.format_remain_picture, imageList.size(), maxImages
				- imageList.size()));
		}
		else
		{
			pictureHint.setText(R.string.format_picture_over);
			addImageButton.setVisibility(View.GONE);
		}
		if (CollectionUtil.isEmpty(imageList))
		{
			pictureBadge.hide();
		}
		else
		{
			pictureBadge.setText(String.valueOf(imageList.size()));
			pictureBadge.show();
		}
	}
	
	private void loadCarpool()
	{
		// A restored carpool is kept; otherwise ItemCache is tried before the network.
		if (carpool == null)
		{
			carpool = ItemCache.findOrder(carpoolId);
		}
		if (carpool != null)
		{
			loadingCarpool = false;
		}
		else
		{
			if (!loadingCarpool)
			{
				requestCarpool();
			}
		}
		// Always refreshes, showing the loading layout while a request is pending.
		refreshInfo(null);
	}
	
	private void requestCarpool()
	{
		if (!loadingCarpool)
		{
			if (NetworkUtils.isNetworkAvailable(this))
			{
				final String id = this.carpoolId;
				TopicInfoRequest request = new TopicInfoRequest(id);
				new ApiResponseHandler(request, new CarpoolDetailCallback(this, id));
				// Set before sending so loadCarpool and this method do not start a second request.
				loadingCarpool = true;
				ApiClient.send(request);
			}
			else
			{
				showErrorResource(R.string.errcode_network_unavailable);
			}
		}
	}
	
	private void submitReply()
	{
		if (UserSession.isLoggedIn())
		{
			// Whitespace-only text counts as empty, so a reply needs non-blank text or at least
			// one picture.
			content = contentInput.getText().toString().trim();
			if (CollectionUtil.isEmpty(imageList) && TextUtils.isEmpty(content))
			{
				showToast(R.string.complete_floor_data);
			}
			else
			{
				sendComment(content);
			}
		}
		else
		{
			// Without a session the user is sent to Login and nothing is submitted.
			startActivity(new Intent(this, Login.class));
		}
	}
	
	/*
	 * ==================
	 * implements interface
	 * ==================
	 */
	
	@Override
	public void onPullDownToRefresh(RefreshView refreshView)
	{
		/* pull down */
	}
	
	@Override
	public void onLastItemVisible()
	{
		if (!noMore)
		{
			loadMore();
		}
	}
	
	@Override
	public void onPullUpToRefresh(RefreshView refreshView)
	{
		/* pull up */
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK are ignored. Code 1 is a camera capture into cameraFile, 2
		// and 3 append returned paths, and 4 replaces the whole list.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:
				{
					addImage(cameraFile.getAbsolutePath());
					break;
				}
				case 2:
				case 3:
				{
					appendImages(data.getStringArrayListExtra("result_datas"));
					break;
				}
				case 4:
				{
					imageList.clear();
					appendImages(data.getStringArrayListExtra("result_datas"));
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.layout_header_carpool:
			{
				hideInputPanel();
				break;
			}
			case R.id.layout_header:
			{
				// A backward page starts only if none is pending; the header then shows its
				// progress bar.
				if (!loadingPrevious)
				{
					loadComments(false);
					updateHeaderVisibility();
				}
				break;
			}
			case R.id.layout_footer:
			{
				loadMore();
				break;
			}
			case R.id.open_input_layout:
			case R.id.content:
			{
				showInputPanel(contentInput);
				break;
			}
			case R.id.button_expression:
			{
				toggleExpressionPanel();
				break;
			}
			case R.id.button_picture:
			{
				togglePicturePanel();
				break;
			}
			case R.id.image:
			{
				int position = (Integer) v.getTag();
				DeleteImageActivity.start(this, imageList, position);
				break;
			}
			case R.id.camera:
			{
				// Each capture gets a new file, which onSaveInstanceState keeps until the result
				// arrives.
				cameraFile = null;
				cameraFile = CameraFileUtil.createCameraFile();
				startActivityForResult(IntentUtils.createCaptureIntent(cameraFile), 1);
				break;
			}
			case R.id.gallery:
			{
				// The gallery may return only the free slots; e.g. 4 slots with 1 chosen allows 3.
				ChooseImageActivity.start2(this, maxImages - imageList.size());
				break;
			}
			case R.id.image_add:
			{
				// The dialog is created once and reused for later taps.
				if (pictureMenu == null)
				{
					pictureMenu = new CameraGalleryDialog(this, this);
				}
				pictureMenu.show();
				break;
			}
			case R.id.button_send:
			{
				submitReply();
				break;
			}
		}
	}
	
	/*
	 * ==================
	 * end of implements interface
	 * ==================
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carpool_info);
		setTitle(R.string.carpool_info);
		contentWidth = getResources().getDisplayMetrics().widthPixels;
		final int spacing = getResources().getDimensionPixelSize(R.dimen.default_spacing);
		// Leaves the default spacing on both sides of the content width.
		contentWidth = contentWidth - (spacing * 2);
		photoOptions = ShequApplication.getInstance().getPhotoOptions();
		tempList = new ArrayList();
		imageWidth = getResources().getDimensionPixelSize(R.dimen.layout_image_width2);
		pictureOptions = ShequApplication.getInstance().getPictureOptions();
		lzText = getString(R.string.topic_lz);
		// The image span covers the whole of lzText, so the drawable is drawn in place of that
		// text.
		lzSpan = new ImageSpan(this, BitmapFactory.decodeResource(getResources(), R.drawable.lz),
			ImageSpan.ALIGN_BOTTOM);
		lzSpanSecond = new ImageSpan(this, BitmapFactory.decodeResource(getResources(),
			R.drawable.lz2), ImageSpan.ALIGN_BASELINE);
		lzSpannable = new SpannableString(lzText);
		lzSpannable.setSpan(lzSpan, 0, lzText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// State must be restored before building the footer and input views, because they read
		// noMore and imageList.
		restoreState(getIntent(), savedInstanceState);
		listView = (RefreshableListView) findViewById(R.id.pull_refresh_list);
		listView.setShowIndicator(false);
		// Pull-to-refresh is off; paging runs through the header, footer and last-item listener
		// instead.
		listView.setMode(RefreshMode.DISABLED);
		innerListView = listView.getRefreshableView();
		adapter = new CarpoolFloorAdapter(this);
		innerListView.addHeaderView(createHeaderView());
		innerListView.addFooterView(createFooterView());
		innerListView.setAdapter(adapter);
		listView.setOnLastItemVisibleListener(this);
		// Image loading continues during slow scrolls and pauses only while the list is flung.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		initViews();
		// Runs after initViews and the header are built, since refreshInfo fills the header views.
		loadCarpool();
		// load floors only when none were restored
		if (!loadingNext && !loadingPrevious && floors == null) loadComments(true);
		
		// refresh ui
		updateHeaderVisibility();
		// Shows or hides the footer progress for a page that loadComments may just have started.
		updateFooter(false);
		restoreInputPanel();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		PageTracker.onPageEnd("CarpoolInfoActivity");
		PageTracker.onPause(this);
		
		// Keeps the typed text so onResume can put it back.
		content = contentInput.getText().toString();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		PageTracker.onPageStart("CarpoolInfoActivity");
		PageTracker.onResume(this);
		
		contentInput.setText(content);
		if (!TextUtils.isEmpty(content))
		{
			// Places the cursor after the restored text.
			contentInput.setSelection(content.length());
		}
		updateInputEnabled();
		// Redraws the floors, which may have changed while the screen was paused.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The input view may be null if state is saved before initViews ran.
		content = (contentInput == null) ? (null) : (contentInput.getText().toString());
		outState.putString("content", content);
		outState.putBoolean("no_more", noMore);
		outState.putStringArrayList("datas", imageList);
		outState.putInt("showing", inputMode);
		outState.putSerializable("file", cameraFile);
		outState.putString("carpool_id", carpoolId);
		outState.putString("floor_id", floorId);
		if (carpool != null)
		{
			// Floors are stored as the carpool's passengers so restoreState gets both back from
			// one serialized object.
			carpool.setPassengers(floors);
			outState.putSerializable("current_carpool", carpool);
		}
		super.onSaveInstanceState(outState);
	}
}
