/*
 * Backs the picture grid for the folder open in ChooseImageActivity, drawing each path as a square
 * thumbnail with a select marker. The cell and its marker both carry their position in a tag and
 * share this class as their click listener. A tap on the marker toggles the path in the activity's
 * selectedPaths, up to maxCount, while a tap on the cell opens PreviewActivity on this folder.
 */
package com.tq.shequ.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tq.shequ.R;
import com.tq.shequ.util.UrlUtils;

import java.util.ArrayList;

class ImageGridAdapter extends BaseAdapter implements View.OnClickListener {

	final ChooseImageActivity activity;

	public ImageGridAdapter(ChooseImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.currentImages == null ? 0
				: activity.currentImages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.image_grid_item, null);
			holder = GridItemHolder.bind(convertView, activity.columnWidth);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}

		// The marker is set from selectedPaths on every bind, because a recycled cell still shows
		// the icon of its previous position.
		String path = activity.currentImages.get(position);
		ImageLoader.getInstance().displayImage(UrlUtils.toFileUrl(path), new ImageViewAware(holder.imageView),
				activity.displayOptions,
				new ImageSize(activity.columnWidth / 2,
						activity.columnWidth / 2), null, null);
		if (activity.selectedPaths.contains(path)) {
			holder.selectView.setImageResource(R.drawable.pictures_selected);
		} else {
			holder.selectView.setImageResource(R.drawable.picture_unselected);
		}

		// The position is tagged again on each bind so that a recycled cell reports the path it
		// now shows.
		convertView.setTag(R.id.position, position);
		convertView.setOnClickListener(this);

		holder.selectView.setTag(R.id.position, position);
		holder.selectView.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.position);

		String path = activity.currentImages.get(position);
		// Only the marker has the id image_item_select; a tap anywhere else on the cell starts the
		// preview.
		if (v.getId() != R.id.image_item_select) {
			ArrayList<Integer> pos = new ArrayList<Integer>();
			for (int i = 0; i < activity.selectedPaths.size(); i++) {
				// Pictures selected in another folder are not among these pages: they are skipped
				// here (and kept by ChooseImageActivity), and leave that many fewer to pick.
				int index = activity.currentImages.indexOf(activity.selectedPaths
						.get(i));
				if (index >= 0) {
					pos.add(index);
				}
			}
			// The preview gets the selected indices within this folder and a cap that leaves room
			// for picks made elsewhere. With maxCount 9 and 5 selected, 3 of them here, the cap is
			// 9 - (5 - 3) = 7.
			PreviewActivity.start(activity, activity.currentImages, pos,
					activity.currentImages.indexOf(path),
					activity.maxCount - (activity.selectedPaths.size() - pos.size()));

		} else {
			ImageView selectView = (ImageView) v;
			if (activity.selectedPaths.contains(path)) {
				activity.selectedPaths.remove(path);
				selectView.setImageResource(R.drawable.picture_unselected);
			} else {
				// Once the cap is reached, a tap on an unselected marker only shows a toast naming
				// maxCount and changes nothing.
				if (activity.selectedPaths.size() < activity.maxCount) {
					activity.selectedPaths.add(path);
					selectView.setImageResource(R.drawable.pictures_selected);
				} else {
					activity.showToastText(String.format(
							activity.getString(R.string.image_too_much),
							activity.maxCount));
				}
			}
			activity.updateSelectionState();
		}

	}

}
