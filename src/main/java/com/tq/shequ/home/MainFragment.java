/*
 * Shows the home screen: a looping ad banner, scrolling news, up to three recommendations, parcel
 * and topic counts, and a grid of area-specific modules. Data starts from the copy cached in the
 * application and is reloaded from the server on resume when the garden has changed or the data
 * has expired, or when the user pulls to refresh. MainDataCallback stores the reply and calls
 * bindData, which rebuilds every section. MainHandler, AdPageChangeListener and AdPagerAdapter
 * share the handler, homeData and the pager fields to run the three-second auto-scroll, which
 * onPause stops.
 */
package com.tq.shequ.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.ChooseGardenActivity;
import com.tq.shequ.activity.MyExpressActivity;
import com.tq.shequ.activity.NoticeInfoActivity;
import com.tq.shequ.activity.business.BusinessActivity;
import com.tq.shequ.activity.forum.TopicGroupActivity;
import com.tq.shequ.activity.forum.TopicInfoActivity;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.FirstPageRequest;
import com.tq.shequ.model.Banner;
import com.tq.shequ.model.HomeData;
import com.tq.shequ.model.Notice;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.TabConverter;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.DotView;
import com.tq.shequ.view.VerticalScrollTextView;
import com.tq.ui.widget.refreshable.OnRefreshListener;
import com.tq.ui.widget.refreshable.RefreshView;
import com.tq.ui.widget.refreshable.RefreshableScrollView;
import com.tq.ui.widget.viewpager.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends ToastFragment implements View.OnClickListener, OnRefreshListener {

	/**
	 * Also used by AdPageChangeListener, so removing and rescheduling the auto-scroll match each
	 * other.
	 */
	static final int MSG_ID_SCROLL = 1;
	
	private RefreshableScrollView refreshScrollView;		// 刷新控件
	
	int screenWidth;		// 屏幕宽度
	/**
	 * Set true by loadData just before sending and cleared by MainDataCallback; while it is true,
	 * more refresh requests only close the refresh indicator.
	 */
	boolean loading;		// 数据加载标志
	/**
	 * Never null once onCreateView has run, because an empty HomeData replaces a missing cached
	 * copy.
	 */
	HomeData homeData;		// 首页数据
	DisplayImageOptions imageOptions;// 通用图片加载配置
	
	//广告相关
	private RelativeLayout adContainer;	// 广告轮播View
	CycleViewPager adViewPager;	// 广告轮播控件
	AdPagerAdapter adAdapter;	// 广告pager adapter
	DotView dotView;			// 广告分页指示器
	private ImageView defaultAdImage;	   // 默认的广告图片
	
	private VerticalScrollTextView scrollTextView;      //动态控件
	
	private TextView firstRecommendView;		// 最新公告Text
	private TextView secondRecommendView;		// 最新公告Text 
	private TextView thirdRecommendView;		// 最新公告Text 
	private View line1;							//推荐2底下的线
	private View line2;							//推荐3底下的线
	private LinearLayout recommendsLayout;				//公告布局
	
	private TextView parcelNumView;                     //主页我的快递数量
	private TextView topicNumView;						//主页看话题数量
	private TextView parcelView;						//包裹文字 

	private LinearLayout moduleContainer;
	/**
	 * Holds string resource ids filled in by TabConverter for the current area; each id is the
	 * module's label and also the key for its icon.
	 */
	private List modules;
	private LinearLayout moduleLayout;
	private TabClickListener moduleClickListener;
	

	private TextView titleView;
	/**
	 * Garden the shown data was loaded for; it starts empty and is saved in the instance state so
	 * a recreated fragment does not reload needlessly.
	 */
	String gardenId = "";
	
	private String lastGardenArea;						// 上一次加载模块时的小区区域
	
	Handler handler = new MainHandler(this);			// 处理自动滚动的Handler

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		modules = new ArrayList();
		
		// 获取屏幕尺寸
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		// 初始化默认的图片加载配置
		FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(400);
		// RGB_565 uses two bytes per pixel instead of four. The ad placeholder is shown both while
		// loading and on failure, and cached images fade in over 400 ms.
		imageOptions = new DisplayImageOptions.Builder().
				displayer(displayer).
				showImageOnLoading(R.drawable.default_picture_ad).
				showImageOnFail(R.drawable.default_picture_ad).
				cacheInMemory().
				cacheOnDisc().
				bitmapConfig(Bitmap.Config.RGB_565).
				build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		
		titleView = (TextView) view.findViewById(R.id.action_title);
		titleView.setOnClickListener(this);
		
		refreshScrollView = (RefreshableScrollView) view.findViewById(R.id.refresh_scrollview);
		refreshScrollView.setOnRefreshListener(this);
		
		//轮播广告
		adContainer = (RelativeLayout) view.findViewById(R.id.adView);
		adViewPager = (CycleViewPager) view.findViewById(R.id.adViewpager);
		dotView = (DotView) view.findViewById(R.id.adDots);
		defaultAdImage = (ImageView) view.findViewById(R.id.default_ad_img);
		// The banner height is 5/16 of the screen width in integer pixels; a 1080 px wide screen
		// gives 5400 / 16 = 337.
		android.widget.LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(screenWidth, screenWidth*5/16);
		adContainer.setLayoutParams(adParams);

		//预留的主页动态
		scrollTextView = (VerticalScrollTextView) view.findViewById(R.id.scrollTextView);
		
		//主页3条推荐显示
		recommendsLayout = (LinearLayout) view.findViewById(R.id.recommendsView);
		
		firstRecommendView = (TextView) view.findViewById(R.id.firstRecommend);
		secondRecommendView = (TextView) view.findViewById(R.id.secondRecommend);
		thirdRecommendView = (TextView) view.findViewById(R.id.thirdRecommend);
		line1 = view.findViewById(R.id.line1);
		line2 = view.findViewById(R.id.line2);
		
		firstRecommendView.setOnClickListener(this);
		secondRecommendView.setOnClickListener(this);
		thirdRecommendView.setOnClickListener(this);
		
		// 包裹
		parcelNumView = (TextView) view.findViewById(R.id.tv_parcel_num);
		parcelView = (TextView) view.findViewById(R.id.tv_parcel);
		
		// 话题
		topicNumView = (TextView) view.findViewById(R.id.tv_topic_num);
		
		moduleContainer = (LinearLayout) view.findViewById(R.id.moduleView);
		moduleClickListener = new TabClickListener(this);
		
		view.findViewById(R.id.rl_forum).setOnClickListener(this);
		view.findViewById(R.id.rl_myExprss).setOnClickListener(this);
		view.findViewById(R.id.main_product).setOnClickListener(this);
		
		// The cached data lets the screen draw at once, before any network reply.
		homeData = ShequApplication.getInstance().getFirstPageData();
		if(homeData == null) homeData = new HomeData();
		if(savedInstanceState!=null) {
			gardenId = savedInstanceState.getString("gId");
		}

		// Views are filled here from the cached or empty data; onResume then decides whether to
		// reload.
		bindData();
		
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MainFragment");
		
		// This stops the auto-scroll chain, since no pending message means no scroll and so no new
		// message; onResume starts it again.
		handler.removeMessages(MSG_ID_SCROLL);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("MainFragment");
		
		titleView.setText(ShequApplication.getInstance().getGardenCity());
		
		// A reload happens when the data belongs to another garden or is too old, and the refresh
		// indicator is started by hand so the pull state shows.
		if (!gardenId.equals(ShequApplication.getInstance().getGardenId())
				|| TimeoutChecker.isTimeExpired(homeData.getUpdateTime())) {
			refreshScrollView.startRefreshing();
			loadData();
		} else if (homeData != null && !CollectionUtil.isEmpty(homeData.getAdList())) {//如果不为空且有轮播公告
			// When the data is still fresh and ads exist, the carousel and news ticker restart
			// without a network call.
			handler.sendEmptyMessageDelayed(MSG_ID_SCROLL, 3000); //3秒后开始自动轮播
			Log.i("debug", " mScrollTextView.onResume();");
			 scrollTextView.start();

		}
		
		// If no request is in flight, the indicator is closed; for example, with no network,
		// loadData has already stopped it, and this covers the case where nothing was sent.
		if(!loading) stopRefreshing();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the garden id so onCreateView can restore it after the fragment is recreated.
		outState.putString("gId", gardenId);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Unknown module ids fall through to the notice icon, so a new module label still gets a
	 * picture.
	 */
	private int getModuleIcon(int id) {
		switch(id) {
		//物业报修
		case R.string.tab_mainten:
			return R.drawable.picture_mainten;
		//物业通讯录
		case R.string.tab_contact:
			return R.drawable.picture_contact;
		//投诉建议
		case R.string.tab_suggestion:
			return R.drawable.picture_suggestion;
		//拼车
		case R.string.tab_carpool:
			return R.drawable.picture_carpool;
		//邻里上报
		case R.string.tab_report:
			return R.drawable.picture_report;
		//车位租赁
		case R.string.tab_carport:
			return R.drawable.picture_carport;

		// 公告及其他
		default:
			return R.drawable.picture_notice;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/**
		 * 小区选择
		 */
		case R.id.action_title:
			ChooseGardenActivity.start(getActivity(), 1, 0);
			break;
		//首页我的快递
		case R.id.rl_myExprss:
			// Parcels need a logged-in user, so others are sent to the login screen.
			if(UserSession.isLoggedIn()){
				startActivity(new Intent(getActivity(), MyExpressActivity.class));
			}else{
				startActivity(new Intent(getActivity(), Login.class));
			}
			break;
		case R.id.rl_forum:
			startActivity(new Intent(getActivity(), TopicGroupActivity.class));
			break;
		case R.id.main_product:
			startActivity(new Intent(getActivity(), BusinessActivity.class));
			break;
		/**
		 * 首页推荐列表
		 */
			case R.id.firstRecommend:
				// The three rows map to list indexes 0 to 2; bindRecommends hides rows with no
				// entry, so only rows backed by data can be clicked. The first opens as a notice
				// and the other two as topics.
				NoticeInfoActivity.start(getActivity(),  ((Notice) homeData.getRecommends().get(0)).getId());//按顺序传
				break;
			case R.id.secondRecommend:
				TopicInfoActivity.start(getActivity(), ((Notice) homeData.getRecommends().get(1)).getId(), null);
			    break;
			case R.id.thirdRecommend:
				TopicInfoActivity.start(getActivity(), ((Notice) homeData.getRecommends().get(2)).getId(), null);
				break;
		}
	}
	
	private void loadData() {
		// Three cases: a request is already pending, so the indicator is just closed; the network
		// is up, so the home page for the current garden is requested; or there is no network, so
		// the indicator is closed and a toast is shown.
		if (loading) {
			stopRefreshing();
		} else if (NetworkUtils.isNetworkAvailable(getActivity())) {
			FirstPageRequest request = new FirstPageRequest(ShequApplication.getInstance().getGardenId());
			// The response handler is built around the request and MainDataCallback before
			// sending; that callback is the only shown place that clears loading.
			new ApiResponseHandler(request, new MainDataCallback(this));
			// Set before the send so that a refresh in the meantime cannot start a second request.
			loading = true;
			ApiClient.send(request);
		} else {
			stopRefreshing();
			showToast(R.string.errcode_network_unavailable);
		}
	}
	
	/**
	 * Package access lets MainDataCallback close the indicator when the reply arrives.
	 */
	final void stopRefreshing() {
		refreshScrollView.onRefreshComplete();
	}
	
	@Override
	public void onRefresh(RefreshView view) {
		loadData();
	}
	/**
	 * 主页显示数据
	 */
	
	final void bindData() {
		// Only data with a nonzero load time gets a "last updated" label; otherwise the label is
		// cleared.
		if (homeData.getUpdateTime() > 0) {
			refreshScrollView.setLastUpdatedLabel(DateFormatUtil.formatLastRefresh(getActivity(),
					homeData.getUpdateTime()));
		} else {
			refreshScrollView.setLastUpdatedLabel(null);
		}
		bindAd();
		
		// 预留的新动态
		scrollTextView.setList(homeData.getDynamics());
		
	    
	    //首页最新公告推荐
		bindRecommends();
		 
	    //我的包裹
	    bindParcel();
	    
	    // Module refresh comes last and depends only on the garden area in the application, not on
	    // homeData.
	    maybeRefreshModules();
	}
	
	/**
	 * 首页最新公告3条
	 */
	private void bindRecommends(){
		
		// With two recommendations, for example, rows one and two are filled, and the size check
		// below hides row three and the line above it.
		if(!CollectionUtil.isEmpty(homeData.getRecommends())){//判断是否有公告
			
			recommendsLayout.setVisibility(View.VISIBLE);

			for(int i = 0; i<homeData.getRecommends().size(); i++){
				if(i==0){
					firstRecommendView.setText(((Notice) homeData.getRecommends().get(i)).getTitle());
				}
				// Rows two and three are made visible here because an earlier bind with fewer
				// items may have hidden them.
				if (i == 1) {// 如果有2条的话，文字和线都出来
					secondRecommendView.setText(((Notice) homeData.getRecommends().get(i)).getTitle());
					secondRecommendView.setVisibility(View.VISIBLE);
					line1.setVisibility(View.VISIBLE);
					
				}
				if (i == 2) {// 如果有3条，文字和线都出来
					thirdRecommendView.setText(((Notice) homeData.getRecommends().get(i)).getTitle());
					thirdRecommendView.setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);
				}
			}
			// These checks run after the loop so that a shorter list hides the rows left over from
			// a longer one.
			if (homeData.getRecommends().size()<3) {
				thirdRecommendView.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
			if (homeData.getRecommends().size()<2) {
				secondRecommendView.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			}
		}else{//如果没有公告，就隐藏
			recommendsLayout.setVisibility(View.GONE);
		}
		
	}
	
	private void bindParcel() {
		// Logged-out users see a prompt text in place of the count; the topic count is shown
		// either way.
		if (UserSession.isLoggedIn()) {
			parcelView.setText(R.string.main_parcel);
			parcelNumView.setText(String.valueOf(homeData.getExpressNum()));
			parcelNumView.setVisibility(View.VISIBLE);
		} else {
			parcelView.setText(R.string.main_check_parcel);
			parcelNumView.setVisibility(View.GONE);
		}
		topicNumView.setText(String.valueOf(homeData.getNoteNum()));
	}
	
	/**
	 * Fills the module layout's TextViews tagged "tv1", "tv2" and so on, one per module in order;
	 * with 5 modules, tv1 to tv5 are filled and the second row is shown because 5 > 4.
	 */
	private void bindModules() {
		if (!CollectionUtil.isEmpty(modules)) {
			moduleLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_module, null);
			// The second row starts hidden, so a list of four or fewer never shows it.
			moduleLayout.findViewById(R.id.second_divider).setVisibility(View.GONE);
			moduleLayout.findViewById(R.id.modul2).setVisibility(View.GONE);
			
			TextView tv;
			for (int i = 0; i < modules.size(); i++) {
				tv = (TextView) moduleLayout.findViewWithTag("tv" + (i + 1));
				tv.setVisibility(View.VISIBLE);
				
				int nameId = (Integer) modules.get(i);
				tv.setText(nameId);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, getModuleIcon(nameId), 0, 0);
				// The label id is stored on the view so TabClickListener can tell which module was
				// tapped.
				tv.setTag(R.id.index, nameId);
				tv.setOnClickListener(moduleClickListener);
			}
			
			// 4个以上才显示第2排Button，一排放4个
			if (modules.size() > 4) {
				moduleLayout.findViewById(R.id.second_divider).setVisibility(View.VISIBLE);
				moduleLayout.findViewById(R.id.modul2).setVisibility(View.VISIBLE);
			}
			
			// Old content is removed first, so rebinding replaces the grid rather than stacking a
			// second one.
			moduleContainer.removeAllViews();
			moduleContainer.addView(moduleLayout);
			moduleContainer.setVisibility(View.VISIBLE);
		} else {
			moduleContainer.setVisibility(View.GONE);
		}
	}
	
	private void maybeRefreshModules() {
		String gardenArea = ShequApplication.getInstance().getGardenArea();
		// Modules are parsed again whenever lastGardenArea is empty or differs from the current
		// area, and the grid is then rebuilt.
		if (TextUtils.isEmpty(lastGardenArea) || !lastGardenArea.equals(gardenArea)) {
			TabConverter.parseTabNames(modules, gardenArea);
			
			bindModules();
		}
	}
	
	private void bindAd() {
		// One adapter is created and kept, and each bind hands it the new homeData through
		// notifyChanged.
		if (adAdapter == null) {
			adAdapter = new AdPagerAdapter(this);
		}
		
		adViewPager.setAdapter(adAdapter);
		adAdapter.notifyChanged();
		
		// No ads shows the fixed default image with no click handler. One ad is shown in the same
		// ImageView, tagged 0 and clicked through the adapter's onClick. Two or more ads use the
		// pager with dots, and the image is hidden.
		if (CollectionUtil.isEmpty(homeData.getAdList())) {
			dotView.setVisibility(View.GONE);
			defaultAdImage.setVisibility(View.VISIBLE);
			defaultAdImage.setImageResource(R.drawable.defult_ad_bg);
			defaultAdImage.setOnClickListener(null);
		} else if (homeData.getAdList().size() == 1) {
			// 只有一张广告时直接用 ImageView 显示
			dotView.setVisibility(View.GONE);
			defaultAdImage.setVisibility(View.VISIBLE);
			
			defaultAdImage.setTag(R.id.index, 0);
			defaultAdImage.setOnClickListener(adAdapter);
			ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(((Banner) homeData.getAdList().get(0)).getImage().getPath()), new ImageViewAware(defaultAdImage), imageOptions,
					new ImageSize(screenWidth, screenWidth * 5 / 16), null, null);
		} else {
			// The dot count is the real ad count, and the page listener is what keeps the
			// auto-scroll going.
			dotView.setTotal(adAdapter.getRealCount());
			adViewPager.setOnPageChangeListener(new AdPageChangeListener(this));
			
			dotView.setVisibility(View.VISIBLE);
			defaultAdImage.setVisibility(View.GONE);
		}
	}
}
