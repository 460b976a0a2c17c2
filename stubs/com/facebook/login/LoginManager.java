/*
 * Stand-in for Facebook Login. The login screen belongs to the Facebook app: its Intent is started
 * for result under request code 64206, and CallbackManager reads the answer from the result Intent:
 * the extras "access_token", "user_id", "name" and "expires" (epoch ms) for a login, "error" for an
 * error, anything else is a cancel. Each call is written to the log, tag "LoginManager".
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    private static final String TAG = "LoginManager";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
