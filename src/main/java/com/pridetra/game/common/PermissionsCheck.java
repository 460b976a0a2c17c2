package com.pridetra.game.common;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Runs a task once the permissions it needs are held: at once when they already are, otherwise
 * after EasyPermissions has asked for them and reports them granted under the task's request
 * code. A denied task stays pending, so a later grant still runs it.
 */
public class PermissionsCheck implements EasyPermissions.PermissionCallbacks {

    public interface Task {
        void doWork();
    }

    private final Activity mActivity;
    private final HashMap<Integer, Task> mTasks = new HashMap<Integer, Task>();
    private final HashMap<Integer, String[]> mPerms = new HashMap<Integer, String[]>();

    public PermissionsCheck(Activity activity) {
        mActivity = activity;
    }

    public void doTask(int requestCode, Task task, String rationale, String[] perms) {
        if (EasyPermissions.hasPermissions(mActivity, perms)) {
            task.doWork();
            return;
        }
        mTasks.put(requestCode, task);
        mPerms.put(requestCode, perms);
        EasyPermissions.requestPermissions(mActivity, rationale, requestCode, perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        String[] needed = mPerms.get(requestCode);
        // A task needs all of its permissions, not only the ones granted this time.
        if (needed != null && EasyPermissions.hasPermissions(mActivity, needed)) {
            mPerms.remove(requestCode);
            mTasks.remove(requestCode).doWork();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toolkits.log("onPermissionsDenied " + requestCode + ": " + perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
