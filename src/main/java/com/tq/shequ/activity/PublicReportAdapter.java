/*
 * Shows PublicReportActivity's complaint items and opens a complaint's details when its row is
 * tapped. Each row shows the content, the formatted photo date and the first attached image, using
 * the activity's shared image options. Rows read activity.items by position. The click handler
 * looks the complaint up again through the position stored on the row, so the list must not change
 * without notifying the adapter.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.PropertyComplaint;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.UrlUtils;

/**
 * 物业投诉适配器
 */
class PublicReportAdapter extends BaseAdapter implements OnClickListener{
	
	final PublicReportActivity activity;
	
	PublicReportAdapter(PublicReportActivity context){
		activity = context;
	}

	@Override
	public int getCount() {
		return activity.items==null ? 0 : activity.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PublicReportViewHolder holder;
		
		if(convertView==null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_public_report, null);
			holder = PublicReportViewHolder.bind(convertView);
		}else{
			holder = (PublicReportViewHolder)convertView.getTag();
		}
		
		PropertyComplaint complaint = activity.items.get(position);
		holder.timeView.setText(DateFormatUtil.formatDate(complaint.getPhotoDate()));
		holder.contentView.setText(complaint.getContent());
		holder.timeView.setText(DateFormatUtil.formatDate(complaint.getPhotoDate()));
		
		// A complaint with no images still calls displayImage, with a null address, so the image
		// view is loaded again for this row rather than keeping a recycled row's picture.
		if(CollectionUtil.isEmpty(complaint.getImages())){
			ImageLoader.getInstance().displayImage(null, holder.imageView, activity.imageOptions);
		}else{
			ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(((Image) complaint.getImages().get(0)).getPath()), holder.imageView, activity.imageOptions);
		}
		convertView.setTag(R.id.position, position);
		convertView.setOnClickListener(this);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The position tag is set again on every bind, so a recycled row always opens the
		// complaint it currently shows.
		int position = (Integer) v.getTag(R.id.position);
		PropertyComplaint complaint = activity.items.get(position);
		MyReportInfoActivity.start(activity, complaint.getId(), 0);
	}

}
