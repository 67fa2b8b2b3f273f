/*
 * Caches the four views of an express list row. bind looks each one up by id once and stores the
 * holder as the row's tag, so an adapter can read it back with getTag when the row is recycled
 * instead of searching again.
 */
package com.tq.shequ.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.shequ.R;

class ExpressViewHolder {
	TextView expressName;
	TextView expressTime;
	TextView expressNo;
	ImageView expressStatus;
	
	private ExpressViewHolder() {
	}
	
	public static ExpressViewHolder bind(View convertView) {
		ExpressViewHolder holder = new ExpressViewHolder();
		holder.expressName = (TextView) convertView.findViewById(R.id.express_name);
        holder.expressNo = (TextView) convertView.findViewById(R.id.express_no);
        holder.expressTime = (TextView) convertView.findViewById(R.id.express_time);
        holder.expressStatus = (ImageView) convertView.findViewById(R.id.express_status);
        convertView.setTag(holder);
        return holder;
	}
}
