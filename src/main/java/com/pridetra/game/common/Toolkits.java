/*
 * Wraps string lookup, camera detection, directory creation and logging; log forwards to
 * NativeHelper.log, so every message lands under its tag.
 */
package com.pridetra.game.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pridetra.ext.NativeHelper;

import java.io.File;

/**
 * Small helpers for the game's common code.
 */
public class Toolkits {

    public static String getString(int resId, Context context) {
        return context.getString(resId);
    }

    public static boolean hasCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void createDir(String path) {
        File dir = new File(path);
        // mkdirs also returns false when the directory already exists, so the isDirectory check
        // makes only a real failure get logged.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            log("createDir failed: " + path);
        }
    }

    public static void log(Object message) {
        NativeHelper.log(message);
    }
}
