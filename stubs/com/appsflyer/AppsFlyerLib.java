/*
 * Stand-in for the AppsFlyer SDK. There is no AppsFlyer server here: each call is written to the
 * log, tag "AppsFlyerLib", and an event counts as sent once written. With waitForCustomerUserId
 * the launch is held until a customer user id is set, as in the SDK.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final String uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
    private boolean waitForCustomerUserId = false;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        if (waitForCustomerUserId && AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID) == null) {
            Log.d(TAG, "start: launch held until a customer user id is set");
        } else {
            Log.d(TAG, "start: launch sent");
        }
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id);
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        setCustomerUserId(id);
        Log.d(TAG, "logSession " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
