/*
 * Looks up the worker name text of a list row once and stores the holder as the row's tag, so a
 * recycled row can reuse it; the constructor is private, so bind is the only way to make one.
 */
package com.tq.shequ.activity.mainten;

import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;

class WorkerViewHolder {
    
    TextView workerName;

    private WorkerViewHolder() {
    }

    public static WorkerViewHolder bind(View convertView) {
        WorkerViewHolder holder = new WorkerViewHolder();
        holder.workerName = (TextView) convertView.findViewById(R.id.worker_name);

        convertView.setTag(holder);

        return holder;
    }
}
