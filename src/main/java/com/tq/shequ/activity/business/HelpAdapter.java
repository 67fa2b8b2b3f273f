/*
 * Shows the activity's help list, one question and answer per row. Rows are inflated once and then
 * reused through the HelpItemHolder stored in the view tag. HelpCallback fills the list and calls
 * notifyDataSetChanged after replacing it.
 */
package com.tq.shequ.activity.business;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.FaqItem;

class HelpAdapter extends BaseAdapter {
	final BusinessHelpActivity activity;
	
	HelpAdapter(BusinessHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list, before the first load, shows as zero rows.
		return activity.helpItems == null ? 0 : activity.helpItems.size();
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
		HelpItemHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_business_help, null);
			holder = HelpItemHolder.create(convertView);
		}else {
			// On a reused row, the holder was attached by HelpItemHolder.create when the row was
			// inflated.
			holder = (HelpItemHolder) convertView.getTag();
		}
		FaqItem item =(FaqItem) activity.helpItems.get(position);
		holder.question.setText(item.getQuestion());
		holder.answer.setText(item.getAnswer());
		return convertView;
	}
}
