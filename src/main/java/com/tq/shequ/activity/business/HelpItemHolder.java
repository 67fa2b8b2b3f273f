/*
 * Caches the question and answer text views of a help row; create looks them up once and stores
 * the holder as the view's tag for reuse.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class HelpItemHolder {
	private HelpItemHolder() {
	}

	public static HelpItemHolder create(View view) {
		HelpItemHolder holder = new HelpItemHolder();
		holder.question = (TextView) view.findViewById(R.id.ask);
		holder.answer  = (TextView) view.findViewById(R.id.answer);
		view.setTag(holder);
		return holder;
	}
	TextView question;
	TextView answer;
	
}
