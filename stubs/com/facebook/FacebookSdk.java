/*
 * Stand-in for the Facebook SDK's settings: the application id, and the app's signature as the
 * SDK reports it (SHA-1 of the signing certificate, URL-safe Base64; null when unsigned). Each
 * call is written to the log, tag "FacebookSdk".
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public class FacebookSdk {

    private static final String TAG = "FacebookSdk";
    private static String applicationId;

    public static void sdkInitialize(Context context) {
        Log.d(TAG, "sdkInitialize");
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        Log.d(TAG, "setApplicationId " + id);
        applicationId = id;
    }

    public static String getApplicationSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
