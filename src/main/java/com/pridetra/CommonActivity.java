/*
 * Runs the game's root activity on a Cocos2d-x surface. onCreate lets only the task-root instance
 * continue, keeps a weak static handle to it and calls initCocos2dx. initCocos2dx gathers device,
 * build and install details into one JSON string stored on NativeHelper. The static handle is
 * shared state that getInstance and getContext read from anywhere in the program. Each gathering
 * step sits in its own try block, so a failure drops only that step's keys, and destroying the
 * root instance clears the handle and ends the process.
 */
package com.pridetra;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridetra.ext.InvokeHandler;
import com.pridetra.ext.MyHelpshiftImpl;
import com.pridetra.ext.NativeHelper;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class CommonActivity extends Cocos2dxActivity {

    /**
     * Created once when the class loads and shared by every instance and caller.
     */
    public static final InvokeHandler theMsgHandler = new InvokeHandler();

    /**
     * Held weakly so the static field does not keep a destroyed activity alive; set in onCreate
     * and cleared in onDestroy, in both cases only for the task-root instance.
     */
    private static WeakReference<CommonActivity> self = null;

    /**
     * Application context stored once the task-root instance is created.
     */
    private static Context context = null;

    /**
     * @return 返回Android手机上下文
     */
    public static Context getContext() {

        // Yields null before onCreate has set the handle and after onDestroy or garbage collection
        // clears it, so callers must check the result for null.
        CommonActivity theActivity = getInstance();
        if (theActivity == null) {
            return null;
        }

        return theActivity.getApplicationContext();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A second instance started on top of an existing task finishes at once, so the handle
        // keeps pointing at the running instance.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        NativeHelper.log("new CommonActivity");
        FirebaseCrashlytics.getInstance().log("Activity created");
        context = getApplicationContext();

        NativeHelper.killOtherApp(this, getPackageName());

        // The handle is set only after the task-root check, so a second instance never replaces
        // it.
        self = new WeakReference<>(this);
        initCocos2dx();
    }

    public void initSDK(String sdkWithoutFB, String listSalt) {
        NativeHelper.log("initSDK");

        FirebaseCrashlytics.getInstance().log("initSDK");

        // Logs whatever value NativeHelper returns for this key.
        NativeHelper.log(NativeHelper.getValue("ww3.saved.machinecode"));
    }

    public String getString(String name) {
        try {
            // Looks the resource up by its name rather than its id through NativeHelper.getResId,
            // then calls the int overload. A missing name or any other failure is logged and
            // yields an empty string rather than an exception, so callers test the result with
            // TextUtils.isEmpty.
            String s = getString(NativeHelper.getResId(getPackageName(), "string", name));

            NativeHelper.log(name + "=" + s);

            return s;
        } catch (Exception ignored) {
            NativeHelper.log(ignored);
        }

        return "";
    }

    public void initCocos2dx() {
        try {
            // A failure here is only logged, and the sys fields read below are used as they are.
            NativeHelper.checkSys();
        } catch (Exception e) {
            NativeHelper.log(e);
        }

        JSONObject jsonObject = null;

        // An exception stops the remaining puts of this block, but keys already added stay.
        // WRITE_EXTERNAL appears only when storage permission is granted; otherwise the key is
        // absent.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("FINGERPRINT", NativeHelper.sysFINGERPRINT);
            jsonObject.put("MODEL", NativeHelper.sysMODEL);
            jsonObject.put("PRODUCT", NativeHelper.sysPRODUCT);
            jsonObject.put("PackageName", getPackageName());
            jsonObject.put("VersionCode", NativeHelper.getVersionCode());
            jsonObject.put("VersionName", NativeHelper.getVersionName());
            jsonObject.put("SDK", Build.VERSION.SDK_INT);
            jsonObject.put("DeviceName", NativeHelper.getDeviceName());
            jsonObject.put("DeviceVersion", NativeHelper.getDeviceVersion());
            jsonObject.put("Country", NativeHelper.getCountry());
            jsonObject.put("Language", NativeHelper.getLanguage());

            jsonObject.put("ChannelName", NativeHelper.getMetaData("ChannelName"));
            jsonObject.put("SDK_INT", Build.VERSION.SDK_INT);

            MyHelpshiftImpl.addProperty("Country", NativeHelper.getCountry());
            MyHelpshiftImpl.addProperty("Language", NativeHelper.getLanguage());
            MyHelpshiftImpl.addProperty("Version", NativeHelper.getVersionName());

            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                jsonObject.put("WRITE_EXTERNAL", "OK");
            }

        } catch (Exception ex) {
            NativeHelper.log(ex);
        }

        try {
            String token = NativeHelper.getFirebaseToken();
            // jsonObject stays null only if its constructor failed, which is why each later block
            // checks it. A null or empty token adds no key.
            if (jsonObject != null && !TextUtils.isEmpty(token)) {
                jsonObject.put("firebase", token);
            }
        } catch (Exception ex) {
            NativeHelper.log(ex);
        }

        if (jsonObject != null) {

            try {
                jsonObject.put("ImageCache", NativeHelper.getImageCachePath());

                String referrer = NativeHelper.getValue("psreferrer");
                if (!TextUtils.isEmpty(referrer)) {
                    jsonObject.put("referrer", referrer);
                }

            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }

        if (jsonObject != null) {
            try {
                // If the object could not be built, strSysInfo keeps its previous value.
                NativeHelper.strSysInfo = jsonObject.toString();
                NativeHelper.log(NativeHelper.strSysInfo);
            } catch (Exception e) {
                NativeHelper.log(e);
            }
        }

        try {
            // String.replace swaps every occurrence of "base" in the APK path, so
            // /data/app/x/base.apk becomes /data/app/x/split_libAssetsMultidex.apk.
            NativeHelper.assetsPath = getPackageResourcePath().replace("base", "split_libAssetsMultidex");
        } catch (Exception e) {
            NativeHelper.log(e);
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The arguments give 5 red, 6 green, 5 blue, 0 alpha, 16 depth and 8 stencil bits.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Request an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    /**
     * @return 返回应用的Activity实例
     */
    public static CommonActivity getInstance() {
        return self == null ? null : self.get();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("debug", "----------------Base.onResume-----------------");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("debug", "----------------Base.onPause-----------------");
    }

    @Override
    protected void onDestroy() {
        Log.d("debug", "----------------Base.onDestroy-----------------");

        super.onDestroy();

        // A finished second instance leaves the running one as it is. Otherwise this clears the
        // static handle, then ends the whole process. System.exit is reached only if killProcess
        // returns.
        if (!isTaskRoot()) {
            return;
        }
        self = null;
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("debug", "----------------Base.onNewIntent-----------------");
        super.onNewIntent(intent);

        // Stores the new intent so later getIntent calls see it rather than the launch intent.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        Log.d("debug", "----------------AppMainUI.onStart-----------------");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("debug", "----------------AppMainUI.onStop-----------------");
        super.onStop();
    }

    /**
     * Returns true at once when EasyPermissions reports WRITE_SETTINGS as granted. Otherwise, on
     * API 23 and later it asks Settings.System.canWrite, and on older releases it checks the
     * manifest grant directly. No request is made here, whatever forceRequest holds.
     */
    public boolean canWriteSetting(boolean forceRequest) {

        String[] permissions = {
                Manifest.permission.WRITE_SETTINGS
        };

        if (EasyPermissions.hasPermissions(this, permissions)) {
            return true;
        }

        boolean can = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            can = Settings.System.canWrite(this);
        } else {
            int r = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS);
            can = (r == PackageManager.PERMISSION_GRANTED);
        }

        return can;
    }

    /**
     * Implemented in native code, so each call needs the game's native library to be loaded.
     */
    public static native void submitUserHead(String url);
    public static native void uploadUserHeadImage(String filepath);
}
