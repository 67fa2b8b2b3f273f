package com.tq.shequ.image;

import android.view.View;
import android.widget.AdapterView;

/**
 * The list position is used directly as the index into dirs. Position 0 is the "all pictures"
 * entry.
 */
class DirItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseImageActivity activity;
    
    DirItemClickListener(ChooseImageActivity act) {
        this.activity = act;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.showDirectory(position);
    }
}
