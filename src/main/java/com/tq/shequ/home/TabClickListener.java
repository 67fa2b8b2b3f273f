/*
 * Opens a screen for a tapped entry of MainFragment by reading the string resource id stored on
 * the view under R.id.index and switching on it. Each of the seven ids handled starts its own
 * activity with a plain Intent through the fragment; any other value does nothing.
 */
package com.tq.shequ.home;

import android.content.Intent;
import android.view.View;

import com.tq.shequ.R;
import com.tq.shequ.activity.CarportActivity;
import com.tq.shequ.activity.ContactActivity;
import com.tq.shequ.activity.NoticesActivity;
import com.tq.shequ.activity.PublicReportActivity;
import com.tq.shequ.activity.PublicSuggestionActivity;
import com.tq.shequ.activity.carpool.CarpoolActivity;
import com.tq.shequ.activity.mainten.CreateMaintenActivity;

class TabClickListener implements View.OnClickListener {

    /**
     * Supplies the context for each Intent and starts the activity.
     */
    final MainFragment fragment;

    TabClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must carry an Integer under R.id.index; the switch unboxes it, so a
        // view without that tag cannot be handled.
        Integer index = (Integer) v.getTag(R.id.index);
        switch (index) {
            case R.string.tab_mainten: {
                Intent intent = new Intent(fragment.getActivity(), CreateMaintenActivity.class);
                fragment.startActivity(intent);
                break;
            }
            case R.string.tab_contact: {
                Intent intent = new Intent(fragment.getActivity(), ContactActivity.class);
                fragment.startActivity(intent);
                break;
            }
            case R.string.tab_suggestion: {
                Intent intent = new Intent(fragment.getActivity(), PublicSuggestionActivity.class);
                fragment.startActivity(intent);
                break;
            }
            case R.string.tab_notice: {
                Intent intent = new Intent(fragment.getActivity(), NoticesActivity.class);
                fragment.startActivity(intent);
                break;
            }
            case R.string.tab_carpool: {
                Intent intent = new Intent(fragment.getActivity(), CarpoolActivity.class);
                fragment.startActivity(intent);
                break;
            }
            case R.string.tab_report: {
                Intent intent = new Intent(fragment.getActivity(), PublicReportActivity.class);
                fragment.startActivity(intent);
                break;
            }
            case R.string.tab_carport: {
                Intent intent = new Intent(fragment.getActivity(), CarportActivity.class);
                fragment.startActivity(intent);
                break;
            }
        }
    }

}
