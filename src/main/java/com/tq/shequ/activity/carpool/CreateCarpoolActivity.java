/*
 * Collects a carpool offer (start point, destination, start time, phone, remark and rider or
 * driver role) and posts it as an AddCarpoolTopicRequest whose reply goes to
 * CreateCarpoolCallback. Each endpoint is chosen in SearchPoiActivity, which returns a
 * LocationInfo under the "poi" extra, and pickMode decides which endpoint that result fills. The
 * start time comes from a DateTimePickerDialog and is kept in startCalendar, which is also saved
 * and restored across instance state. Submitting requires a login, a network connection, all four
 * text fields filled and no request already in flight.
 */
package com.tq.shequ.activity.carpool;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddCarpoolTopicRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.model.LocationInfo;
import com.tq.shequ.PageTracker;
import com.tq.shequ.UserSession;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.view.DateTimePickerDialog;
import com.tq.utils.NetworkUtils;

import java.util.Calendar;

/**
 * 创建拼车话题界面
 */
public class CreateCarpoolActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {
	
	private static final int REQUEST_CODE = 0;
	
	private TextView startPointView;
	private TextView destView;
	private TextView startTimeView;
	private EditText phoneEdit;
	private EditText remarkEdit;
	private RadioGroup roleGroup;

	/**
	 * 0 means the next picked location is the start point; any other value (1 here) means the
	 * destination. It is set just before SearchPoiActivity is launched and read when the result
	 * arrives.
	 */
	private int pickMode = 0;

	/**
	 * Null until a valid time is picked or restored; it is the source of the formatted start time
	 * that is sent, not the text in startTimeView.
	 */
	private Calendar startCalendar;
	
	private DateTimePickerDialog timePicker;
	private LocationInfo startPoi;
	private LocationInfo destPoi;
	
	/**
	 * Guards against sending a second request while one is in flight; it is set to true just
	 * before the request is sent.
	 */
	boolean submitting;

	/**
	 * startPoi, destPoi and startCalendar are dereferenced without null checks, so this path
	 * relies on the non-empty checks on the views that onPoiPicked and the time dialog fill
	 * alongside those fields.
	 */
	private void submitCarpool() {
		String from = startPointView.getText().toString().trim();
		String dest = destView.getText().toString().trim();
		String startTime = startTimeView.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		
		if (!NetworkUtils.isAvailable(this)) {
			showToast(R.string.errcode_network_unavailable);
		} else if (TextUtils.isEmpty(from) || TextUtils.isEmpty(dest) || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(phone)) {
			showToast(R.string.carpool_complete_msg);
		} else if (submitting) {
			showToast(R.string.carpool_create_loading);
		} else {
			String remark = remarkEdit.getText().toString().trim();
			// The server role code is 2 when the driver button is checked and 1 otherwise,
			// including when no button is checked.
			int role = roleGroup.getCheckedRadioButtonId() == R.id.carpool_driver ? 2 : 1;
			AddCarpoolTopicRequest request = new AddCarpoolTopicRequest(
					UserSession.getSid(), ShequApplication.getInstance().getGardenId(), from,
					startPoi.getLongitude(), startPoi.getLatitude(), dest, destPoi.getLongitude(),
					destPoi.getLatitude(), phone, remark, role, DateFormatUtil.formatCompactDateTime(startCalendar.getTimeInMillis()));
			// The handler is bound to the request before ApiClient.send so the reply reaches
			// CreateCarpoolCallback.
			new ApiResponseHandler(request, new CreateCarpoolCallback(this));
			submitting = true;
			showLoadingResource(R.string.carpool_create_loading);
			ApiClient.send(request);
		}
	}

	/**
	 * Routes one picked location into the start or destination field according to pickMode,
	 * showing its address in the matching view.
	 */
	public void onPoiPicked(LocationInfo location) {
		if (pickMode == 0) {
			startPoi = location;
			startPointView.setText(startPoi.getAddress());
		} else {
			destPoi = location;
			destView.setText(destPoi.getAddress());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only resultCode is checked, so any canceled pick leaves both endpoints unchanged.
		switch (resultCode) {
		case RESULT_OK:
			LocationInfo poi = (LocationInfo) intent.getExtras().getSerializable("poi");
			onPoiPicked(poi);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Builds a fresh Calendar from the picker's fields and rejects it if it is already past,
		// e.g. a time one minute before now shows the start time error and keeps the old value.
		Calendar calendar = Calendar.getInstance();
		timePicker.applyToCalendar(calendar);
		
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			showToast(R.string.carpool_start_time_error);
		} else {
			// startCalendar is created on first use and then updated in place.
			if (startCalendar == null) {
				startCalendar = Calendar.getInstance();
			}
			startCalendar.setTimeInMillis(calendar.getTimeInMillis());
			startTimeView.setText(DateFormatUtil.formatDateTime(startCalendar.getTimeInMillis()));
		}
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden before every click is handled, including back.
		hideKeyboard(null);
		switch (view.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.action_right:
			// Publishing without a session opens the login screen instead; the form stays as
			// filled.
			if (UserSession.isLoggedIn()) {
				submitCarpool();
			} else {
				startActivity(new Intent(this, Login.class));
			}
			break;
		case R.id.carpool_starting_point:
			pickMode = 0;
			// The opposite endpoint is handed to SearchPoiActivity through the application. There
			// it is compared via getUserLocation() so the same place cannot be chosen for both ends.
			ShequApplication.getInstance().setUserLocation(destPoi);
			startActivityForResult(new Intent(this, SearchPoiActivity.class), REQUEST_CODE);
			break;
		case R.id.carpool_destination:
			pickMode = 1;
			ShequApplication.getInstance().setUserLocation(startPoi);
			startActivityForResult(new Intent(this, SearchPoiActivity.class), REQUEST_CODE);
			break;
		case R.id.carpool_start_time:
			// The picker is built once; its calendar is seeded only here from startCalendar or the
			// current time, and later opens keep the dialog's own state.
			if (timePicker == null) {
				timePicker = DateTimePickerDialog.create(this, this);
				if (startCalendar != null) {
					timePicker.setCalendar(startCalendar);
				} else {
					timePicker.setCalendar(Calendar.getInstance());
				}
			}
			timePicker.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_carpool);
		((TextView)findViewById(R.id.action_title)).setText(R.string.tab_carpool);
		
		Button publish = (Button) findViewById(R.id.action_right);
		publish.setText(R.string.carpool_create);
		
		startPointView = (TextView) findViewById(R.id.carpool_starting_point);
		destView = (TextView) findViewById(R.id.carpool_destination);
		startPointView.setOnClickListener(this);
		destView.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.carpool_phone);
		remarkEdit = (EditText) findViewById(R.id.carpool_remark);
		startTimeView = (TextView) findViewById(R.id.carpool_start_time);
		
		roleGroup = (RadioGroup) findViewById(R.id.radio_group);
		
		findViewById(R.id.action_back).setOnClickListener(this);
		publish.setVisibility(View.VISIBLE);
		publish.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		
		findViewById(R.id.layout_panels1).setOnClickListener(this);
		
		// Restores the start time saved under "start_time" as milliseconds and redraws its text.
		if (savedInstanceState != null && savedInstanceState.containsKey("start_time")) {
			startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(savedInstanceState.getLong("start_time"));
			startTimeView.setText(DateFormatUtil.formatDateTime(startCalendar.getTimeInMillis()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume.
		PageTracker.onPageEnd("CreateCarpoolActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("CreateCarpoolActivity");
		PageTracker.onResume(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key is written only when a time was chosen, which is why onCreate checks containsKey
		// before reading it.
		if (startCalendar != null) {
			outState.putLong("start_time", startCalendar.getTimeInMillis());
		}
	}
}
