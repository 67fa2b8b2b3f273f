/*
 * Runnable that, when run, calls resetBackPress on the ShequMainActivity it was given at
 * construction.
 */
package com.tq.shequ;

class MainActivityTask implements Runnable
{
    final ShequMainActivity activity;

    MainActivityTask( ShequMainActivity shequMainActivity )
    {
        activity = shequMainActivity;
    }

    @Override
    public void run()
    {
        activity.resetBackPress();
    }
}
