/*
 * Shows one picture given by a path and lets the user save it to the system gallery. start puts
 * the path in the intent; onCreate reads it from the intent or from the saved state, asks
 * ImageLoader to load the resolved URL, and hands the result to PhotoSingleLoadListener. A long
 * press opens a save menu whose clicks come back through onClick, and the save button calls
 * saveImage.
 */
package com.tq.shequ;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.utils.Md5Utils;
import com.tq.shequ.util.BitmapSaver;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.SaveMenuDialog;

public class PhotoViewSingleActivity extends Activity implements
		OnClickListener, OnLongClickListener {

	private String picturePath;// 图片路径

	ImageView photoView;// 显示图片

	private SaveMenuDialog actionMenu;

	private void saveImage() {
		// Casts whatever drawable photoView holds to BitmapDrawable, so a loaded bitmap has to be
		// in the view before saving.
		BitmapDrawable drawable = (BitmapDrawable) photoView.getDrawable();
		// Names the file exactly as PhotoViewActivity does, MD5 of the resolved URL, so the same
		// picture saved from either screen gets the same name.
		String imageName = Md5Utils.md5(UrlUtils.resolveUrl(picturePath));
		int flag = BitmapSaver.saveBitmapToGallery(this.getContentResolver(),
				imageName, drawable.getBitmap());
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

	/***
	 * 启动大图查看
	 *
	 * @param path
	 *            图片地址
	 */
	public static void start(Activity activity, String path) {
		// Silently ignores a missing activity or an empty path.
		if (activity == null || TextUtils.isEmpty(path)) {
			return;
		}
		Intent intent = new Intent(activity, PhotoViewSingleActivity.class);
		intent.putExtra("picture", path);
		activity.startActivity(intent);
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

		setContentView(R.layout.activity_photo_view_single);
		// After recreation the path comes from onSaveInstanceState instead of the intent.
		if (savedInstanceState == null) {
			picturePath = this.getIntent().getStringExtra("picture");
		} else {
			picturePath = savedInstanceState.getString("picture");
		}

		// An empty path is fatal, because there would be nothing to load.
		if (TextUtils.isEmpty(picturePath)) {
			throw new RuntimeException("picture is empty!");
		}

		photoView = (ImageView) this.findViewById(R.id.photo);
		// loadImage does not put the bitmap into a view itself; the result goes to the listener,
		// which is given this activity.
		ImageLoader.getInstance().loadImage(UrlUtils.resolveUrl(picturePath),
				new PhotoSingleLoadListener(this));
	}

	@Override
	public boolean onLongClick(View v) {
		if (actionMenu == null) {
			actionMenu = new SaveMenuDialog(this, this);
		}
		actionMenu.show();
		return false;
	}

	@Override
	public void onPause() {
		super

				.onPause();
		PageTracker.onPageEnd("PhotoViewSingleActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super
				.onResume();
		PageTracker.onPageStart("PhotoViewSingleActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super
				.onSaveInstanceState
				(outState);
		// Keeps the path so onCreate can reload the same picture after the activity is recreated.
		outState.putString("picture", picturePath);
	}
}
