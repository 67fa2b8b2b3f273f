/*
 * Shows one express parcel as a QR code of its password, with its address, its number and a status
 * badge. The parcel comes from saved state, or else from a copy found in UserSession's cached
 * parcel list by the id passed through launch. Only when neither yields a parcel is an
 * ExpressInfoRequest sent through ApiClient with an OpenExpressCallback. requested stops a second
 * request once one has been sent, and onSaveInstanceState stores the id and any parcel so a
 * recreated screen can redraw without the network.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ExpressInfoRequest;
import com.tq.shequ.model.ExpressParcel;
import com.tq.shequ.qrcode.encode.QrCodeUtils;

import java.util.List;

public class OpenExpressActivity extends StatusActivity {

	private ImageView qrImageView;

	private int qrSize;

	ExpressParcel express;

	String expressId;

	private TextView addressView;

	private TextView qrCodeTextView;

	private ImageView qrStatusImageView;

	boolean requested;

	/**
	 * The id travels under extra_express_id, the same key that loadExpress reads and
	 * onSaveInstanceState writes.
	 */
	public static void launch(Activity activity, String expressId) {
		Intent intent = new Intent(activity, OpenExpressActivity.class);
		intent.putExtra("extra_express_id", expressId);
		activity.startActivity(intent);
	}

	private void loadExpress(Intent intent, Bundle savedInstanceState) {
		Bundle extras = intent == null ? null : intent.getExtras();
		// Saved state takes precedence over the intent; if no parcel was saved, express is null
		// and onCreate requests it again.
		if (savedInstanceState != null) {
			expressId = savedInstanceState.getString("extra_express_id");
			express = (ExpressParcel) savedInstanceState
					.getSerializable("extra_express");
			requested = false;
		} else if (extras != null && extras.containsKey("extra_express_id")) {
			String tmpId = extras.getString("extra_express_id");
			// tmpId must be non-null. A copy of the matching cached parcel is kept; with no match,
			// express stays null and the server is asked.
			if (!tmpId.equals(expressId)) {
				expressId = tmpId;
				requested = false;
				express = null;

				List<ExpressParcel> parcels = (List<ExpressParcel>) UserSession.getMyExpressData().getItems();
				for (int i = 0, count = parcels.size(); i < count; i++) {
					if (parcels.get(i).getParcelId().equals(expressId)) {
						this.express = parcels.get(i).copy();
						break;
					}
				}
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_open_express);
		setTitle(R.string.express);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int imgPadding = getResources().getDimensionPixelSize(
				R.dimen.image_padding);
		int qrPadding = getResources().getDimensionPixelSize(R.dimen.qr_spacing);
		// QR side in pixels is the screen width minus two image paddings, two default spacings and
		// two QR spacings; for example, 1080 - 2*20 - 2*16 - 2*10 = 988.
		qrSize = width
				- imgPadding
				* 2
				- getResources()
						.getDimensionPixelSize(R.dimen.default_spacing) * 2
				- qrPadding * 2;

		loadExpress(getIntent(), savedInstanceState);

		addressView = (TextView) findViewById(R.id.address);
		qrCodeTextView = (TextView) findViewById(R.id.qr_code_text);
		qrStatusImageView = (ImageView) findViewById(R.id.qr_code_status);
		qrImageView = (ImageView) findViewById(R.id.qr_code_image);

		RelativeLayout qrLayout = (RelativeLayout) findViewById(R.id.qr_content);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) qrLayout.getLayoutParams();
		// The QR container is a square with a side of the width minus two image paddings, 1040 in
		// the same example, which leaves room around the 988-pixel code.
		lp.width = width - imgPadding * 2;
		lp.height = width - imgPadding * 2;
		qrLayout.setLayoutParams(lp);

		if (express != null || requested) {
			showExpress();
		} else {
			requestExpress();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("OpenExpressActivity");
		PageTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("OpenExpressActivity");
		PageTracker.onPause(this);
	}

	final void showExpress() {
		Bitmap qrBitmap = QrCodeUtils.createQrBitmap(this,
				express.getPassword(), qrSize, null);

		qrImageView.setImageBitmap(qrBitmap);
		addressView.setText(express.getAddress());
		qrCodeTextView.setText(R.string.express_header_no);
		qrCodeTextView.append(express.getExpressNo());
		// Status 0 or 2 hides the badge and status 1 shows the finished icon; any other value
		// leaves the badge as it was.
		switch (express.getStatus()) {
		case 0:
		case 2:
			qrStatusImageView.setVisibility(View.INVISIBLE);
			qrStatusImageView.setImageResource(R.drawable.icon_express_init);
			break;
		case 1:
			qrStatusImageView.setVisibility(View.VISIBLE);
			qrStatusImageView.setImageResource(R.drawable.icon_express_finish);
			break;
		}

		hideAllLayouts();
	}

	private void requestExpress() {
		// Offline leaves requested false, so a later call can still send; once a request is sent,
		// further calls do nothing.
		if (!requested) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				String idString = expressId;
				ExpressInfoRequest request = new ExpressInfoRequest(
						UserSession.getSid(), idString);
				new ApiResponseHandler(request,
						new OpenExpressCallback(this, idString));

				requested = true;
				showLoadingLayout();
				ApiClient.send(request);
			} else {
				showErrorResource(R.string.errcode_network_unavailable);
			}
		}

	}

	protected boolean hasStatusLayout() {
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("extra_express_id", expressId);

		// An absent parcel is not written, so on restore getSerializable returns null and onCreate
		// requests the parcel.
		if (express != null) {
			outState.putSerializable("extra_express", express);
		}

	}

}
