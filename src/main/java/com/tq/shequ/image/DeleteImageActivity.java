/*
 * Shows the given pictures one per page, all checked at first, and returns the paths still checked
 * when the user presses finish. selectedIndices holds positions into pictures, not paths; the menu
 * icon adds or removes the current page's position. The pager adapter and page listener receive
 * the activity and can reach its package-private fields. The list, page and selection survive
 * recreation through onSaveInstanceState, and onStart clamps the page before showing it.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

public class DeleteImageActivity extends Activity implements View.OnClickListener {
	
    /**
     * Does nothing for a null activity or an empty list; otherwise starts with request code 4.
     */
    public static void start(Activity act, ArrayList<String> pictures, int currentPosition) {
    	if (act == null || CollectionUtil.isEmpty(pictures)) {
    		return;
    	}
    	
        Intent i = new Intent(act, DeleteImageActivity.class);
        i.putExtra("pictures", pictures);
        i.putExtra("current_position", currentPosition);
        act.startActivityForResult(i, 4);
    }
    
	/**
	 * Half the screen size in pixels, set in onCreate and package-private for helpers in this
	 * package.
	 */
	int screenHalfWidth;
	int screenHalfHeight;
	
	DisplayImageOptions imageOptions;

	private ViewPager viewPager;
	ArrayList<String> pictures;
	/**
	 * Positions into pictures, in the order they were checked.
	 */
	ArrayList<Integer> selectedIndices;
	/**
	 * Page to open; onStart clamps it into the list's range.
	 */
	int currentPosition;
	
	TextView titleView;
	ImageView menuView;
	
	private TextView selectCountView;
	
	/**
	 * Must run before onResume, which uses menuView and selectCountView.
	 */
	private void initViews() {
		findViewById(R.id.action_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.action_title);
		menuView = (ImageView) findViewById(R.id.action_menu);
		selectCountView = (TextView) findViewById(R.id.select_count);
        menuView.setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
	}
	
	private void updateSelectCount() {
		if (CollectionUtil.isEmpty(selectedIndices)) {
			selectCountView.setVisibility(View.INVISIBLE);
		} else {
			selectCountView.setVisibility(View.VISIBLE);
			selectCountView.setText(String.valueOf(selectedIndices.size()));
		}
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.action_menu:
	    	// indexOf takes the int as a boxed Integer, so it finds the value, while remove(int)
	    	// removes by position. Example: [0, 2, 3] on page 2 gives index 1, leaving [0, 3].
	    	int index = selectedIndices.indexOf(viewPager.getCurrentItem());
	    	if (index >= 0) {
				selectedIndices.remove(index);
				menuView.setImageResource(R.drawable.action_check_n);
			} else {
				selectedIndices.add(viewPager.getCurrentItem());
				menuView.setImageResource(R.drawable.action_check_c);
			}
			updateSelectCount();
	        break;
	    case R.id.action_back:
	        // Closes without setResult, so the caller gets RESULT_CANCELED.
	        finish();
	        break;
	    // Maps positions to paths in check order: pictures [a, b, c] and selection [2, 0] give [c,
	    // a]. An empty selection still returns RESULT_OK with an empty list.
	    case R.id.finish:
	    	Intent i = new Intent();
			ArrayList<String> lists = new ArrayList<String>();
			for (int j=0; j<selectedIndices.size(); j++) {
				lists.add(pictures.get(selectedIndices.get(j)));
			}
	        i.putExtra("result_datas", lists);
	        setResult(RESULT_OK, i);
	        finish();
	        break;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_delete);
		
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
		
		// A fresh start checks every picture: 3 pictures give [0, 1, 2].
		if (savedInstanceState == null) {
			pictures = getIntent().getStringArrayListExtra("pictures");
			currentPosition = getIntent().getIntExtra("current_position", 0);
			selectedIndices = new ArrayList<Integer>();
			
			for (int i=0; i<pictures.size(); i++) {
				selectedIndices.add(i);
			}
		} else {
			pictures = savedInstanceState.getStringArrayList("pictures");
			currentPosition = savedInstanceState.getInt("current_position");
			selectedIndices = savedInstanceState.getIntegerArrayList("selected_pictures");
			// an empty selection is not saved
			if (selectedIndices == null) {
				selectedIndices = new ArrayList<Integer>();
			}
		}
		
		viewPager.setAdapter(new DeleteImagePagerAdapter(this));
		
		// An empty or missing list stops creation with a RuntimeException.
		if (CollectionUtil.isEmpty(pictures)) {
		    throw new RuntimeException("picture set is empty!");
		}
		
		viewPager.setOnPageChangeListener(new DeleteImagePageListener(this));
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
	    if (!CollectionUtil.isEmpty(selectedIndices)) {
	    	outState.putIntegerArrayList("selected_pictures", selectedIndices);
	    }
	}
	
	@Override
    protected void onStart() {
        super.onStart();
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
