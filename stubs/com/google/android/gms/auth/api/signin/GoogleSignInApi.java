/*
 * Stand-in for Google Sign-In. The sign-in screen belongs to Google Play services: its Intent is
 * started for result, and the answer is read from the result Intent that comes back, with the
 * extras "email", "displayName" and "idToken" for an account, or else "statusCode" (12501,
 * cancelled, when absent) and "statusMessage". An account answered to a client's sign-in Intent is
 * signed in on that client until signOut. Each call is written to the log, tag "GoogleSignIn".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    static final String TAG = "GoogleSignIn";
    private GoogleApiClient signingIn;

    static Intent signInIntent(String serverClientId) {
        Log.d(TAG, "getSignInIntent");
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms")
                .putExtra("serverClientId", serverClientId);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        signingIn = client;
        return signInIntent(null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleApiClient client = signingIn;
        signingIn = null;
        if (data == null) {
            return null;
        }
        if (data.hasExtra("email")) {
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("email"),
                    data.getStringExtra("displayName"), data.getStringExtra("idToken"));
            if (client != null) {
                client.setSignedInAccount(account);
            }
            return new GoogleSignInResult(account, new Status(0, null));
        }
        return new GoogleSignInResult(null, new Status(data.getIntExtra("statusCode", 12501), data.getStringExtra("statusMessage")));
    }

    public void signOut(GoogleApiClient client) {
        Log.d(TAG, "signOut");
        client.setSignedInAccount(null);
    }
}
