/*
 * Links Facebook login to Firebase Authentication and hands the result to the game's JavaScript.
 * initSdk must run first: it stores the activity and its FirebaseAuth, makes sure the SDK has an
 * app id, and registers a login callback on a CallbackManager. The activity must forward its
 * results to that manager through handleActivityResult. A successful login goes from that callback
 * to handleFacebookAccessToken, then to a Firebase sign-in, a fresh ID token and finally a script
 * call on the GL thread. The static getters read the SDK's current access token and fall back to
 * empty values when it is missing or expired.
 */
package com.pridetra.ext;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.pridetra.AppMainUI;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class FacebookSdkImpl {

    private final static String TAG = "debug";

    /**
     * Set in initSdk from the activity and used for the Firebase sign-in.
     */
    private FirebaseAuth mAuth;

    /**
     * Null until initSdk runs; while it is null, handleActivityResult returns false.
     */
    private CallbackManager mHelper = null;

    private AppMainUI theAppMainUI = null;

    public void initSdk(final AppMainUI theActivity) {
        theAppMainUI = theActivity;
        mAuth = theActivity.getAuth();

        FacebookSdk.sdkInitialize(theAppMainUI.getApplicationContext());

        // Falls back to the facebook_app_id string resource only when the SDK has no app id; an
        // empty resource leaves the id unset.
        if (TextUtils.isEmpty(FacebookSdk.getApplicationId())) {
            String applicationId = theAppMainUI.getString("facebook_app_id");
            if (!TextUtils.isEmpty(applicationId)) {
                FacebookSdk.setApplicationId(applicationId);
            }
        }

        NativeHelper.log("signatures : " + FacebookSdk.getApplicationSignature(theAppMainUI.getApplicationContext()));

        mHelper = CallbackManager.Factory.create();

        // This callback gets login results only after handleActivityResult has passed the activity
        // result to mHelper.
        LoginManager.getInstance().registerCallback(mHelper, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();

                // A missing or expired token ends the flow with a log entry, and nothing reaches
                // the script side.
                if (accessToken == null || accessToken.isExpired()) {
                    NativeHelper.log("in LoginResult, accessToken.isExpired");

                } else {
                    NativeHelper.log("in LoginResult, accessToken received");

                    handleFacebookAccessToken(accessToken);
                }
            }

            @Override
            public void onCancel() {
                NativeHelper.log("FB.Login.onCancel");
                // The cancel message reuses the text GooglePlayGameServices gives for the Play
                // services CANCELED code.
                String message = GooglePlayGameServices.getErrorMessage(ConnectionResult.CANCELED);
                Toast.makeText(AppMainUI.getInstance(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                NativeHelper.log("FB.Login.onError");

                if (e != null) {
                    Toast.makeText(AppMainUI.getInstance(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    static public String getAccessToken() {

        // Stays "" when there is no current token or it has expired.
        String accessToken = "";

        AccessToken tk = AccessToken.getCurrentAccessToken();
        if (tk != null && !tk.isExpired()) {
            accessToken = tk.getToken();
        }

        return accessToken;
    }

    static public String getUserID() {
        String userID = "";

        AccessToken tk = AccessToken.getCurrentAccessToken();
        if (tk != null && !tk.isExpired()) {
            userID = tk.getUserId();
        }

        return userID;
    }

    /**
     * Returns 1 for a current, unexpired token and 0 otherwise, as an int rather than a boolean.
     */
    static public int isSignedIn() {
        int signedIn = 0;

        AccessToken tk = AccessToken.getCurrentAccessToken();
        if (tk != null && !tk.isExpired()) {
            signedIn = 1;
        }

        return signedIn;
    }

    public void signIn() {
        AppMainUI theActivity = AppMainUI.getInstance();

        // Asks only for public_profile and email. The outcome arrives through the callback
        // registered in initSdk, once handleActivityResult forwards it.
        LoginManager.getInstance().logInWithReadPermissions(theActivity, Arrays.asList("public_profile", "email"));
    }

    public void signOut() {
        LoginManager.getInstance().logOut();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "ActivityResult.requestCode=" + requestCode);
        Log.d(TAG, "ActivityResult.resultCode=" + resultCode);

        if (mHelper != null) {
            // Returns whether the CallbackManager handled this result, so the caller can try other
            // handlers when it did not.
            return mHelper.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    public void doLikeUs() {
        try {

            // getPackageInfo throws when the Facebook app is not installed, which sends control to
            // the catch block. The catch block opens the web page in a browser instead, and a
            // failing startActivity lands there too.
            PackageInfo packageInfo = theAppMainUI.getPackageManager().getPackageInfo("com.facebook.katana", 0);  //Checks if FB is even installed.

            Intent likeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID" )); //Trys to make intent with FB's URI

            // When the installed app's version code reaches this value, the page opens through the
            // facewebmodal link instead of the page link.
            if (packageInfo.versionCode >= 99999999) {
                likeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/ExampleGamePage"));
            }

            theAppMainUI.startActivity(likeIntent);

        } catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleGamePage"));

            theAppMainUI.startActivity(i);
        }

    }

    public void checkLike() {
        // Returns at once when there is no live token. Otherwise it sends a GET for that user's
        // likes without waiting for the reply.
        String userID = getUserID();

        if (TextUtils.isEmpty(userID)) {
            return;
        }

        Log.d(TAG, userID);

        // /{object-id}/likes
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + userID + "/likes",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                    }
                }

        );

        request.executeAsync();

    }

    private void handleFacebookAccessToken(final AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        // Exchanges the Facebook token for a Firebase credential and signs in. Because the
        // listener is bound to theAppMainUI, it is removed if that activity stops before the task
        // completes.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(theAppMainUI, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, pass the signed-in user to the script side
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();

                            // Passing true forces a fresh ID token from the server rather than a
                            // cached one.
                            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        String idToken = task.getResult().getToken();

                                        // The script call is posted to the GL thread rather than
                                        // made on this callback's thread.
                                        theAppMainUI.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // For a user named Sam the object is
                                                    // {"u":"Sam","p":"facebook"}. It is Base64 encoded
                                                    // and passed, with the ID token, as the two string
                                                    // arguments of onLoginResult.
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("u", user.getDisplayName());
                                                    jsonObject.put("p", "facebook");
                                                    // The user JSON is Base64 encoded so it can sit
                                                    // inside a quoted JavaScript string. NO_WRAP keeps
                                                    // it on one line, with no line breaks.
                                                    Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.Firebase.onLoginResult(\"" + Base64.encodeToString(jsonObject.toString().getBytes("UTF-8"), Base64.NO_WRAP) + "\", \"" + idToken + "\");");
                                                } catch (Exception ignored) {
                                                    NativeHelper.log(ignored);
                                                }

                                            }
                                        });

                                    }
                                }
                            });

                        } else {
                            // A failed sign-in is only logged, and the script side receives no
                            // call.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }

                    }
                });
    }

}
