/*
 * Lists the suggestion types and marks every row whose type id equals the activity's
 * selectedTypeId with the selected tag image. Tapping a row's image stores that type's id as the
 * selection and redraws through activity.adapter. Data and selection both live on the activity.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.ServiceType;

class SuggestionTypeAdapter extends BaseAdapter implements OnClickListener {

	final CreateSuggestionActivity activity;

	SuggestionTypeAdapter(CreateSuggestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.typeList == null ? 0 : activity.typeList.size();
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
	public View getView(int position, View v, ViewGroup parent) {
		SuggestionTypeHolder holder = null;
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.listitem_suggestion_type, null);
			holder = SuggestionTypeHolder.create(v);
		} else {
			holder = (SuggestionTypeHolder) v.getTag();
		}
		ServiceType type = (ServiceType) activity.typeList.get(position);
		holder.nameView.setText(type.getName());

		// equals is called on the row's id, so a null selectedTypeId leaves every row unselected.
		if (type.getTypeId().equals(activity.selectedTypeId)) {
			holder.nameView.setSelected(true);
			holder.selectImage.setBackgroundResource(R.drawable.bg_tag_c);
		} else {
			holder.nameView.setSelected(false);
			holder.selectImage.setBackgroundResource(R.drawable.bg_tag_n);
		}

		// Only the image is clickable, and its keyed position tag tells onClick which type was
		// hit.
		holder.selectImage.setTag(R.id.position, Integer.valueOf(position));
		holder.selectImage.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.position);
		ServiceType type = (ServiceType) activity.typeList.get(position);
		activity.selectedTypeId = type.getTypeId();
		// Redrawing lets getView reset every row's marker, so the previously chosen row loses its
		// highlight.
		activity.adapter.notifyDataSetChanged();
	}

}
