/* Stand-in for Google Sign-In's client entry points; see GoogleSignInApi for the result Intent. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            return Task.forException(new IllegalArgumentException("No sign-in result"));
        }
        if (!result.isSuccess()) {
            // Fails with a plain Exception that carries the status text, where the Play services
            // library fails with an ApiException.
            return Task.forException(new Exception(result.getStatus().toString()));
        }
        return Task.forResult(result.getSignInAccount());
    }
}
