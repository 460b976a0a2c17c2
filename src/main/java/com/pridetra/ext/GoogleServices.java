/*
 * Signs a Google account in and hands the result to the script. signIn starts the account chooser.
 * handleActivityResult takes the returned account's ID token and signs in to Firebase Auth with
 * it. It then fetches a fresh Firebase ID token and passes the display name and that token to the
 * script on the GL thread. init must run before any other method, because each of them uses the
 * client or the FirebaseAuth that only init sets; before that they throw NullPointerException.
 */
package com.pridetra.ext;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.galmevan.pas.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.pridetra.AppMainUI;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Google account sign-in for messages 10, 11 and 12. A signed-in account is linked to Firebase
 * Auth and reported to the script side, as GooglePlayGameServices and FacebookSdkImpl do theirs.
 */
public class GoogleServices {

    /**
     * Tag for the warnings logged when the Google or Firebase sign-in fails.
     */
    private final static String TAG = "debug";

    /**
     * Distinct from every other request code the activity uses, since AppMainUI hands every
     * activity result to handleActivityResult.
     */
    public static final int RC_GOOGLE_SIGN_IN = 31124;

    /**
     * Set once by init and used both to start the sign-in screen and as the lifecycle owner of the
     * Firebase listener.
     */
    private AppMainUI theAppMainUI = null;
    /**
     * Taken from the activity in init; signOut, the credential sign-in and the getCurrentUser
     * lookup all go through this one instance.
     */
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient = null;

    /**
     * The ID token requested with default_web_client_id is what builds the Firebase credential.
     */
    public void init(AppMainUI theActivity) {
        theAppMainUI = theActivity;
        mAuth = theActivity.getAuth();
        // requestIdToken is what makes the returned account carry an ID token; without it,
        // getIdToken in handleActivityResult would have nothing to pass to GoogleAuthProvider.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(theActivity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(theActivity, gso);
    }

    /**
     * The chooser's answer comes back through the activity's onActivityResult, which must pass it
     * to handleActivityResult for the login to go on.
     */
    public void signIn() {
        theAppMainUI.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    /**
     * Clears both sessions, the Google client's and Firebase's; the Google signOut task is started
     * but not waited on.
     */
    public void signOut() {
        mGoogleSignInClient.signOut();
        mAuth.signOut();
    }

    /**
     * Returns false only for a foreign request code, so the caller can offer the result elsewhere;
     * true means the result was consumed, even when the sign-in failed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            return false;
        }

        // A cancelled or failed sign-in is only logged; the script side gets no callback.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The task is read at once with isSuccessful and getResult rather than through a listener,
        // so it is taken as already complete here.
        if (!task.isSuccessful()) {
            Log.w(TAG, "Google sign in failed", task.getException());
            return true;
        }

        // Only the Google ID token goes into the credential; the access token is null. The
        // listener is tied to the activity, so it is not called once that activity has stopped.
        mAuth.signInWithCredential(GoogleAuthProvider.getCredential(task.getResult().getIdToken(), null))
                .addOnCompleteListener(theAppMainUI, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            return;
                        }
                        final FirebaseUser user = mAuth.getCurrentUser();
                        // Passing true forces a refresh, so the script always receives a newly
                        // issued Firebase token rather than the Google one. If the refresh fails,
                        // nothing reaches the script.
                        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(Task<GetTokenResult> task) {
                                if (task.isSuccessful()) {
                                    onLoginResult(user.getDisplayName(), task.getResult().getToken());
                                }
                            }
                        });
                    }
                });
        return true;
    }

    private void onLoginResult(final String name, final String idToken) {
        // Script code must be evaluated on the engine's GL thread, so the bridge call is queued
        // there rather than made from the Firebase callback thread.
        theAppMainUI.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("u", name);
                    jsonObj.put("p", "google");
                    // NO_WRAP keeps the Base64 on a single line so it fits inside the quoted
                    // script string. For example, the name Ann yields the JSON
                    // {"u":"Ann","p":"google"}, which is encoded from its UTF-8 bytes.
                    String base64 = Base64.encodeToString(jsonObj.toString().getBytes("UTF-8"), Base64.NO_WRAP);
                    Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.Firebase.onLoginResult(\"" + base64 + "\", \"" + idToken + "\");");
                } catch (Exception e) {
                    NativeHelper.log(e);
                }
            }
        });
    }
}
