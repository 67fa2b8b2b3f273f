package com.tq.shequ.home;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments. Tracks whether the fragment is done, so late replies can be dropped.
 */
public class BaseFragment extends Fragment {

    private boolean finished;

    /**
     * True once onDestroy or onDetach has run.
     */
    public boolean isFinished() {
        return finished;
    }

    public boolean isAlive() {
        return !finished;
    }

    @Override
    public void onDestroy() {
        finished = true;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        finished = true;
        super.onDetach();
    }
}
