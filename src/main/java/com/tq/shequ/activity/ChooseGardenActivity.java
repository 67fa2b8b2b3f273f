/*
 * Lets the user pick a residential garden in two steps: a city list, then the gardens of the
 * chosen city, each loaded from cache or fetched over the network. Cities come from ItemCache or a
 * CityListRequest; a city's gardens come from its own item list or a GardenListRequest, and are
 * copied into the gardens field by filterGardens before the adapter is refreshed. The extra_type
 * value decides the outcome: type 2 drops gardens already linked and returns the picked one as an
 * activity result, and type 1 makes it the app's current garden and opens the main screen. The
 * show* methods switch between the loading, content, error, city and garden views.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.ItemCache;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.CityListRequest;
import com.tq.shequ.api.GardenListRequest;
import com.tq.shequ.model.Section;
import com.tq.shequ.model.Shop;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

/**
 * Row views carry their list index under the R.id.position tag, and onClick uses that index to
 * look up entries in cities and gardens.
 */
public class ChooseGardenActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Holds the extra_type value: 1 or 2, defaulting to 2 when the extra is missing.
     */
    private int type;

    private TextView titleText;

    View backButton;
    private TextView headerText;

    private View contentLayout;
    private View errorLayout;
    private TextView errorText;
    private View loadingLayout;
    private ListView cityListView;
    private ListView gardenListView;

    /**
     * Taken from ItemCache in onCreate; can be null or empty, in which case loadCities fetches it.
     */
    ArrayList<Section> cities;
    /**
     * Rebuilt in place by filterGardens, so the same list object stays in use after the first
     * call.
     */
    ArrayList<Shop> gardens;

    /**
     * Set to the name of the city whose gardens are on screen; the name also serves as the key of
     * the garden request.
     */
    String cityId;

    CityAdapter cityAdapter;
    GardenAdapter gardenAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.action_back:
                showCityList();
                break;
            case R.id.city_name:
                int index = (Integer) v.getTag(R.id.position);
                Section city = cities.get(index);
                // The garden list is shown before loading starts, because showGardenList hides the
                // loading layout; in the other order a network load would have its spinner hidden
                // at once.
                showGardenList(city);
                loadGardens(city);
                break;
            case R.id.garden_item:
                index = (Integer) v.getTag(R.id.position);
                Shop garden = gardens.get(index);

                // Type 2 callers started this screen for a result and get the garden id, name and
                // address back in the result intent.
                if (type == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_garden_id", garden.getShopId());
                    intent.putExtra("extra_garden_name", garden.getName());
                    intent.putExtra("extra_garden_address", garden.getAddr());
                    setResult(RESULT_OK, intent);
                } else if (type == 1) {
                    Intent intent = new Intent(this, ShequMainActivity.class);
                    intent.putExtra("target", "tab_main");
                    ShequApplication.getInstance().setCurrentGarden(garden);
                    startActivity(intent);
                }

                // Every garden pick closes the screen; with any type other than 1 or 2 no result
                // is set, so the caller sees RESULT_CANCELED.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_garden);

        titleText = (TextView) findViewById(R.id.action_title);
        backButton = findViewById(R.id.action_back);
        headerText = (TextView) findViewById(R.id.header);
        backButton.setOnClickListener(this);
        findViewById(R.id.action_menu).setVisibility(View.GONE);
        View cancelButton = findViewById(R.id.action_cancel);
        cancelButton.setOnClickListener(this);
        // With no current garden the user must choose one, so cancel is hidden; INVISIBLE keeps
        // its space in the action bar.
        if (ShequApplication.getInstance().getCurrentGarden() == null) {
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }

        Intent intent = getIntent();
        // A missing extra means type 2, the return-a-result mode.
        type = intent.getIntExtra("extra_type", 2);

        contentLayout = findViewById(R.id.content_layout);
        errorLayout = findViewById(R.id.error_layout);
        errorText = (TextView) findViewById(R.id.error_text);

        cityListView = (ListView) findViewById(R.id.list_citys);
        gardenListView = (ListView) findViewById(R.id.list_gardens);

        cityAdapter = new CityAdapter(this);
        gardenAdapter = new GardenAdapter(this);

        cityListView.setAdapter(cityAdapter);
        gardenListView.setAdapter(gardenAdapter);

        loadingLayout = findViewById(R.id.loading_layout);

        // The city list is the starting state even before cities arrive, so loadCities can replace
        // it with the loading or error view.
        showCityList();

        cities = ItemCache.getEntries();
        cityAdapter.notifyDataSetChanged();
        // Only a null or empty cache triggers a network load; cached cities are shown straight
        // away.
        if (CollectionUtil.isEmpty(cities)) {
            loadCities();
        }
    }

    private void loadCities() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            CityListRequest request = new CityListRequest();
            // The handler is not stored; it is built with the request and callback before the
            // send, so the response has a callback in place.
            new ApiResponseHandler(request, new ChooseCityCallback(this));
            showLoading();
            ApiClient.send(request);
        } else {
            showErrorResource(R.string.errcode_network_unavailable);
        }
    }

    /**
     * Gardens already held by the Section are reused without a request; otherwise a request is
     * made by city name and GardenListCallback receives the result for that city.
     */
    private void loadGardens(Section city) {
        ArrayList gardens = city.getItems();
        if (!CollectionUtil.isEmpty(gardens)) {
            filterGardens(gardens);
            gardenAdapter.notifyDataSetChanged();
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                GardenListRequest request = new GardenListRequest(city.getName(), null);
                new ApiResponseHandler(request, new GardenListCallback(this, city));
                showLoading();
                ApiClient.send(request);
            } else {
                showErrorResource(R.string.errcode_network_unavailable);
            }
        }
    }

    /**
     * Rebuilds gardens from list. In type 2, shops that UserSession already has a house value for
     * are skipped: for A, B, C with only B known, gardens becomes A, C. Other types copy the whole
     * list.
     */
    void filterGardens(ArrayList list) {
        if (gardens == null) {
            gardens = new ArrayList();
        }
        gardens.clear();

        // when linking a garden, skip the ones already linked
        if (type == 2) {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                Shop shop = (Shop) list.get(i);
                if (UserSession.getHouseValueById(shop.getShopId()) == null) {
                    gardens.add(shop);
                }
            }
        } else {
            gardens.addAll(list);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Besides switching views, this makes the back button visible so the user can return to the
     * city list, and records the city name in cityId.
     */
    void showGardenList(Section city) {
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.GONE);

        cityListView.setVisibility(View.GONE);
        gardenListView.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.VISIBLE);
        titleText.setText(city.getDescription());
        headerText.setText(R.string.header_open_garden);
        cityId = city.getName();
    }

    /**
     * The back button is only hidden with INVISIBLE, so the title keeps its place when switching
     * lists.
     */
    final void showCityList() {
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.GONE);

        cityListView.setVisibility(View.VISIBLE);
        gardenListView.setVisibility(View.GONE);

        backButton.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.choose_city);
        headerText.setText(R.string.header_open_city);
    }

    /**
     * Hides both the loading and the content layout so only the message shows.
     */
    void showErrorText(String message) {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    private void showErrorResource(int id) {
        String message = getString(id);
        showErrorText(message);
    }

    /**
     * Type 1 opens the screen without a result because the garden pick moves straight to the main
     * screen; any other type is started for requestCode so the pick can be returned.
     */
    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, ChooseGardenActivity.class);
        intent.putExtra("extra_type", type);
        if (type == 1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("ChooseGardenActivity");
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("ChooseGardenActivity");
        PageTracker.onResume(this);
    }
}
