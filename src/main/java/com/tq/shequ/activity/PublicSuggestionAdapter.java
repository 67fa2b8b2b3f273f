/*
 * Lists PublicSuggestionActivity's community suggestions, showing each one's content and formatted
 * time, and opens SuggestionInfoActivity for the tapped item's id. Rows read activity.items by
 * position on every bind. The position is tagged on the clickable list item so onClick can find
 * the same entry later.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.CommunityEvent;
import com.tq.shequ.util.DateFormatUtil;

/**
 * 小区建议适配器
 */
class PublicSuggestionAdapter extends BaseAdapter implements OnClickListener {
	
	final PublicSuggestionActivity activity;

	PublicSuggestionAdapter(PublicSuggestionActivity context){
		activity = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before the first reply
		// creates the list.
		return activity.items==null ? 0 : activity.items.size();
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
		SuggestionViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_suggestion, null);
			holder = SuggestionViewHolder.bind(convertView);
		}else{
			holder = (SuggestionViewHolder)convertView.getTag();
		}
		
		CommunityEvent event = activity.items.get(position);
		holder.contentView.setText(event.getContent());
		holder.timeView.setText(DateFormatUtil.formatDate(event.getTime()));
		holder.listItemView.setTag(R.id.position, position);
		holder.listItemView.setOnClickListener(this);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is rewritten on every bind, so a recycled row always reports the position it
		// currently shows.
		int position = (Integer) v.getTag(R.id.position);
		CommunityEvent event = activity.items.get(position);
		
		SuggestionInfoActivity.start(activity, event.getId());
	}

	

}
