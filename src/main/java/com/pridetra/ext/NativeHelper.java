package com.pridetra.ext;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.galmevan.pas.BuildConfig;
import com.pridetra.CommonActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the activity and the script: logging, the values the script saved,
 * device and package facts, and the values that CommonActivity.initCocos2dx publishes.
 */
public class NativeHelper {

    private static final String TAG = "NativeHelper";

    public static String strSysInfo = "";
    public static String assetsPath = "";
    public static int Remotenewbie = 0;

    public static String sysFINGERPRINT = "";
    public static String sysMODEL = "";
    public static String sysPRODUCT = "";

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Ends the other processes that run under this package, such as one left from an earlier
     * start, so only this one stays.
     */
    public static void killOtherApp(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid != Process.myPid() && packageName.equals(process.processName)) {
                log("kill " + process.processName + " " + process.pid);
                Process.killProcess(process.pid);
            }
        }
    }

    /**
     * A value the script saved through the engine's UserDefault, kept in Cocos2dxPrefsFile, or ""
     * when there is none.
     */
    public static String getValue(String key) {
        return CommonActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getFirebaseToken() {
        return getValue("firebaseToken");
    }

    /**
     * 0 when there is no such resource.
     */
    public static int getResId(String packageName, String type, String name) {
        return CommonActivity.getContext().getResources().getIdentifier(name, type, packageName);
    }

    public static void checkSys() {
        sysFINGERPRINT = Build.FINGERPRINT;
        sysMODEL = Build.MODEL;
        sysPRODUCT = Build.PRODUCT;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A value of the application's meta-data in the manifest, such as ChannelName, or "" when it
     * has none.
     */
    public static String getMetaData(String name) throws PackageManager.NameNotFoundException {
        Context context = CommonActivity.getContext();
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (info.metaData == null || !info.metaData.containsKey(name)) {
            return "";
        }
        return String.valueOf(info.metaData.get(name));
    }

    public static String getImageCachePath() {
        File dir = new File(CommonActivity.getContext().getCacheDir(), "image");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Starts the app anew in a fresh task, as from the launcher.
     */
    public static void restart() {
        Context context = CommonActivity.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
