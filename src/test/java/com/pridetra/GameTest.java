package com.pridetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Launches AppMainUI as Android does and talks to it as the game's script does. */
public abstract class GameTest {

    protected AppMainUI activity;

    /** Installs the other apps that the stand-ins look for, then launches AppMainUI. */
    protected AppMainUI start(String... installed) {
        for (String packageName : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        activity = Robolectric.buildActivity(AppMainUI.class).setup().get();
        idle();
        return activity;
    }

    /** Posts a message with msg1..msg4 to theMsgHandler, then runs what it leads to. */
    protected void send(int what, String... msgs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < msgs.length; i++) {
            bundle.putString("msg" + (i + 1), msgs[i]);
        }
        Message message = CommonActivity.theMsgHandler.obtainMessage(what);
        message.setData(bundle);
        message.sendToTarget();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
