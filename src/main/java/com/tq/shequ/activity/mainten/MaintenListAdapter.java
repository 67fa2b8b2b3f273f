/*
 * Feeds the repair orders of MyMaintenActivity to a ListView for one of two tabs. tabId picks
 * either the activity's all-orders list or its unfinished list, and every method reads that list
 * from the activity when called rather than keeping a copy. getView reuses rows through
 * MaintenViewHolder, fills the avatar, status, description, garden and time, and stores the row
 * position as a tag. onClick reads that tag back to find the order and opens its detail screen by
 * order number.
 */
package com.tq.shequ.activity.mainten;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.R;
import com.tq.shequ.model.RepairOrder;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.MaintenanceStringMapper;
import com.tq.shequ.util.UrlUtils;

class MaintenListAdapter extends BaseAdapter
    implements View.OnClickListener
{

    public MaintenListAdapter(MyMaintenActivity activity, int tabId)
    {
        this.activity = activity;
        this.tabId = tabId;
    }

    public int getCount()
    {
        int count = 0;
        // Any tabId other than my_mainten_all uses the unfinished list. A null list counts as 0
        // rows, so the list view asks for no rows from it.
        if (tabId == R.id.my_mainten_all)
        {
            if (activity.allMaintenList != null)
                count = activity.allMaintenList.size();
        } else
        if (activity.unfinishedMaintenList != null)
            count = activity.unfinishedMaintenList.size();
        return count;
    }

    public Object getItem(int i)
    {
        return null;
    }

    public long getItemId(int i)
    {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        RepairOrder order;
        MaintenViewHolder holder;
        boolean hasImage = true;
        // A new row is inflated and bound once; a recycled row gets its holder back from the tag
        // that MaintenViewHolder.bind stored on it.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_mainten, null);
            holder = MaintenViewHolder.bind(convertView);
        } else
        {
            holder = (MaintenViewHolder)convertView.getTag();
        }
        if (tabId == R.id.my_mainten_all)
            order = (RepairOrder)activity.allMaintenList.get(position);
        else
            order = (RepairOrder)activity.unfinishedMaintenList.get(position);
        // Orders without an image still go through displayImage, with a null url, so the avatar is
        // always assigned for this row.
        if (order.getImage() == null)
            hasImage = false;
        if (!hasImage)
            ImageLoader.getInstance().displayImage(null, holder.avatar, activity.imageOptions);
        else
            ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(order.getImage().getPath()), holder.avatar, activity.imageOptions);
        holder.status.setText(MaintenanceStringMapper.getMaintenanceStatusRes(order.getStatus()));
        if (TextUtils.isEmpty(order.getStatusDesc()))
            holder.description.setText(R.string.mainten_no_detail);
        else
            holder.description.setText(order.getStatusDesc());
        holder.gardenName.setText(order.getGardenName());
        holder.time.setText(DateFormatUtil.formatDate(order.getTime()));
        // The position is rewritten on every bind because recycled rows change position, and
        // onClick depends on this value being current.
        holder.itemView.setTag(R.id.position, Integer.valueOf(position));
        holder.itemView.setOnClickListener(this);
        return convertView;
    }

    public void onClick(View view)
    {
        // The index is looked up in the list as it is at tap time, so the click opens whatever
        // order now sits at that position in this tab's list.
        RepairOrder order = null;
        if (tabId == R.id.my_mainten_all)
            order = (RepairOrder)activity.allMaintenList.get(((Integer)view.getTag(R.id.position)).intValue());
        else
            order = (RepairOrder)activity.unfinishedMaintenList.get(((Integer)view.getTag(R.id.position)).intValue());
        MaintenInfoActivity.start(activity, order.getOrderNo());
    }

    private int tabId;
    final MyMaintenActivity activity;
}
