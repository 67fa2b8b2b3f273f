/*
 * Shows pictures one per page and lets the user check up to maxCount of them, then reports the
 * checked paths back under request code 3. selectedIndices holds positions into pictures in check
 * order; the menu icon toggles the current page within the limit. finishWithResult always returns
 * RESULT_OK with the checked paths and the whole previewed list; result_finish tells the caller
 * whether finish was pressed or the user only left. The list, page, selection and limit survive
 * recreation.
 */
package com.tq.shequ.image;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

public class PreviewActivity extends Activity implements View.OnClickListener {
	
    /**
     * Does nothing for a null activity or an empty list; the selection extra is omitted when
     * empty, which onCreate turns back into an empty list.
     */
    public static void start(Activity act, ArrayList<String> pictures,
					    		ArrayList<Integer> selectedPictures,
					    		int currentPosition, int max) {
    	if (act == null || CollectionUtil.isEmpty(pictures)) {
    		return;
    	}
    	
        Intent i = new Intent(act, PreviewActivity.class);
        i.putExtra("pictures", pictures);
        if (!CollectionUtil.isEmpty(selectedPictures)) {
            i.putExtra("selected_pictures", selectedPictures);
        }
        i.putExtra("current_position", currentPosition);
        i.putExtra("max", max);
        act.startActivityForResult(i, 3);
    }
    
	int screenHalfWidth;
	int screenHalfHeight;
	
	DisplayImageOptions imageOptions;

	private ViewPager viewPager;
	ArrayList<String> pictures;
	ArrayList<Integer> selectedIndices;
	int currentPosition;
	
	TextView titleView;
	ImageView menuView;
	
	private TextView finishView;
	private TextView selectCountView;
	
	/**
	 * Default limit, replaced in onCreate by the extra or saved state.
	 */
	private int maxCount = 10;
	
	private void initViews() {
		findViewById(R.id.action_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.action_title);
		menuView = (ImageView) findViewById(R.id.action_menu);
		finishView = (TextView) findViewById(R.id.finish);
		selectCountView = (TextView) findViewById(R.id.select_count);
        menuView.setOnClickListener(this);
		finishView.setOnClickListener(this);
	}
	
	/**
	 * Also sends the whole pictures list so the caller can tell which of its paths were shown
	 * here. Example: pictures [a, b, c] and selection [1] give result_datas [b].
	 */
	private void finishWithResult(boolean finish) {
		Intent i = new Intent();
		ArrayList<String> lists = new ArrayList<String>();
		for (int j=0; j<selectedIndices.size(); j++) {
			lists.add(pictures.get(selectedIndices.get(j)));
		}
        i.putExtra("result_datas", lists);
        i.putExtra("pictures", pictures);
        i.putExtra("result_finish", finish);
        setResult(RESULT_OK, i);
        finish();
	}
	
	private void updateSelectCount() {
		if (CollectionUtil.isEmpty(selectedIndices)) {
			finishView.setEnabled(false);
			selectCountView.setVisibility(View.INVISIBLE);
		} else {
			finishView.setEnabled(true);
			selectCountView.setVisibility(View.VISIBLE);
			selectCountView.setText(String.valueOf(selectedIndices.size()));
		}
	}
	
	/**
	 * Back still reports RESULT_OK with the flag false, so the caller keeps changes made here.
	 */
	@Override
	public void onBackPressed() {
		finishWithResult(false);
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.action_menu:
	    	// indexOf boxes the int and searches by value; remove(int) removes by position.
	    	// Example: [0, 2] on page 2 gives index 1, leaving [0].
	    	int index = selectedIndices.indexOf(viewPager.getCurrentItem());
	    	if (index >= 0) {
				selectedIndices.remove(index);
				menuView.setImageResource(R.drawable.action_check_n);
			} else if (selectedIndices.size() < maxCount) {
				selectedIndices.add(viewPager.getCurrentItem());
				menuView.setImageResource(R.drawable.action_check_c);
			} else {
				Toast.makeText(this, String.format(getString(R.string.image_too_much), maxCount),
						Toast.LENGTH_SHORT).show();
			}
			updateSelectCount();
	        break;
	    case R.id.action_back:
	    	finishWithResult(false);
	        break;
	    case R.id.finish:
	    	finishWithResult(true);
	        break;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);
		
		imageOptions = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(400))
		.showImageOnLoading(R.drawable.default_picture_w)
		.showImageOnFail(R.drawable.default_picture_w)
		.cacheInMemory()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		Resources resources = getResources();
		screenHalfWidth = resources.getDisplayMetrics().widthPixels / 2;
		screenHalfHeight = resources.getDisplayMetrics().heightPixels / 2;
		
		initViews();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		// The selection extra is absent when the caller had none, giving null until the check
		// after the adapter is set.
		if (savedInstanceState == null) {
			pictures = getIntent().getStringArrayListExtra("pictures");
			currentPosition = getIntent().getIntExtra("current_position", 0);
			selectedIndices = getIntent().getIntegerArrayListExtra("selected_pictures");
			maxCount = getIntent().getIntExtra("max", 10);
		} else {
			pictures = savedInstanceState.getStringArrayList("pictures");
			currentPosition = savedInstanceState.getInt("current_position");
			selectedIndices = savedInstanceState.getIntegerArrayList("selected_pictures");
			// Restores the limit that onSaveInstanceState stores.
			maxCount = savedInstanceState.getInt("max");
		}
		
		viewPager.setAdapter(new PreviewPagerAdapter(this));
		
		// An empty or missing list stops creation with a RuntimeException.
		if (CollectionUtil.isEmpty(pictures)) {
		    throw new RuntimeException("picture set is empty!");
		}
		if (selectedIndices == null) {
			selectedIndices = new ArrayList<Integer>();
		}
		viewPager.setOnPageChangeListener(new PreviewPageListener(this));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page tracking begun in onResume under the same page name.
		PageTracker.onPageEnd("PreViewActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("PreViewActivity");
		PageTracker.onResume(this);
		// Sets the check icon for the page at currentPosition from the selection.
		if (selectedIndices.indexOf(currentPosition) >= 0) {
			menuView.setImageResource(R.drawable.action_check_c);
		} else {
			menuView.setImageResource(R.drawable.action_check_n);
		}
		updateSelectCount();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putStringArrayList("pictures", pictures);
	    outState.putInt("current_position", viewPager.getCurrentItem());
	    // Saved only when non-empty; a missing list becomes empty again in onCreate.
	    if (!CollectionUtil.isEmpty(selectedIndices)) {
	    	outState.putIntegerArrayList("selected_pictures", selectedIndices);
	    }
	    outState.putInt("max", maxCount);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Clamps the page into 0..size-1: 5 pictures and position -1 give 0, shown as 1 of 5.
        int size = pictures.size();
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= size) {
            currentPosition = size - 1;
        }
        titleView.setText(String.format(getString(R.string.format_picture_hint),
                (currentPosition + 1), pictures.size()));
        viewPager.setCurrentItem(currentPosition);
    }
}
