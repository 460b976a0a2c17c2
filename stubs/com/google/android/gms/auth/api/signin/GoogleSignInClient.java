/* Stand-in for Google Sign-In's client; see GoogleSignInApi for the sign-in screen's Intent. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return GoogleSignInApi.signInIntent(options.serverClientId);
    }

    public Task<Void> signOut() {
        Log.d(GoogleSignInApi.TAG, "signOut");
        return Task.forResult(null);
    }
}
