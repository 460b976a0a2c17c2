/*
 * Stand-in for Facebook's CallbackManager: it reads the login screen's result Intent (see
 * LoginManager) and hands it to the callback that LoginManager registered.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Date;

/**
 * A concrete class here, whereas in the Facebook SDK CallbackManager is an interface whose Factory
 * returns an implementation of it.
 */
public class CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"), data.getStringExtra("name"),
                    new Date(data.getLongExtra("expires", Long.MAX_VALUE)));
            AccessToken.setCurrentAccessToken(accessToken);
            loginCallback.onSuccess(new LoginResult(accessToken));
        } else if (data != null && data.hasExtra("error")) {
            loginCallback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
