/*
 * Shows a swipeable series of guide pages, one per entry in guideImages, each pairing a background
 * image with the title image at the same index. createPageViews must fill pageViews before
 * onCreate attaches the pager adapter. Only the last page shows a start button, wired to
 * GuideClickListener. Opening the guide also unbinds push messaging and clears registered caches.
 */
package com.tq.shequ;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tq.shequ.msg.PushUtil;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	static final int[] guideImages = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3 };

	/**
	 * Read with the same index as guideImages, so it needs at least as many entries or page
	 * creation throws.
	 */
	private static final int[] guideTitleImages = { R.drawable.guide_t1,
			R.drawable.guide_t2, R.drawable.guide_t3 };

	ViewPager viewPager;

	ArrayList pageViews; // viewpager子项集合

	private ArrayList createPageViews() {
		ArrayList views = new ArrayList();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < guideImages.length; i++) {
			View view = inflater.inflate(R.layout.guide_item, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.guide_image);
			imageView.setImageResource(guideImages[i]);
			ImageView imageTitle = (ImageView) view
					.findViewById(R.id.guide_image_top);
			imageTitle.setImageResource(guideTitleImages[i]);

			// Only the final page, index 2 with three images, reveals the start button; earlier
			// pages leave it at its layout visibility.
			if (i == guideImages.length - 1) {
				Button btn = (Button) view.findViewById(R.id.guide_start_btn);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new GuideClickListener(this));
			}

			views.add(view);
		}
		return views;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_layout);

		// Built before the adapter is created and attached, so pageViews already holds every page
		// when the pager first asks for content.
		pageViews = createPageViews();

		// 引导页面viewpager
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuidePagerAdapter(this));

		// 停止推送，清除cache数据
		PushUtil.unbind(this);
		CacheRegistry.clearCaches();
	}

}
