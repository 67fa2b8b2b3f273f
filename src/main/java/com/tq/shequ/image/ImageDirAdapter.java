/*
 * Lists the picture folders found by ChooseImageActivity, one row each with a cover thumbnail, the
 * folder name and its picture count. Rows are recycled through a DirViewHolder kept in the view
 * tag. Covers come from the first path in a folder's image list.
 */
package com.tq.shequ.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tq.shequ.R;
import com.tq.shequ.util.UrlUtils;

class ImageDirAdapter extends BaseAdapter {

	final ChooseImageActivity activity;

	/**
	 * Read once here so that each row only formats the count instead of fetching the string
	 * resource again.
	 */
	private String countFormat;

	public ImageDirAdapter(ChooseImageActivity activity) {
		this.activity = activity;
		countFormat = activity.getString(R.string.image_count_format);
	}

	@Override
	public int getCount() {
		return activity.dirs == null ? 0 : activity.dirs.size();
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

		DirViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.image_listitem_dir, null);
			vh = DirViewHolder.fromView(convertView);
			convertView.setTag(vh);
		} else {
			vh = (DirViewHolder) convertView.getTag();
		}

		ImageDirectory dir = activity.dirs.get(position);

		// This branch reads dirs.get(1), so the first row needs at least two folders in the list,
		// and each folder needs at least one image.
		if (position == 0) {
			// the first entry takes its cover from the second entry
			String recent = UrlUtils.toFileUrl((String) activity.dirs.get(1).getImages()
					.get(0));
			ImageLoader.getInstance().displayImage(recent, vh.coverView);
		} else {
			// Covers are decoded to a square of half the column width, so a 240-pixel column loads
			// them at 120 by 120.
			ImageLoader.getInstance().displayImage(UrlUtils.toFileUrl((String) dir.getImages().get(0)),
					new ImageViewAware(vh.coverView), activity.displayOptions,
					new ImageSize(activity.columnWidth / 2,
							activity.columnWidth / 2), null, null

			);
		}

		vh.nameView.setText(dir.getName());

		vh.countView.setText(String.format(countFormat, dir.getCount()));

		return convertView;
	}

}
