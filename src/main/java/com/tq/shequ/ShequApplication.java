/*
 * Process-wide application object that configures shared services at start-up and holds app state
 * for the rest of the code. onCreate sets the static instance first, opens the "shequ_data"
 * preferences, and starts the map SDK, analytics, the user session and the API client. It then
 * builds the image loader with memory and disk caches and several display option sets, reads the
 * device id, and restores the saved garden and version info. The current garden and the first-page
 * data are written through PrefsUtils so they survive restarts, and each network method builds a
 * request, wraps it in an ApiResponseHandler, then sends it through ApiClient.
 */
package com.tq.shequ;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.utils.NetworkUtils;
import com.tq.utils.PrefsUtils;
import com.tq.lib.utils.StorageUtils;
import com.tq.lib.utils.VersionUtils;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ClientVersionRequest;
import com.tq.shequ.api.GardenInfoRequest;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.StartAdRequest;
import com.tq.shequ.model.HomeData;
import com.tq.shequ.model.LocationInfo;
import com.tq.shequ.model.Shop;
import com.tq.shequ.msg.PushUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 应用程序入口
 */
public class ShequApplication extends FrontiaApplication {

	/**
	 * Stays null when reading the device id throws SecurityException.
	 */
	public static String deviceId;

	/**
	 * Assigned at the start of onCreate; until then the static helpers return false and
	 * getInstance returns null.
	 */
	private static ShequApplication instance;// 程序实例

	private DisplayImageOptions defaultOptions;// 默认图像显示参数

	private DisplayImageOptions pictureOptions;// 列表图像显示参数

	private DisplayImageOptions squareOptions;// 列表图像显示参数,方形

	private DisplayImageOptions photoOptions;// 相册图像显示参数

	private DisplayImageOptions avatarOptions;// 头像图像显示参数

	private LocationInfo userLocation;// 用户信息

	/**
	 * Read by isAppForeground and changed only through setAppForeground.
	 */
	private boolean appForeground;

	SharedPreferences prefs;

	private Shop currentGarden;// 当前小区信息

	private int versionCode;// 程序版本号

	private String versionName;// 程序版本名字

	private HomeData firstPageData;// 第一页数据

	/**
	 * Asks for at most one running task and compares its top activity with the class's full name,
	 * so it is true only when that exact activity is in front.
	 */
	public static boolean isActivityOnTop(Class activityClass) {
		if (instance != null) {
			ActivityManager activityManager = (ActivityManager) instance
					.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager
					.getRunningTasks(1);
			if (!runningTaskInfoList.isEmpty()
					&& runningTaskInfoList.get(0).topActivity.getClassName()
							.equals(activityClass.getName()))
				return true;
		}
		return false;
	}

	/**
	 * 判断应用程序是否是前台
	 */
	public static boolean isAppForeground() {
		return instance != null && instance.appForeground;
	}

	/**
	 * 应用程序是否在正前台
	 */
	public static boolean isAppOnTop() {
		// Like isActivityOnTop, but compares the package, so any activity of this app being in
		// front counts.
		if (instance != null) {
			ActivityManager activityManager = (ActivityManager) instance
					.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager
					.getRunningTasks(1);
			if (!runningTaskInfoList.isEmpty()
					&& runningTaskInfoList.get(0).topActivity.getPackageName()
							.equals(instance.getPackageName()))
				return true;
		}
		return false;
	}

	/***
	 * 获取程序实例
	 */
	public static ShequApplication getInstance() {
		return instance;
	}

	public Shop getCurrentGarden() {
		return currentGarden;
	}

	public void setUserLocation(LocationInfo location) {
		this.userLocation = location;
	}

	/***
	 * 设置第一页数据
	 */
	public void setFirstPageData(HomeData data) {
		this.firstPageData = data;
		// Writes through to preferences; a null value is stored as an empty string and reads back
		// as null.
		PrefsUtils.putObject(this.prefs, "shequ_first_page_data", data);
	}

	/**
	 * 设置当前选择小区信息
	 */
	public void setCurrentGarden(Shop garden) {
		// Null is ignored, so this cannot clear the current garden.
		if (garden == null) {
			return;
		}
		// 先记下原小区，用于判断小区是否变化
		String oldGardenId = getGardenId();
		this.currentGarden = garden;
		PrefsUtils.putObject(prefs, "shequ_current_garden", garden);
		// Sets the change flag only when the id differs: going from "12" to "12" writes nothing,
		// while a first selection with no old garden (null id) always sets it. Nothing here clears
		// the flag.
		if (!garden.getShopId().equals(oldGardenId)) {
			prefs.edit().putBoolean("shequ_change_garden", true).commit();
		}
	}

	/***
	 * 获取应用信息
	 */
	public void requestAppInfo(ResponseCallback callback) {
		// With no network, the callback immediately gets a null result and the error text, and no
		// request is built.
		if (NetworkUtils.isNetworkAvailable(this) == false) {
			if (callback != null) {
				callback.onResult(null,
						this.getString(R.string.errcode_network_unavailable));
			}
			return;
		}
		ClientVersionRequest request = new ClientVersionRequest(versionCode,
				versionName);
		// The handler is created around the request with the callback before the request is sent.
		new ApiResponseHandler(request, callback);
		ApiClient.send(request);
	}

	/**
	 * With no network this returns silently, unlike requestAppInfo, which reports the error.
	 */
	public void sendFeedback(String cachedAdId, String cachedAdUrl) {
		if (NetworkUtils.isNetworkAvailable(this) == false) {
			return;
		}

		StartAdRequest request = new StartAdRequest();
		new ApiResponseHandler(request, new StartAdSaveCallback(this, cachedAdId,
				cachedAdUrl));
		ApiClient.send(request);
	}

	public void setAppForeground(boolean foreground) {
		this.appForeground = foreground;
	}

	public LocationInfo getUserLocation() {
		return userLocation;
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public final DisplayImageOptions getAvatarOptions() {
		return avatarOptions;
	}

	public final DisplayImageOptions getPhotoOptions() {
		return photoOptions;
	}

	public final DisplayImageOptions getPictureOptions() {
		return pictureOptions;
	}

	public final DisplayImageOptions getSquareOptions() {
		return squareOptions;
	}

	public String getGardenId() {
		return currentGarden == null ? null : currentGarden.getShopId();
	}

	public String getGardenName() {
		return currentGarden == null ? null : currentGarden.getPhone();
	}

	public String getGardenCity() {
		return currentGarden == null ? null : currentGarden.getName();
	}

	public String getGardenArea() {
		return currentGarden == null ? null : currentGarden.getModules();
	}

	public String getGardenAreaName() {
		return currentGarden == null ? null : currentGarden
				.getBusinessStatus(instance);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first so that static helpers and code called later in this method can already reach
		// the instance.
		instance = this;
		prefs = this.getSharedPreferences("shequ_data",
				Context.MODE_PRIVATE);
		SDKInitializer.initialize(this);
		MobclickAgent.openActivityDurationTrack(false);

		// 恢复Session
		UserSession.restoreSession();

		// 初始化网络访问类
		ApiClient.init(getApplicationContext());

		// 获取图片缓存目录
		File imageCacheDir = StorageUtils.getCacheDir(
				getApplicationContext(), "ihome/image");

		// 初始化图片加载
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		MemoryCache memCache;
		// 内存缓存方式，会根据Android版本而做出选择
		if (Build.VERSION.SDK_INT >= 9) {
			memCache = new LruMemoryCache(
					memCacheSize);
		} else {
			// 对于Android 2.2及一下版本进行优化
			memCache = new UsingFreqLimitedMemoryCache(
					memCacheSize);
		}

		// Becomes the loader's default options below; avatarOptions differs only in not caching on
		// disk.
		defaultOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(400))
				.showImageOnLoading(R.drawable.default_picture_h)
				.showImageOnFail(R.drawable.default_picture_h).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		avatarOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(400))
				.showImageOnLoading(R.drawable.default_picture_h)
				.showImageOnFail(R.drawable.default_picture_h).cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		pictureOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(400))
				.showImageOnLoading(R.drawable.default_picture).showImageOnFail(R.drawable.default_picture).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		squareOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(400))
				.showImageOnLoading(R.drawable.default_picture_square)
				.showImageOnFail(R.drawable.default_picture_square).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		photoOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(400))
				.showImageOnLoading(R.drawable.default_photo).showImageOnFail(R.drawable.default_photo).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		DiskCache discCache;
		try {
			// A 10 MB (10485760-byte) LRU disk cache; if it cannot be created, an unlimited cache
			// in the same directory is used instead.
			discCache = new LruDiskCache(imageCacheDir, new HashCodeFileNameGenerator(),
					10 * 1024 * 1024);
		} catch (IOException e) {
			discCache = new UnlimitedDiskCache(imageCacheDir);
		}
		// Three loader threads, LIFO order so the most recently requested images load first, and
		// only one decoded size per image kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(3)
				.memoryCache(memCache)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(discCache)
				.imageDownloader(new BaseImageDownloader(this))
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().defaultDisplayImageOptions(defaultOptions).build();
		// The loader is one per JVM; a later Application (the next test) re-inits it with its own Context.
		if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(config);

		// 获取设备ID
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId throws SecurityException without the phone-state permission; deviceId is
		// then null.
		try {
			deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			deviceId = null;
		}

		// Null when nothing was saved or the stored data can't be read, because getObject returns
		// null on those failures.
		currentGarden = (Shop) PrefsUtils.getObject(prefs,
				"shequ_current_garden", null);

		this.versionCode = VersionUtils.getVersionCode(this);
		this.versionName = VersionUtils.getVersionName(this);
	}

	/**
	 * 判断程序版本是否变化
	 */
	public boolean hasVersionChanged() {
		// On first run the stored value is "", so this reports a change until saveVersion records
		// the current name.
		String preVersion = prefs.getString("shequ_current_version", "");
		return !versionName.equals(preVersion);
	}

	/***
	 * 保存版本信息
	 */
	public void saveVersion() {
		prefs.edit().putString("shequ_current_version", versionName)
				.commit();
	}

	public void requestUserInfo() {
		// Needs both a selected garden and a network; otherwise it returns without a callback.
		if (this.currentGarden == null || NetworkUtils.isNetworkAvailable(this) == false) {
			return;
		}

		GardenInfoRequest request = new GardenInfoRequest(
				currentGarden.getShopId(), PushUtil.getPushId(this), PushUtil.getChannelId(this));
		new ApiResponseHandler(request, new AppAdCallback(this));
		ApiClient.send(request);
	}

	/***
	 * 获取第一页数据
	 */
	public HomeData getFirstPageData() {
		// Loaded lazily from preferences; if nothing is stored it stays null and every call tries
		// again.
		if (this.firstPageData == null) {
			firstPageData = (HomeData) PrefsUtils.getObject(prefs,
					"shequ_first_page_data", null);
		}
		return firstPageData;
	}
}
