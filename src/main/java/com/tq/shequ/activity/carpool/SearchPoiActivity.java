/*
 * Lets the user pick one location and hands it back to the caller as a LocationInfo under the
 * "poi" extra with RESULT_OK. With an empty search box it shows up to ten recent picks kept in
 * preferences under "shequ_poi_list" plus an entry to BDMapActivity; otherwise it asks the Baidu
 * suggestion search for the typed text. A city POI search for selectedPoi is answered in
 * onGetPoiResult, which returns a single first-page hit directly, lists several hits in a paged
 * dialog, or lists suggested cities when the keyword is ambiguous. The chosen place is moved to or
 * added as the newest history entry before returning. The suggestion, geocode and POI search
 * objects are created in onCreate and destroyed in onDestroy.
 */
package com.tq.shequ.activity.carpool;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.tq.shequ.R;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.model.LocationInfo;
import com.tq.shequ.util.CollectionUtil;
import com.tq.ui.widget.refreshable.OnLastItemVisibleListener;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshableListView;
import com.tq.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 搜索位置界面
 */
public class SearchPoiActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener, 
OnLastItemVisibleListener {
	
	private LinearLayout mapEntry;
	private ListView poiListView;
	private View headlineView;
	/**
	 * Inflated once and reused, so removeFooterView and addFooterView always act on the same view.
	 */
	private View clearHistoryView = null;
	EditText searchEdit;
	
	private SuggestionAdapter poiAdapter;
	/**
	 * Stored oldest first; refreshHistoryView reverses only this in-memory copy for display,
	 * newest first.
	 */
	ArrayList<LocationInfo> history;
	
	GeoCoder geoCoder = null;
	PoiSearch poiSearch = null;
	ArrayList<LocationInfo> searchResults = null;
	LocationInfo selectedPoi;
	Dialog dialog = null;
	private RefreshableListView cityRefresh;
	private ListView cityListView;
	private SearchPoiAdapter dialogAdapter;
	private TextView dialogTitle;
	private View loadMoreView = null;
	
	/**
	 * Zero-based page of the current city POI search; page 0 resets the collected results in
	 * onGetPoiResult.
	 */
	int pageNum = 0;

	private View cityDialogView;
	
	/**
	 * Cleared once a later page fails, which hides the load-more footer and stops further page
	 * requests.
	 */
	private boolean hasMorePages = true;
	private SuggestionSearch suggestSearch;
		
	OnGetSuggestionResultListener suggestListener = new PoiSuggestionListener(this);

	private TextWatcher textWatcher = new PoiSearchTextWatcher(this);
	
	private View clearHistoryFooter() {
		if (clearHistoryView == null) {
			clearHistoryView = LayoutInflater.from(this).inflate(R.layout.clear_history, null);
			clearHistoryView.setOnClickListener(this);
		}
		return clearHistoryView;
	}
	
	/**
	 * Built once and reused so the dialog list can remove and re-add the same footer without
	 * duplicates.
	 */
	private View loadMoreFooter() {
		if (loadMoreView == null) {
			loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(this);
		}
		return loadMoreView;
	}
	
	/**
	 * Searches selectedPoi's city for its address text at the current pageNum; selectedPoi and
	 * poiSearch must already be set.
	 */
	final void searchCityPoi() {
		poiSearch.searchInCity(new PoiCitySearchOption()
				.city(selectedPoi.getCity()).keyword(selectedPoi.getAddress()).pageNum(pageNum));
	}

	public ArrayList loadHistory() {
		return (ArrayList) PrefsUtils.getObject(ShequApplication.getInstance().getPrefs(), "shequ_poi_list", null);
	}

	/**
	 * The dialog, its list and adapter are built on the first call and reused; later calls only
	 * switch the title, the footer and the adapter mode. Example: if selectedPoi.getNum() is 25
	 * and 10 results are loaded with more pages allowed, the load-more footer is shown.
	 */
	public void showPoiDialog(SearchMode mode) {
		if (dialog == null) {
			cityDialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_city_list, null);
			cityRefresh = (RefreshableListView) cityDialogView.findViewById(R.id.pull_refresh_list);
			cityListView = cityRefresh.getRefreshableView();
			cityRefresh.setOnLastItemVisibleListener(this);
			cityRefresh.setMode(RefreshMode.DISABLED);
			dialogTitle = (TextView) cityDialogView.findViewById(R.id.dialog_title);
			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialogAdapter = new SearchPoiAdapter(this, mode);
			cityListView.setAdapter(dialogAdapter);
		}
		
		if (mode == SearchMode.CITY) {
			dialogTitle.setText(getString(R.string.carpool_city_list_title));
		} else {
			dialogTitle.setText(getString(R.string.carpool_poi_list_title));
		}

		// Removing first keeps the footer from being attached twice when the dialog is reopened.
		cityListView.removeFooterView(loadMoreFooter());
		if (searchResults.size() < selectedPoi.getNum() && hasMorePages) {
			cityListView.addFooterView(loadMoreFooter());
		}
		dialogAdapter.setMode(mode);
		dialogAdapter.notifyDataSetChanged();
		// The content view is set on each show so the same dialog always holds the city list
		// layout.
		dialog.setContentView(cityDialogView);
		dialog.show();
	}
	
	public void saveHistory(ArrayList history) {
		PrefsUtils.putObject(ShequApplication.getInstance().getPrefs(), "shequ_poi_list", history);
	}

	/**
	 * A match is removed and re-appended so it becomes the newest entry, then saved. The loop
	 * returns right after changing the list, so the iteration never continues over the modified
	 * list.
	 */
	public boolean moveToHistoryTop(LocationInfo poi) {
		history = loadHistory();
		if (history != null) {
			for (LocationInfo loc : history) {
				if (loc.equals(poi)) {
					history.remove(loc);
					history.add(loc);
					saveHistory(history);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onLastItemVisible() {
		// Same condition as the dialog footer: the page counter advances only when fewer results
		// are held than selectedPoi.getNum() and no later page has failed.
		if (searchResults.size() < selectedPoi.getNum() && hasMorePages) {
			pageNum++;
			searchCityPoi();
		}
	}
	
	public void addToHistory(LocationInfo poi) {
		// Appends the new entry as newest. When exactly ten are stored the oldest is dropped
		// first, e.g. entries A to J plus K become B to K.
		history = loadHistory();
		if (history != null) {
			// 最多保留10条历史记录
			if (history.size() == 10) {
				history.remove(0);
			}
		} else {
			history = new ArrayList<LocationInfo>();
		}
		history.add(poi);
		PrefsUtils.putObject(ShequApplication.getInstance().getPrefs(), "shequ_poi_list", history);
	}
	
	public void refreshHistoryView() {
		// With an empty box the history and map entry are shown, and the clear-history footer only
		// when history exists; otherwise both are hidden and the list is left for suggestions.
		if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
			// The footer is always removed before possibly adding it, so repeated refreshes never
			// stack two.
			poiListView.removeFooterView(clearHistoryFooter());
			mapEntry.setVisibility(View.VISIBLE);
			// 加载历史记录
			history = loadHistory();
			if (!CollectionUtil.isEmpty(history)) {
				// Reverses the loaded copy so the newest pick is listed first; the stored order is
				// not changed.
				Collections.reverse(history);
				headlineView.setVisibility(View.VISIBLE);
				poiListView.addFooterView(clearHistoryFooter());
			} else {
				history = new ArrayList<LocationInfo>();
				headlineView.setVisibility(View.GONE);
			}
		} else {
			headlineView.setVisibility(View.VISIBLE);
			mapEntry.setVisibility(View.GONE);
			poiListView.removeFooterView(clearHistoryFooter());
		}
		poiAdapter.notifyDataSetChanged();
		// Setting the adapter again after changing footers makes the footer change take effect on
		// older ListView versions.
		poiListView.setAdapter(poiAdapter);
	}
	
	public void returnSelectedPoi(LocationInfo selectedPoi) {
		Bundle data = new Bundle();
		data.putSerializable("poi", selectedPoi);
		// The "poi" key must match the one CreateCarpoolActivity reads in onActivityResult.
		setResult(RESULT_OK, new Intent(this, CreateCarpoolActivity.class).putExtras(data));
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		case RESULT_OK:
			LocationInfo poi = (LocationInfo) intent.getExtras().getSerializable("poi");
			// A place picked on the map is promoted if already in history, otherwise appended, and
			// then returned at once.
			if (!moveToHistoryTop(poi)) {
				addToHistory(poi);
			}
			returnSelectedPoi(poi);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before handling any click, including the map entry and history
		// clear.
		hideKeyboard(searchEdit);
		switch (v.getId()) {
		case R.id.car_to_map:
			startActivityForResult(new Intent(this, BDMapActivity.class), 0);
			break;
		case R.id.clear_his:
			// Clearing stores an empty list rather than removing the key, so loadHistory then
			// returns an empty list.
			saveHistory(new ArrayList());
			refreshHistoryView();
			break;
		case R.id.action_back:
			finish();
			break;
		case R.id.search_cancel:
			searchEdit.setText("");
			break;
		case R.id.search_btn:
			// The suggestion reply arrives through suggestListener.
			showLoadingResource(0);
			suggestSearch.requestSuggestion((new SuggestionSearchOption()).keyword(searchEdit.getText().toString().trim()).city("全国"));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_poi);
		((TextView)findViewById(R.id.action_title)).setText(R.string.search);
		
		mapEntry = (LinearLayout) findViewById(R.id.car_to_map);
		mapEntry.setOnClickListener(this);

		poiListView = (ListView) findViewById(R.id.list_poi);
		headlineView = findViewById(R.id.listview_headline);
		findViewById(R.id.action_back).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.search_cancel).setOnClickListener(this);
		
		searchEdit = (EditText) findViewById(R.id.search_content);
		searchEdit.addTextChangedListener(textWatcher);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setOnEditorActionListener(this);
		
		poiAdapter = new SuggestionAdapter(this);
		poiListView.setAdapter(poiAdapter);
		refreshHistoryView();

		suggestSearch = SuggestionSearch.newInstance();
		suggestSearch.setOnGetSuggestionResultListener(suggestListener);
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Blank input sends no request; every editor action is still consumed.
		if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
			showLoadingResource(0);
			suggestSearch.requestSuggestion((new SuggestionSearchOption()).keyword(searchEdit.getText().toString().trim()).city("全国"));
		}
		return true;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		hideLoading();
		// On a null or failed result the loading indicator is hidden and the screen stays open.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		// The geocoded coordinates are written into selectedPoi before it is saved to history and
		// returned.
		selectedPoi.setLocation(result.getLocation());
		addToHistory(selectedPoi);
		StringBuffer sb = new StringBuffer();
		sb.append("经度：" + selectedPoi.getLongitude() + "\n");
		sb.append("纬度：" + selectedPoi.getLatitude() + "\n");
		sb.append(" arg0.getAddress()：" + result.getAddress() + "\n");
		sb.append("mPoi.getKey()：" + selectedPoi.getAddress() + "\n");
		returnSelectedPoi(selectedPoi);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		hideLoading();
		if (result == null) {
			this.showToastText(getString(R.string.carpool_get_location_failed));
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// The first page starts a fresh list and re-enables paging; later pages append to the
			// existing list.
			if (pageNum == 0) {
				searchResults = new ArrayList<LocationInfo>();
				hasMorePages = true;
			}
			// Only a first page with exactly one hit skips the list; e.g. three hits on page 0, or
			// any hits on page 1, go into the POI dialog.
			if (result.getAllPoi().size() != 1 || pageNum > 0) {
				for (PoiInfo poi : result.getAllPoi()) {
					searchResults.add(new LocationInfo(poi));
				}
				
				showPoiDialog(SearchMode.POI);
			} else {
				selectedPoi = new LocationInfo(result.getAllPoi().get(0));
				// getUserLocation() holds the other endpoint set by CreateCarpoolActivity. Picking the
				// same place shows a toast instead of returning it.
				if (selectedPoi.equals(ShequApplication.getInstance().getUserLocation())) {
					if (dialog != null) dialog.dismiss();
					showToast(R.string.carpool_same_address);
				} else {
					if (!moveToHistoryTop(selectedPoi)) {
						addToHistory(selectedPoi);
					}
					returnSelectedPoi(selectedPoi);
				}
			}
		} else {
			// An ambiguous keyword replaces the results with the suggested cities and shows them
			// in city mode.
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				searchResults = new ArrayList<LocationInfo>();
				for (CityInfo cityInfo : result.getSuggestCityList()) {
					searchResults.add(new LocationInfo(cityInfo));
				}
				showPoiDialog(SearchMode.CITY);
			} else if (pageNum == 0) {
				// A failed first page has collected nothing to show.
				showToastText(getString(R.string.carpool_get_location_failed));
			} else {
				// A failed later page stops paging and reopens the dialog with the results
				// gathered so far and no load-more footer.
				hasMorePages = false;
				showPoiDialog(SearchMode.POI);
			}
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("SearchPoiActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("SearchPoiActivity");
		PageTracker.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// The three Baidu search instances are released before the activity is torn down.
		suggestSearch.destroy();
		geoCoder.destroy();
		poiSearch.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
