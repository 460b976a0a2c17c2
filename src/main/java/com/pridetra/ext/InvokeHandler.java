package com.pridetra.ext;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pridetra.AppMainUI;

/**
 * The handler behind CommonActivity.theMsgHandler. Each message the script sends, or that is
 * posted to it, reaches AppMainUI.handleMessage on the main thread with its what and data Bundle.
 */
public class InvokeHandler extends Handler {

    public InvokeHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        AppMainUI theActivity = AppMainUI.getInstance();
        // Messages that arrive with no live activity are only logged.
        if (theActivity == null) {
            NativeHelper.log("no activity for message " + msg.what);
            return;
        }
        theActivity.handleMessage(msg.what, msg.getData());
    }
}
