/*
 * After each change, copies the text of an evaluation row's box into the activity's contents
 * array, at the index stored in the box's position tag.
 */
package com.tq.shequ.activity.business;

import android.text.Editable;
import android.text.TextWatcher;

import com.tq.shequ.R;

class EvaluateTextWatcher implements TextWatcher {
	final OrderEvaluateActivity activity;
	private EvaluateItemHolder holder;
	
	public EvaluateTextWatcher(OrderEvaluateActivity activity,
			EvaluateItemHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}
	@Override
	public void afterTextChanged(Editable s) {
		Object position = holder.contentEdit.getTag(R.id.position);
		// Before the adapter has tagged the box there is no index, so the change is ignored.
		if (position != null) {
			int index = (Integer) position;
			// A null Editable is stored as an empty string, so this watcher never writes null into
			// contents.
			if (s != null) {
				activity.contents[index] = s.toString();
			} else {
				activity.contents[index] = "";
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
	}

}
