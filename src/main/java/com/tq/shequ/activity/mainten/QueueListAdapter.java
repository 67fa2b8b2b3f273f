/*
 * Shows QueueInfoActivity's queueList as a numbered queue, reading the list from the activity on
 * each call. Each row shows its 1-based place, the task name, an urgent icon, two status lines
 * chosen from the worker count and the status, and a title. The divider is hidden under the last
 * row.
 */
package com.tq.shequ.activity.mainten;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tq.shequ.R;
import com.tq.shequ.model.RepairTask;

class QueueListAdapter extends BaseAdapter
{

    QueueListAdapter(QueueInfoActivity activity)
    {
        this.activity = activity;
    }

    public int getCount()
    {
        int count;
        if (activity.queueList == null)
            count = 0;
        else
            count = activity.queueList.size();
        return count;
    }

    public Object getItem(int i)
    {
        return null;
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        QueueViewHolder holder;
        RepairTask task;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_mainten_queue, null);
            holder = QueueViewHolder.bind(convertView);
        } else
        {
            holder = (QueueViewHolder)convertView.getTag();
        }
        task = (RepairTask)activity.queueList.get(position);
        holder.queueNum.setText(String.valueOf(position + 1));
        holder.name.setText(task.getName());
        // Only the value 1 shows the urgent icon; any other value hides it.
        if (task.getIsUrgent() == 1)
            holder.urgentIcon.setVisibility(View.VISIBLE);
        else
            holder.urgentIcon.setVisibility(View.GONE);
        // A task with workers shows the formatted count, then queue_start for status 4 or
        // queue_assigned for any other status. A task with no workers shows queue_wait, then
        // queue_accepted for status 2 or queue_create otherwise. For example, 3 workers with
        // status 4 gives the worker-count text for 3 and then queue_start.
        if (task.getPersonNum() > 0)
        {
            holder.statusFirst.setText(String.format(activity.getString(R.string.format_worker_count), new Object[] {
                Integer.valueOf(task.getPersonNum())
            }));
            if (task.getStatus() == 4)
                holder.statusSecond.setText(R.string.queue_start);
            else
                holder.statusSecond.setText(R.string.queue_assigned);
        } else
        {
            holder.statusFirst.setText(R.string.queue_wait);
            if (task.getStatus() == 2)
                holder.statusSecond.setText(R.string.queue_accepted);
            else
                holder.statusSecond.setText(R.string.queue_create);
        }
        if (TextUtils.isEmpty(task.getTitle()))
            holder.title.setText(R.string.queue_unknow);
        else
            holder.title.setText(task.getTitle());
        // With 5 tasks, only position 4 hides its divider. The else branch shows the divider again
        // on a recycled row that was last before.
        if (position == activity.queueList.size() - 1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);
        return convertView;
    }

    final QueueInfoActivity activity;
}
