/*
 * Lists carpool search results and colours the search keyword in each title. The title is the
 * highlighted start point, then activity.toSpannable, then the highlighted destination. One shared
 * builder is rebuilt for each part. The row's time, phone and driver-or-passenger badge come from
 * the RideOrder. A tap hides the keyboard and opens that ride's detail screen.
 */
package com.tq.shequ.activity.carpool;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.RideOrder;
import com.tq.shequ.util.DateFormatUtil;

class SearchCarpoolAdapter extends BaseAdapter implements View.OnClickListener {
    final SearchCarpoolActivity activity;
    /**
     * Label-plus-connector prefixes built once, so getView only appends the values.
     */
    private String startTimeLabel, phoneLabel;
    /**
     * One builder reused for every highlight call, first for the start point and then for the
     * destination.
     */
    private SpannableStringBuilder builder;

    SearchCarpoolAdapter(SearchCarpoolActivity a) {
        activity = a;

        startTimeLabel = new StringBuilder(activity.getString(R.string.carpool_start_time)).append(
                activity.getString(R.string.connector)).toString();
        phoneLabel = new StringBuilder(activity.getString(R.string.carpool_phone)).append(
                activity.getString(R.string.connector)).toString();

        builder = new SpannableStringBuilder();
    }

    // fills ssb with original and colors every case-insensitive occurrence of keyword
    private void highlightKeyword(SpannableStringBuilder ssb, String original, String keyword) {
        // Empties the shared builder so text from the previous call is not kept.
        ssb.delete(0, ssb.length());
        ssb.append(original);
        // With an empty text or keyword, the plain text stays and nothing is coloured.
        if (TextUtils.isEmpty(original) || TextUtils.isEmpty(keyword)) {
            return;
        }
        char[] chars = original.toLowerCase().toCharArray();
        char[] kcs = keyword.toLowerCase().toCharArray();
        boolean match = true;
        // Compares lower-cased copies, so matching ignores case. Example: "Main St to main gate"
        // with "main" colours positions [0,4) and [11,15). After a match, i jumps to the character
        // after it, so overlaps are skipped: "aaa" with "aa" colours only [0,2). A keyword longer
        // than the text never enters the loop.
        for (int i = 0; i <= chars.length - kcs.length; i++, match = true) {
            if (kcs[0] == chars[i]) {
                for (int j = 1; j < kcs.length; j++) {
                    if (kcs[j] != chars[i + j]) {
                        match = false;
                        break;
                    }
                }
            } else {
                match = false;
            }
            if (match) {
                ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.cyan)), i,
                        i + kcs.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += kcs.length - 1;
            }
        }
    }

    @Override
    public int getCount() {
        // The list is empty until the first search result creates activity.results.
        return activity.results == null ? 0 : activity.results.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; rows are looked up by position in activity.results.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarpoolItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_carpool, null);
            holder = CarpoolItemHolder.bind(convertView);
        } else {
            holder = (CarpoolItemHolder) convertView.getTag();
        }
        RideOrder ride = activity.results.get(position);
        highlightKeyword(builder, ride.getStartPoint(), activity.keyword);
        holder.title.setText(builder);
        holder.title.append(activity.toSpannable);
        highlightKeyword(builder, ride.getDestination(), activity.keyword);
        holder.title.append(builder);
        holder.ownerName.setText(ride.getUser().getNickName());
        holder.startTime.setText(startTimeLabel);
        holder.startTime.append(DateFormatUtil.formatDateTime(ride.getStartTime()));
        holder.phone.setText(phoneLabel);
        holder.phone.append(ride.getPhone());
        // Type 2 gets the driver badge; any other value gets the passenger badge.
        if (ride.getType() == 2) {
            holder.type.setText(R.string.carpool_driver);
            holder.type.setBackgroundResource(R.drawable.bg_carpool_driver);
        } else {
            holder.type.setText(R.string.carpool_passenger);
            holder.type.setBackgroundResource(R.drawable.bg_carpool_passenger);
        }
        // The position tag lets onClick find the ride in activity.results.
        convertView.setTag(R.id.position, position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard(activity.searchEdit);
        int position = (Integer) v.getTag(R.id.position);
        RideOrder ride = activity.results.get(position);
        CarpoolInfoActivity.launch(activity, ride.getOrderId(), null);
    }
}
