/*
 * Stand-in for a Firebase user: its id follows from the credential, and its ID token is this
 * stand-in's own, "firebase." and that id.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {

    private final String uid;
    private final String displayName;

    FirebaseUser(AuthCredential credential) {
        uid = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.token).getBytes()).toString();
        displayName = credential.displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Task.forResult(new GetTokenResult("firebase." + uid));
    }
}
