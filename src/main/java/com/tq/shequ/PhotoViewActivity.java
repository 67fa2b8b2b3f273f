/*
 * Shows a swipeable full-screen gallery of Image items and lets the user save the visible one to
 * the system gallery. start packs the list and a selected path into the intent; onCreate reads
 * them back, or reads the saved state after recreation, and turns the path into a starting index.
 * onStart clamps that index, writes a "position of total" title and moves the pager there, and
 * onPause stores the current page so the next onStart returns to it. A long press opens a save
 * menu whose clicks come back through onClick to saveImage.
 */
package com.tq.shequ;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tq.utils.Md5Utils;
import com.tq.shequ.model.Image;
import com.tq.shequ.util.BitmapSaver;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.SaveMenuDialog;

import java.util.ArrayList;

public class PhotoViewActivity extends Activity implements OnClickListener,
		OnLongClickListener {

	TextView titleView;

	ArrayList pictures;

	private ViewPager viewPager;

	private int currentIndex;

	private SaveMenuDialog actionMenu;

	private void initActionBar() {
		View rightMenu = this.findViewById(R.id.action_right);
		rightMenu.setVisibility(View.INVISIBLE);

		View backBtn = this.findViewById(R.id.action_back);
		backBtn.setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.action_title);
	}

	/**
	 * 启动查看大图
	 */
	public static void start(Activity activity, ArrayList listPicture,
			String path) {
		// Returns without any feedback when there is no activity or the list is empty.
		if (activity == null || CollectionUtil.isEmpty(listPicture)) {
			return;
		}
		Intent intent = new Intent(activity, PhotoViewActivity.class);
		intent.putExtra("pictures", listPicture);
		intent.putExtra("current_pictures", path);
		activity.startActivity(intent);
	}

	private void saveImage() {
		// Finds the visible page's ImageView by a tag equal to that Image's path, so it relies on
		// the page views carrying the path as their tag.
		ImageView imageView = (ImageView) viewPager.findViewWithTag(((Image) pictures.get(viewPager
				.getCurrentItem())).getPath());
		BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
		// The file name is the MD5 hex of the resolved URL, so a given picture always maps to the
		// same name; BitmapSaver's result picks one of three toasts.
		String imageName = Md5Utils
				.md5(UrlUtils.resolveUrl((String) imageView.getTag()));
		int flag = BitmapSaver.saveBitmapToGallery(
				this.getContentResolver(), imageName, drawable.getBitmap());
		if (flag == BitmapSaver.SAVE_SUCCESS) {
			Toast.makeText(this, R.string.photo_save_success, Toast.LENGTH_SHORT)
					.show();
		} else if (flag == BitmapSaver.SAVE_EXISTS) {
			Toast.makeText(this, R.string.photo_save_file_exists,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.photo_save_failed, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.save:
			saveImage();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_view);
		initActionBar();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		String path = null;
		// A null bundle means a fresh launch from start; otherwise the values come from
		// onSaveInstanceState, where current_pictures holds the path of the page shown at that
		// time.
		if (savedInstanceState == null) {
			pictures = (ArrayList) getIntent().getSerializableExtra("pictures");
			path = getIntent().getStringExtra("current_pictures");
		} else {
			pictures = (ArrayList) savedInstanceState
					.getSerializable("pictures");
			path = savedInstanceState.getString("current_pictures");
		}

		viewPager.setAdapter(new PhotoPagerAdapter(this));
		// An empty list is fatal; start already refuses to launch with one.
		if (CollectionUtil.isEmpty(pictures)) {
			throw new RuntimeException("picture set is empty!");
		}
		currentIndex = 0;
		if (!TextUtils.isEmpty(path)) {
			// The loop does not stop at the first match, so with duplicate paths the last one
			// wins: for paths a, b, a and path a the index becomes 2. With no match, or no path,
			// it stays 0.
			for (int i = 0, size = pictures.size(); i < size; i++) {
				if (((Image) pictures.get(i)).getPath().equals(path)) {
					currentIndex = i;
				}
			}
		}
		viewPager.setOnPageChangeListener(new PhotoPageChangeListener(this));
	}

	@Override
	public boolean onLongClick(View v) {
		if (actionMenu == null) {
			actionMenu = new SaveMenuDialog(this, this);
		}
		actionMenu.show();
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onPause() {
		super
				.onPause();
		// Stores the shown page so that onStart, after the activity returns, restores the same
		// position.
		currentIndex = viewPager.getCurrentItem();
		PageTracker.onPageEnd("PhotoViewActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super

				.onResume();
		PageTracker.onPageStart("PhotoViewActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super
				.onSaveInstanceState
				(outState);
		outState.putSerializable("pictures", pictures);
		// Saves the current path, not the index, so onCreate finds the position again by matching
		// paths.
		outState.putString("current_pictures", ((Image) pictures.get(viewPager
				.getCurrentItem())).getPath());
	}

	@Override
	protected void onStart() {
		super
				.onStart();
		// Keeps the index inside the list: with 3 pictures, 5 becomes 2 and -1 becomes 0. The
		// title gets the 1-based position and the total, here 3 and 3.
		if (currentIndex < 0) {
			currentIndex = 0;
		} else if (currentIndex >= pictures.size()) {
			currentIndex = pictures.size() - 1;
		}
		titleView.setText(String.format(getString(R.string.format_picture_hint),
				currentIndex + 1, pictures.size()));
		viewPager.setCurrentItem(currentIndex);
	}

}
