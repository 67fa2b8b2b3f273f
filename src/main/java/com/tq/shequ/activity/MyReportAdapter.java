/*
 * Lists MyReportActivity's reports, one row each with garden name, formatted photo date, content,
 * first image and a handled or unhandled label, and opens MyReportInfoActivity for a tapped row.
 * Rows are read straight from activity.reports, and images go through the shared ImageLoader with
 * activity.imageOptions.
 */
package com.tq.shequ.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.PropertyComplaint;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.UrlUtils;

class MyReportAdapter extends BaseAdapter implements View.OnClickListener {
    final MyReportActivity activity;

    MyReportAdapter(MyReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null reports list counts as zero rows.
        if (activity.reports == null) {
            return 0;
        }

        return activity.reports.size();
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
        View view = convertView;
        MyReportViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.listitem_my_report, null);
            holder = MyReportViewHolder.bindView(view);
        } else {
            holder = (MyReportViewHolder) view.getTag();
        }

        PropertyComplaint report = activity.reports.get(position);
        holder.addText.setText(report.getGardenName());
        holder.timeText.setText(DateFormatUtil.formatDateTime(report.getPhotoDate()));
        holder.contentText.setText(report.getContent());
        // With no images, null is still passed to ImageLoader so that a reused row's image view is
        // reset instead of keeping another row's picture. Otherwise only the first image's path is
        // resolved to a URL.
        if (CollectionUtil.isEmpty(report.getImages())) {
            ImageLoader.getInstance().displayImage(null, holder.imageView, activity.imageOptions);
        } else {
            String url = UrlUtils.resolveUrl(((Image) report.getImages().get(0)).getPath());
            ImageLoader.getInstance().displayImage(url, holder.imageView, activity.imageOptions);
        }
        // A getIsHandle value of 0 shows only the not-handled label, and any other value shows
        // only the handled label. Both visibilities are set on every bind because the row may be
        // recycled.
        if (report.getIsHandle() == 0) {
            holder.statusNotText.setVisibility(View.VISIBLE);
            holder.statusHaveText.setVisibility(View.GONE);
        } else {
            holder.statusNotText.setVisibility(View.GONE);
            holder.statusHaveText.setVisibility(View.VISIBLE);
        }

        // The whole row is the click target, and this position tag is how onClick finds the
        // report.
        view.setTag(R.id.position, position);
        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag(R.id.position);
        MyReportInfoActivity.start(activity, activity.reports.get(position).getId(), 1);
    }
}
