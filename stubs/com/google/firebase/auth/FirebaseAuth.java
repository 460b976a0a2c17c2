/*
 * Stand-in for Firebase Authentication. There is no Firebase project here: a credential with a
 * token signs in a user made from it, a credential without one fails, and each call is written to
 * the log, tag "FirebaseAuth".
 */
package com.google.firebase.auth;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        Log.d(TAG, "signOut");
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Log.d(TAG, "signInWithCredential " + credential.provider);
        if (TextUtils.isEmpty(credential.token)) {
            return Task.forException(new IllegalArgumentException("The credential has no token"));
        }
        currentUser = new FirebaseUser(credential);
        return Task.forResult(new AuthResult() {
        });
    }
}
