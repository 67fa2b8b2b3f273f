/*
 * Shows a repair request's description and as many of its photos as the layout's image container
 * has slots for. start passes the text and an ArrayList of Image objects. restoreState reads them
 * from saved state or the intent, and onSaveInstanceState stores them back under the same keys.
 * createPopupMenu fills the preset ImageViews and tags each with its position. Tapping one opens
 * PhotoViewActivity on the full list, at that photo.
 */
package com.tq.shequ.activity.mainten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.model.Image;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;

import java.util.ArrayList;

/**
 * 维修详情界面
 * 
 */
public class MaintenDetailActivity extends BaseTitleActivity implements View.OnClickListener {
	/**
	 * images goes into the intent as a Serializable, which is how restoreState reads it back.
	 */
	public static void start(Activity from, String description, ArrayList images) {
		Intent intent = new Intent(from, MaintenDetailActivity.class);
		intent.putExtra("mainten_detail_description", description);
		intent.putExtra("mainten_detail_images", images);
		from.startActivity(intent);
	}
	
	/**
	 * 重新加载或恢复UI状态
	 * @param intent
	 * @param savedInstanceState
	 */
	private void restoreState(Intent intent, Bundle savedInstanceState) {
		Bundle args = null;
		if (intent == null) args = null;
		else args = intent.getExtras();
		if (savedInstanceState != null) {
			description = savedInstanceState.getString("mainten_detail_description");
			images = (ArrayList) savedInstanceState.getSerializable("mainten_detail_images");
		} else {
			description = args.getString("mainten_detail_description");
			images = (ArrayList) args.getSerializable("mainten_detail_images");
		}
	}
	
	/**
	 * 显示维修图片
	 */
	private void createPopupMenu() {
		// A null list and an empty list both count as no images, and either one hides the
		// container.
		int imageCount = CollectionUtil.isEmpty(images) ? 0 : images.size();
		
		if (imageCount == 0) {
			imageContainer.setVisibility(View.GONE);
		} else {
			ImageView image = null;
			imageContainer.setVisibility(View.VISIBLE);
			// Loops over the existing ImageView children, not over the list. For example, 3
			// children and 5 images show the first 3 images, while 3 children and 1 image show
			// child 0 and hide children 1 and 2.
			for (int i = 0; i < imageContainer.getChildCount(); i++) {
				image = (ImageView) imageContainer.getChildAt(i);
				if (i < imageCount) {
					// onClick reads this position tag to pick the tapped image from images.
					image.setTag(R.id.position, i);
					image.setOnClickListener(this);
					image.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(((Image)images.get(i)).getPath()), image);
				} else {
					image.setVisibility(View.GONE);
				}
			}
		}
	}

	
	private TextView descriptionView;
	private LinearLayout imageContainer;
	private String description;
	private ArrayList images;
	
	@Override
	protected boolean requiresLogin() {
		return true;
	}

	@Override
	public void onClick(View v) {
		
		// Only views given a position tag register this listener, so the tag is always an index
		// into images.
		int selectedPosition = (Integer) v.getTag(R.id.position);
		PhotoViewActivity.start(this, images, ((Image)images.get(selectedPosition)).getPath());
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainten_detail);
		setTitle(R.string.mainten_detail);
		restoreState(getIntent(), savedInstanceState);
		
		descriptionView = (TextView) findViewById(R.id.description);
		imageContainer = (LinearLayout) findViewById(R.id.container);
		descriptionView.setText(description);
		createPopupMenu();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MaintenDetailActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("MaintenDetailActivity");
		PageTracker.onResume(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("mainten_detail_description", description);
		outState.putSerializable("mainten_detail_images", images);
	}
}
