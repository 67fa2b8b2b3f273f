/*
 * Passes any message it receives to the image chooser's onScanFinished, ignoring the message
 * content; because the chooser creates it as a field, it runs that call on the thread that built
 * the chooser.
 */
package com.tq.shequ.image;

import android.os.Handler;
import android.os.Message;

class ChooseHandler extends Handler {
    final ChooseImageActivity activity;
    
    ChooseHandler(ChooseImageActivity act) {
        this.activity = act;
    }
    
    @Override
    public void handleMessage(Message msg) {
    	activity.onScanFinished();
    }
}
