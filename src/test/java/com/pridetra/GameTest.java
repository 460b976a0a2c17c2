package com.pridetra;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Launches AppMainUI as Android does and talks to it as the game's script and the other apps do. */
public abstract class GameTest {

    protected ActivityController<AppMainUI> controller;
    protected AppMainUI activity;

    /** Installs the other apps that the stand-ins look for, then launches AppMainUI. */
    protected AppMainUI start(String... installed) {
        for (String packageName : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        controller = Robolectric.buildActivity(AppMainUI.class).setup();
        activity = controller.get();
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

    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next screen started for result; the other app answers it with resultCode and data. */
    protected Intent answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("a screen was started for result", started);
        activity.onActivityResult(started.requestCode, resultCode, data);
        idle();
        return started.intent;
    }

    /** Whether tag logged a message that starts with call and holds each of the values. */
    protected static boolean logged(String tag, String call, String... values) {
        for (String message : logs(tag)) {
            boolean all = message.startsWith(call);
            for (String value : values) {
                all &= message.contains(value);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
