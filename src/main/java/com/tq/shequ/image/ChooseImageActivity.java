/*
 * Lets the user pick images from the device, grouped by folder, and returns the chosen file paths
 * as "result_datas". onCreate reads the limit, wires the views and calls loadImages, which starts
 * ScanImagesTask on a new thread. That task fills dirs through addImageToDirectory, then messages
 * the handler, so onScanFinished runs on the main thread and opens the combined folder at index 0.
 * showDirectory refills currentImages for the grid, and selectedPaths holds the choice. The choice
 * is handed to PreviewActivity and merged back in onActivityResult, or returned directly by the
 * finish button.
 */
package com.tq.shequ.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tq.shequ.R;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseImageActivity extends StatusActivity implements View.OnClickListener {
	
    /**
     * Starts the chooser with request code 2 and the limit in the "max" extra, so the caller
     * receives the paths in its onActivityResult for code 2.
     */
    public static void start2(Activity act, final int max) {
        Intent i = new Intent(act, ChooseImageActivity.class);
        i.putExtra("max", max);
        act.startActivityForResult(i, 2);
    }
	
	private View backView;
	private TextView titleView;
	private GridView gridView;
	private ListView dirListView;
	private TextView previewView;
	private TextView finishView;
	private TextView selectCountView;
	
	/** Size informations of image view in grid view */
	int columnWidth;
	
	private ImageGridAdapter imageAdapter;
	/**
	 * Chosen paths from any folder, in the order they were added; package-private, so helpers in
	 * this package can reach it.
	 */
	ArrayList<String> selectedPaths = new ArrayList<String>();
	private ImageDirAdapter dirAdapter;
	/**
	 * Kept parallel to dirs while scanning: dirIds.get(k) is the bucket id of dirs.get(k). The
	 * scan nulls it before prepending the combined entry, so the pairing never has to hold
	 * afterwards.
	 */
	@SuppressWarnings("rawtypes")
	List dirIds;
	List<ImageDirectory> dirs;
	
	/**
	 * Starts at -1, so the first showDirectory call always differs from it and fills
	 * currentImages.
	 */
	private int currentDirIndex = -1;
	/**
	 * Paths of the folder on display; showDirectory clears and refills it in place rather than
	 * replacing it.
	 */
	ArrayList<String> currentImages = new ArrayList<String>();

	int maxCount = 10;
	DisplayImageOptions displayOptions;
	
	/**
	 * Built during construction on the main thread, so ChooseHandler delivers the scan's
	 * completion message there.
	 */
	Handler handler = new ChooseHandler(this);
	
	@SuppressWarnings("unchecked")
	public ChooseImageActivity() {
		this.dirs = new ArrayList<ImageDirectory>();
		this.dirIds = new ArrayList<Long>();
	}
	
	@SuppressWarnings("unchecked")
	final void addImageToDirectory(long id, String name, String path) {
		int index = dirIds.indexOf(id);
		if (index >= 0) {
			ImageDirectory dir = dirs.get(index);
			dir.getImages().add(path);
		} else {
			ImageDirectory dir = new ImageDirectory();
			dir.setName(name);
			dir.setImages(new ArrayList<String>());
			dir.getImages().add(path);
			dirIds.add(id);
			dirs.add(dir);
		}
	}
	
	@SuppressWarnings("unchecked")
	void showDirectory(int index) {
		ImageDirectory dir = dirs.get(index);
		updateDirTitle(dir.getName());
		
		if (index != currentDirIndex) {
			currentDirIndex = index;
			currentImages.clear();
			if (index == 0) {
				int size = dirs.size();
				for (int i=1; i<size; i++) {
					dir = dirs.get(i);
					currentImages.addAll(dir.getImages());
				}
			} else {
				currentImages.addAll(dir.getImages());
			}
			
			// currentImages was changed in place, so the adapter is notified instead of being
			// replaced.
			imageAdapter.notifyDataSetChanged();
		}
		
		updateSelectionState();
	}
	
	/**
	 * A null or empty title selects folder-list mode (back hidden, list shown, grid gone, gallery
	 * title); any other title selects grid mode showing that folder's name. The back button and
	 * onBackPressed pass null to return to the list.
	 */
	private void updateDirTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			backView.setVisibility(View.INVISIBLE);
			dirListView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			titleView.setText(R.string.gallery);
		} else {
			backView.setVisibility(View.VISIBLE);
			dirListView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}
	
	@SuppressWarnings("rawtypes")
	final void onScanFinished() {
		ImageDirectory allImages = dirs.get(0);
		if (allImages.getCount() == 0) {
			showErrorResource(R.string.image_scan_none);
		} else {
			showContentLayout();
			showDirectory(0);
		}
	}
	
	/**
	 * Finish and preview are enabled only while at least one path is selected, and the badge then
	 * shows the count.
	 */
	final void updateSelectionState() {
		int n = selectedPaths.size();
		if (n == 0) {
			finishView.setEnabled(false);
			previewView.setEnabled(false);
			selectCountView.setVisibility(View.INVISIBLE);
		} else {
			finishView.setEnabled(true);
			previewView.setEnabled(true);
			selectCountView.setVisibility(View.VISIBLE);
			selectCountView.setText(String.valueOf(n));
		}
	}
	
	/**
	 * Without mounted external storage it shows an error and starts no scan, so dirs stays empty.
	 */
	private void loadImages() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showErrorText("暂无外部存储");
			return;
		}
		
		showLoadingLayout();
		// Starts in folder-list mode, with the loading layout shown until the scan reports back.
		updateDirTitle(null);
		
		Thread t = new Thread(new ScanImagesTask(this));
		t.start();
	}
	
	/**
	 * Request code 3 comes from PreviewActivity. If it sets result_finish, its list is passed
	 * back as this activity's result. Otherwise it replaces the current selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled preview leaves the selection unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3) {
				// Selections outside the previewed pictures (other folders) are kept, ahead of
				// the preview's own.
				ArrayList<String> result = new ArrayList<String>(selectedPaths);
				result.removeAll(data.getStringArrayListExtra("pictures"));
				// Example: selected [a, b, c], previewed [b, c], kept in preview [c]: the merge
				// gives [a, c].
				result.addAll(data.getStringArrayListExtra("result_datas"));
				if (data.getBooleanExtra("result_finish", false)) {
					Intent res = new Intent();
					res.putExtra("result_datas", result);
					setResult(RESULT_OK, res);
					finish();
				} else {
					selectedPaths.clear();
					selectedPaths.addAll(result);
					imageAdapter.notifyDataSetChanged();
					updateSelectionState();
				}
			}
		}
		
		// super receives every result, whether handled here or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		if (dirListView.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			updateDirTitle(null);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		
		switch (v.getId()) {
		case R.id.action_back:
			updateDirTitle(null);
			break;
		// Returns the selection with RESULT_OK, or RESULT_CANCELED when nothing is chosen.
		case R.id.finish:
			if (!CollectionUtil.isEmpty(selectedPaths)) {
				i = new Intent();
				i.putExtra("result_datas", selectedPaths);
				setResult(RESULT_OK, i);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		// onCreate labels this button as cancel; it closes without setting a result.
		case R.id.action_right:
			finish();
			break;
		// Previews only the chosen paths, all marked selected: with 3 chosen, indices are [0, 1,
		// 2], starting at page 0.
		case R.id.preview:
			ArrayList<Integer> indices = new ArrayList<Integer>();
			for (int j=0; j<selectedPaths.size(); j++) {
				indices.add(j);
			}
			PreviewActivity.start(this, selectedPaths, indices, 0, maxCount);
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_choose);
		super.setTitle(R.string.gallery);

        // A recreated activity keeps the limit saved in onSaveInstanceState; a fresh one reads the
        // extra, defaulting to 10.
        if (savedInstanceState != null) {
            this.maxCount = savedInstanceState.getInt("max");
        } else {
        	this.maxCount = getIntent().getIntExtra("max", 10);
        }
		
		titleView = (TextView) findViewById(R.id.action_title);
		backView = findViewById(R.id.action_back);
		gridView = (GridView) findViewById(R.id.gridView);
		Log.e("ChooseImage", "ColumnWidth:" + gridView.getColumnWidth());
		int spacing = getResources().getDimensionPixelSize(R.dimen.grid_view_spacing);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Fits four columns with five spacings (both edges and three gaps). Example: width 1080
		// and spacing 8 give (1080 - 40) / 4 = 260.
		this.columnWidth = (width - spacing * 5) / 4;
		
		previewView = (TextView) findViewById(R.id.preview);
		finishView = (TextView) findViewById(R.id.finish);
		selectCountView = (TextView) findViewById(R.id.select_count);
		Button btn = (Button) findViewById(R.id.action_right);
		btn.setText(R.string.cancel);
		btn.setOnClickListener(this);
		
		backView.setOnClickListener(this);
		previewView.setOnClickListener(this);
		finishView.setOnClickListener(this);
		
		imageAdapter = new ImageGridAdapter(this);
		gridView.setAdapter(imageAdapter);
		
		dirListView = (ListView) findViewById(R.id.dir_listview);
		dirAdapter = new ImageDirAdapter(this);
		dirListView.setAdapter(dirAdapter);
		dirListView.setOnItemClickListener(new DirItemClickListener(this));
		
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		
		// The grid fills only after the handler's message runs on the main thread, after onCreate
		// returns, so displayOptions is set by then.
		loadImages();
		
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving the memory for cached
		// thumbnails.
		displayOptions = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(400))
		.showImageOnLoading(R.drawable.default_picture_h)
		.showImageOnFail(R.drawable.default_picture_h)
		.cacheInMemory()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the limit is saved; a recreated activity rescans and starts with an empty
		// selection.
		outState.putInt("max", maxCount);
	}
}
