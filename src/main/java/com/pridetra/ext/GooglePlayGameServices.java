/*
 * Runs Google sign-in, Play Games and Firebase login for the app's main activity, and hands login
 * results to the script side through the Cocos2d-x JavaScript bridge. init builds one
 * GoogleApiClient with this object as its connection and failure listener; signIn connects it,
 * onConnected launches the sign-in intent, and the host activity must pass results to
 * handleActivityResult, which feeds handleSignInResult. On success a pending leaderboard or
 * achievements request set by the signInAndShow methods is served; otherwise the Google ID token
 * is exchanged for a Firebase credential and a fresh Firebase token goes to a JS callback.
 * Achievement and score calls run only while the client is connected, and init must run before the
 * methods that use the client or availability helper.
 */
package com.pridetra.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.galmevan.pas.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.pridetra.AppMainUI;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class GooglePlayGameServices
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // Request code used to invoke sign in user interactions.
    public static final int RC_SIGN_IN = 31125;
    /**
     * Handled in handleActivityResult by calling onConnected(null) again, which relaunches the
     * sign-in intent.
     */
    public static final int REQUEST_CODE_TOKEN_AUTH = 31126;
    /**
     * Passed to showErrorDialogFragment in signIn; handleActivityResult has no branch for it, so
     * its result returns false unless the response is RESULT_RECONNECT_REQUIRED.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 31127;

    /**
     * Request codes for the leaderboard and achievement screens; a RESULT_RECONNECT_REQUIRED
     * response under either one signs out and then calls NativeHelper.restart.
     */
    public static final int RC_LEADERBOARDS = 32128;
    public static final int RC_ACHIEVEMENTS = 32129;

    public static final String TAG = "debug";
    /**
     * Main activity set by init; it is the context for dialogs and toasts, the launcher of every
     * activity for result, and the GL-thread runner for the JS callback.
     */
    private AppMainUI theAppMainUI = null;
    /**
     * Taken from the activity in init and used for the credential exchange; signOut uses
     * FirebaseAuth.getInstance() instead.
     */
    private FirebaseAuth mAuth;

    // Track whether a connection failure is being resolved.
    // This is set to true while a resolution is in progress, and set
    // to false when sign in is started again or the resolution ends.
    private boolean mResolvingConnectionFailure = false;

    /**
     * Built once in init and null before it, which is why isSignedIn and signOut check for null.
     */
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleApiAvailability mGoogleService = null;

    /**
     * Set only when sign-in must happen before a screen can open; handleSignInResult serves and
     * clears at most one of the two flags per successful result.
     */
    private boolean bShowLeaderboard = false;
    private boolean bShowAchievements = false;

    /**
     * Stores the activity and builds the client but does not connect; signIn starts the
     * connection.
     */
    public void init(AppMainUI theAppMainUI) {
        this.theAppMainUI = theAppMainUI;
        this.mAuth = theAppMainUI.getAuth();
        this.mGoogleService = GoogleApiAvailability.getInstance();
        // DEFAULT_GAMES_SIGN_IN plus email and an ID token for the server client ID; that ID token
        // is what later becomes the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .requestIdToken(theAppMainUI.getString(R.string.server_client_id))
                .build();

// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(theAppMainUI)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * Any status other than SUCCESS, including errors the user could fix, counts as unavailable.
     */
    public boolean isAvailable(Activity activity) {
        return (mGoogleService.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS);
    }

    /**
     * A connected client counts as signed in whether or not the Games API itself connected; that
     * is only logged here, so the screen-opening methods test hasConnectedApi themselves.
     */
    public boolean isSignedIn() {
        boolean vResult = (mGoogleApiClient != null && mGoogleApiClient.isConnected());
        NativeHelper.log("isSignedIn: " + vResult);
        if (vResult) {
            NativeHelper.log("hasConnectedApi(Games.API): " + mGoogleApiClient.hasConnectedApi(Games.API));
        }
        return vResult;
    }

    /**
     * Signs the user out.
     */
    public void signOut() {
        // Each sign-out stage has its own try so a failure in Games sign-out still lets Google and
        // Firebase sign-out run; when the client is null or not connected, nothing is signed out
        // at all, Firebase included.
        try {
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    try {
                        if (mGoogleApiClient.hasConnectedApi(Games.API)) {
                            Games.signOut(mGoogleApiClient);
                        }
                    } catch (Exception e2) {
                        NativeHelper.log(e2);
                    }
                    try {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                        FirebaseAuth.getInstance().signOut();
                    } catch (Exception e1) {
                        NativeHelper.log(e1);
                    }
                    // Disconnecting leaves the client idle, so the next signIn connects afresh and
                    // reaches onConnected again.
                    if (mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            NativeHelper.log(e);
        }
    }

    /**
     * Clears the resolving flag so a failure on this new attempt may start a resolution. When
     * services are available the client connects in optional mode and reports back through
     * onConnected or onConnectionFailed; otherwise the user gets the library's fix-it dialog or a
     * toast.
     */
    public void signIn() {
        mResolvingConnectionFailure = false;
        final int vConnectionStatus = mGoogleService.isGooglePlayServicesAvailable(theAppMainUI);
        if (vConnectionStatus == ConnectionResult.SUCCESS) {
            Log.d(TAG, "try signIn");
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        } else {
            // Register Play Services.
            if (mGoogleService.isUserResolvableError(vConnectionStatus) &&
                    mGoogleService.showErrorDialogFragment(
                            theAppMainUI,
                            vConnectionStatus,
                            REQUEST_GOOGLE_PLAY_SERVICES)) {
                // the error dialog lets the user resolve the problem
            } else {
                // Reached when the error cannot be resolved by the user or the dialog fragment
                // could not be shown; the toast is then the only feedback.
                Toast.makeText(
                        theAppMainUI,
                        mGoogleService.getErrorString(vConnectionStatus),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only for RC_SIGN_IN and REQUEST_CODE_TOKEN_AUTH, telling the caller the result
     * was consumed; other codes return false even when they trigger a sign-out.
     */
    public boolean handleActivityResult(int requestCode, int responseCode,
                                        Intent intent) {

        Log.d(TAG, "ActivityResult.requestCode=" + requestCode);
        Log.d(TAG, "ActivityResult.resultCode=" + responseCode);

        if (requestCode == RC_SIGN_IN) {
            // The sign-in or resolution activity has ended, so a later connection failure may be
            // resolved again.
            mResolvingConnectionFailure = false;
            if (responseCode == Activity.RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                handleSignInResult(result, true);

            } else if (responseCode != Activity.RESULT_CANCELED) {
                // Any other non-cancel code, such as a Games result code, gets a mapped error
                // dialog and a sign-out so the next attempt starts from a disconnected client.
                showActivityResultError(theAppMainUI, requestCode, responseCode, R.string.signin_other_error);
                signOut();
            } else {
                // A cancelled result is still parsed; when it is not a success, handleSignInResult
                // shows its status message or signs out.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                handleSignInResult(result, true);
            }

            return true;
        } else if (requestCode == REQUEST_CODE_TOKEN_AUTH) {
            onConnected(null);
            return true;
        } else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            signOut();
            if (requestCode == RC_LEADERBOARDS || requestCode == RC_ACHIEVEMENTS) {
                NativeHelper.restart();
            }
        }
        return false;
    }

    /**
     * Runs on every successful connect, including reconnects after a suspension, and always
     * launches the Google sign-in intent under RC_SIGN_IN; the bundle is never read, so the null
     * passed from handleActivityResult is fine.
     */
    @Override
    public  void onConnected(Bundle bundle) {

      Log.d(TAG,"onConnected");
            Intent intent =Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            this.theAppMainUI.startActivityForResult(intent,RC_SIGN_IN);
    }
    /** Called when we are disconnected from Google Play Games Services. */
    @Override
    public  void onConnectionSuspended(int i) {
        // Reconnects in optional mode; a successful reconnect reaches onConnected and so shows the
        // sign-in intent again.
        Log.d(TAG, "onConnectionSuspended(): attempting to connect");
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /** Called when we are unable to connect to Google Play Games Services. */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are logged by code before any handling so they are visible even when ignored
        // below.
        Log.e(TAG, "error code: " + connectionResult.getErrorCode());

        // While a resolution activity is open, further failures are dropped so a second resolution
        // screen is not stacked on the first.
        if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed(): already resolving");
            return;
        }

        // Set before resolving and cleared below when no resolution activity started; otherwise it
        // stays set until the RC_SIGN_IN result or the next signIn clears it.
        mResolvingConnectionFailure = true;


        String msg = "There was an issue with sign in. Please try again later.";
        if (!resolveConnectionFailure(theAppMainUI, mGoogleApiClient, connectionResult,
                RC_SIGN_IN, msg)) {
            mResolvingConnectionFailure = false;
        }
    }

    /**
     * Returns true only when a resolution activity was launched; its result comes back under
     * requestCode, RC_SIGN_IN from onConnectionFailed, in handleActivityResult.
     */
    public boolean resolveConnectionFailure(Activity activity,
                                                   GoogleApiClient client,
                                                   ConnectionResult result, int requestCode, String fallbackErrorMessage) {

        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                client.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                // Returning false makes onConnectionFailed clear its flag, so a failure from the
                // fresh connect above can be resolved again.
                return false;
            }
        } else {
            // not resolvable... so show an error message
            int errorCode = result.getErrorCode();
            // getErrorDialog may return null for codes it has no dialog for, so the plain alert
            // with the fallback text covers that case.
            Dialog dialog = mGoogleService.getErrorDialog(activity, errorCode, requestCode);
            if (dialog != null) {
                dialog.show();
            } else {
                // no built-in dialog: show the fallback error message
                showAlert(activity, fallbackErrorMessage);
            }
            return false;
        }
    }
    /**
     * Maps three Games result codes to fixed string resources; any other code falls back to the
     * standard Play services dialog and then to errorDescription's string. With no activity it
     * only logs.
     */
    public void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        if (activity == null) {
            Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
            return;
        }
        Dialog errorDialog = null;

        switch (actResp) {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                errorDialog = makeSimpleDialog(activity, activity.getString(R.string.app_misconfigured));
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                errorDialog = makeSimpleDialog(activity, activity.getString(R.string.sign_in_failed));
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                errorDialog = makeSimpleDialog(activity, activity.getString(R.string.license_failed));
                break;
            default:
                // No meaningful Activity response code, so generate default Google
                // Play services dialog
                int availabilityCode = mGoogleService.isGooglePlayServicesAvailable(activity);
                errorDialog = mGoogleService.getErrorDialog(activity, availabilityCode, requestCode);
                if (errorDialog == null) {
                    // get fallback dialog
                    Log.e("BaseGamesUtils",
                            "No standard error dialog available. Making fallback dialog.");
                    errorDialog = makeSimpleDialog(activity, activity.getString(errorDescription));
                }
        }
        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    /**
     * Returns the dialog unshown so the caller decides when to show it; the OK button has no
     * listener and only dismisses.
     */
    public Dialog makeSimpleDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    /**
     * Same dialog as makeSimpleDialog, but shown at once and not returned.
     */
    public  void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

    /**
     * A null result is ignored. On success it greets the user, serves a pending screen or else
     * runs the Firebase exchange, then loads achievements; on failure it shows the status message
     * or signs out.
     */
    private void handleSignInResult(GoogleSignInResult result, boolean pLogin) {
        if (result == null) {
            return;
        }
        Log.d("debug", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();

            Log.e("debug", "display name: " + acct.getDisplayName());

            String personName = acct.getDisplayName();
            String personEmail = acct.getEmail();
            String idToken = acct.getIdToken();

            Log.e("debug", "Name: " + personName + ", email: " + personEmail);
            // Only the presence of the token is logged, never its value.
            Log.e("debug", "idToken: " + (TextUtils.isEmpty(idToken) ? "empty" : "present"));

            // The greeting appears only when the account has a non-empty email.
            if (!TextUtils.isEmpty(personEmail)) {
                Toast.makeText(theAppMainUI,
                        "Welcome " + personEmail,
                        Toast.LENGTH_SHORT).show();
            }

            // A pending screen takes the place of the Firebase exchange for this result. The
            // leaderboard is checked first, so if both flags are set only the leaderboard opens
            // and the achievements flag stays set for a later success.
            if(bShowLeaderboard){
                // auto start show leaderboard
                bShowLeaderboard = false;
                onShowLeaderboardsRequested();
            } else if(bShowAchievements){
                bShowAchievements = false;
                onShowAchievementsRequested();
            } else {
                // With a null or empty token the Firebase step is skipped and the JS side is never
                // called for this sign-in.
                if (!TextUtils.isEmpty(idToken)) {
                    AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                    // The listener is bound to the activity, so the Task API drops it if the
                    // activity stops before the exchange finishes.
                    mAuth.signInWithCredential(credential)
                            .addOnCompleteListener(this.theAppMainUI, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        // Sign in success, update UI with the signed-in user's information
                                        Log.d("TAG", "signInWithCredential:success");
                                        final FirebaseUser user = mAuth.getCurrentUser();
                                        // getIdToken(true) forces a refresh, so the script
                                        // receives a fresh Firebase token, not the Google token;
                                        // this idToken shadows the outer one.
                                        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                            @Override
                                            public void onComplete(Task<GetTokenResult> task) {
                                                if(task.isSuccessful()) {
                                                    final String idToken = task.getResult().getToken();
                                                    // evalString must run on the Cocos2d-x GL thread, so
                                                    // the JS call is posted there rather than run on
                                                    // this callback's thread.
                                                    theAppMainUI.runOnGLThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // The payload holds the Firebase display name under
                                                                // u and the fixed string googleplay under p.
                                                                JSONObject jsonObj = new JSONObject();
                                                                jsonObj.put("u", user.getDisplayName());
                                                                jsonObj.put("p", "googleplay");
                                                                // NO_WRAP keeps the Base64 on one line, with no line
                                                                // breaks, so the value fits inside the quoted
                                                                // JS string. For example, a 26-byte JSON payload
                                                                // encodes to 36 characters.
                                                                String base64 = Base64.encodeToString(jsonObj.toString().getBytes("UTF-8"), Base64.NO_WRAP);
                                                                // Base64 keeps quotes or backslashes in the display
                                                                // name from ending the JS string literal early.
                                                                Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.Firebase.onLoginResult(\"" + base64 + "\", \"" + idToken + "\");");
                                                            } catch (Exception e) {
                                                                // Any JSON or encoding exception is logged and the
                                                                // JS callback is not made.
                                                                NativeHelper.log(e);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // A failed token refresh is only logged; the JS side
                                                    // gets no callback.
                                                    Log.w("TAG", "signInWithCredential:failure", task.getException());
                                                }
                                            }
                                        });
                                    } else {
                                        // If sign in fails, log the error.
                                        Log.w("debug", "signInWithCredential:failure", task.getException());
                                    }
                                }
                            });
                }
            }
            // Runs after every successful sign-in, whichever branch ran above, and only logs each
            // achievement's state.
            loadAchievements(); // load achievement
        } else if(result != null) {
            Status vRslt = result.getStatus();
            if(vRslt!=null){
                int status = vRslt.getStatusCode(); //GoogleSignInStatusCodes, GoogleSignInStatusCodes.SIGN_IN_REQUIRED, GoogleSignInStatusCodes.SIGN_IN_FAILED
                String message = vRslt.getStatusMessage();
                NativeHelper.log("GoogleSignInResult: " + status + ", " + message);
                // With a message the user sees it in an alert and the client stays as it is;
                // without one the client is signed out.
                if(message != null){
                    showAlert(theAppMainUI, message);
                } else {
                    signOut();
                }
            } else {
                NativeHelper.log("GoogleSignInResult: null, null");
            }

        }

    }

    /**
     * Uses the singleton directly, so it works before init and without an instance.
     */
    public static String getErrorMessage(int statusCode) {
        return GoogleApiAvailability.getInstance().getErrorString(statusCode);
    }

    /**
     * Opens the leaderboard at once when connected, shows a not-available dialog when Play
     * services are missing, and otherwise flags the request and starts sign-in.
     */
    public void signInAndShowLeaderboard() {
        // Clearing first stops a request left from an earlier failed sign-in from firing later.
        bShowLeaderboard = false;
        NativeHelper.log("signInAndShowLeaderboard");
        if (isSignedIn()) {
            onShowLeaderboardsRequested();
        }
        else if(!isAvailable(theAppMainUI)){
            makeSimpleDialog(theAppMainUI, theAppMainUI.getString(R.string.leaderboards_not_available)).show();
        }
        else{
            // Set before signIn so handleSignInResult opens the leaderboard once sign-in succeeds.
            bShowLeaderboard = true;
            signIn();
        }

    }

    /**
     * Same three cases as signInAndShowLeaderboard, for the achievements screen.
     */
    public void signInAndShowAchievements() {
        bShowAchievements = false;
        NativeHelper.log("signInAndShowAchievements");
        if (isSignedIn()) {
            onShowAchievementsRequested();
        }
        else if(!isAvailable(theAppMainUI)){
            makeSimpleDialog(theAppMainUI, theAppMainUI.getString(R.string.achievements_not_available)).show();
        }
        else{
            bShowAchievements = true;
            signIn();
        }

    }


    /**
     * Needs the Games API connected as well, so a connected client without it gets the
     * not-available dialog; the screen's result returns under RC_LEADERBOARDS.
     */
    public void onShowLeaderboardsRequested() {
        bShowLeaderboard = false;
        if (isSignedIn() && mGoogleApiClient.hasConnectedApi(Games.API)) {
            NativeHelper.log("Try Show Leaderboards");
            this.theAppMainUI.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
                    RC_LEADERBOARDS);
        } else {
            makeSimpleDialog(theAppMainUI, theAppMainUI.getString(R.string.leaderboards_not_available)).show();
        }
    }


    /**
     * Same rule as the leaderboard method; the result returns under RC_ACHIEVEMENTS.
     */
    public void onShowAchievementsRequested() {
        bShowAchievements = false;
        if (isSignedIn() && mGoogleApiClient.hasConnectedApi(Games.API)) {
            NativeHelper.log("Try Show Achievements");
            this.theAppMainUI.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    RC_ACHIEVEMENTS);
        } else {
            makeSimpleDialog(theAppMainUI, theAppMainUI.getString(R.string.achievements_not_available)).show();
        }
    }

    /**
     * When not signed in the unlock is skipped and not queued; otherwise the outcome only reaches
     * the log through the callback.
     */
    public void unlockAchievement(String pAchiID) {
        NativeHelper.log("try unlockAchievement with " + pAchiID);
        if (isSignedIn()) {
            PendingResult<Achievements.UpdateAchievementResult> pd = Games.Achievements.unlockImmediate(mGoogleApiClient, pAchiID);
            pd.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                    if (updateAchievementResult != null) {
                        Status status = updateAchievementResult.getStatus();
                        String achiID = updateAchievementResult.getAchievementId();

                        // Success needs a non-empty returned ID and a null status or code 0, the
                        // success code; an empty ID counts as failure even with code 0.
                        if (achiID != null && achiID.length() > 0 && (status == null || status.getStatusCode() == 0)) {
                            NativeHelper.log("unlockAchievement success with " + achiID);
                        }
                        else {
                            NativeHelper.log("unlockAchievement fail with " + achiID);
                            NativeHelper.log("[ERROR] " + status.toString());
                        }
                    }
                    else {
                        // No result came back, so the requested ID is logged instead of a returned
                        // one.
                        NativeHelper.log("unlockAchievement fail with " + pAchiID);
                    }
                }
            });
        }
    }

    /**
     * Adds pNumSteps to the current progress, with the same sign-in check and success test as
     * unlockAchievement.
     */
    public void incrementAchievement(String pAchiID, int pNumSteps) {
        NativeHelper.log("try incrementAchievement with " + pAchiID + " and score is " + pNumSteps);
        if (isSignedIn()) {
            PendingResult<Achievements.UpdateAchievementResult> pd = Games.Achievements.incrementImmediate(mGoogleApiClient, pAchiID, pNumSteps);
            pd.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                    if (updateAchievementResult != null) {
                        Status status = updateAchievementResult.getStatus();
                        String achiID = updateAchievementResult.getAchievementId();

                        if (achiID != null && achiID.length() > 0 && (status == null || status.getStatusCode() == 0)) {
                            NativeHelper.log("incrementAchievement success with " + achiID);
                        }
                        else {
                            NativeHelper.log("incrementAchievement fail with " + achiID);
                            NativeHelper.log("[ERROR] " + status.toString());
                        }
                    }
                    else {
                        NativeHelper.log("incrementAchievement fail with " + pAchiID);
                    }
                }
            });
        }
    }

    /**
     * Adds exactly one step.
     */
    public void incrementAchievement(String pAchiID) {
        incrementAchievement(pAchiID, 1);
    }

    /**
     * Sets progress to the absolute count pNumSteps instead of adding to it; the success test
     * matches the other achievement calls.
     */
    public void setAchievementSteps(String pAchiID, int pNumSteps) {
        NativeHelper.log("try setAchievementSteps with " + pAchiID + " and score is " + pNumSteps);
        if (isSignedIn()) {
            PendingResult<Achievements.UpdateAchievementResult> pd = Games.Achievements.setStepsImmediate(mGoogleApiClient, pAchiID, pNumSteps);
            pd.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                    if (updateAchievementResult != null) {
                        Status status = updateAchievementResult.getStatus();
                        String achiID = updateAchievementResult.getAchievementId();

                        if (achiID != null && achiID.length() > 0 && (status == null || status.getStatusCode() == 0)) {
                            NativeHelper.log("setAchievementSteps success with " + achiID);
                        }
                        else {
                            NativeHelper.log("setAchievementSteps fail with " + achiID);
                            NativeHelper.log("[ERROR] " + status.toString());
                        }
                    }
                    else {
                        NativeHelper.log("setAchievementSteps fail with " + pAchiID);
                    }
                }
            });
        }
    }

    /**
     * Skipped when not signed in. Unlike the achievement calls, success here needs a non-null
     * status with code 0, and then the whole result object is logged.
     */
    public void submitScore(String pBoardID, long pScore) {

        NativeHelper.log("try submitScore with " + pBoardID + " and score is " + pScore);
        if (isSignedIn()) {
            PendingResult<Leaderboards.SubmitScoreResult> pd = Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, pBoardID, pScore);
            pd.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                @Override
                public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
                    if (submitScoreResult != null) {
                        Status status = submitScoreResult.getStatus();
                        submitScoreResult.getScoreData();

                        if (status != null && status.getStatusCode() == 0) {
                            NativeHelper.log(submitScoreResult.toString());
                        }
                        else {
                            NativeHelper.log("submitScore fail with " + pBoardID);
                        }
                    }
                    else {
                        NativeHelper.log("submitScore fail with " + pBoardID);
                    }
                }
            });
        }
    }


    /**
     * Loads with forceReload false, so cached data may be used, and only logs each achievement's
     * ID, type, steps and state; nothing is returned or sent to JS. It has no sign-in check and is
     * called only after a successful sign-in.
     */
    private void loadAchievements() {
        PendingResult<Achievements.LoadAchievementsResult> result =
                Games.Achievements.load(mGoogleApiClient,false);
        result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                if (loadAchievementsResult != null) {
                    Status status = loadAchievementsResult.getStatus();
                    // A non-zero status ends the load with nothing logged.
                    if (status.getStatusCode() != 0) {
                        // loading failed, nothing to report
                    } else {
                        // process success
                        final AchievementBuffer buffer = loadAchievementsResult.getAchievements();
                        final int size = buffer.getCount();
                        for(int i = 0; i < size; ++i) {
                            Achievement achi = buffer.get(i);
                            String pAchiID = achi.getAchievementId();
                            // Any state other than unlocked, hidden or revealed, counts as locked.
                            boolean isLocked = achi.getState() != Achievement.STATE_UNLOCKED;
                            boolean isIncrement = achi.getType() == Achievement.TYPE_INCREMENTAL;
                            if(isIncrement){
                                int steps = achi.getCurrentSteps();
                                NativeHelper.log(pAchiID + ", is incremental, steps is " + steps + ", now " + (isLocked ? "is locked" : "is unlocked"));
                            } else{
                                NativeHelper.log(pAchiID + ", is not incremental, now " + (isLocked ? "is locked" : "is unlocked"));
                            }
                        }
                        // Releases the buffer only after the loop, since each Achievement reads
                        // its data from it.
                        buffer.release();
                    }
                }
            }
        });
    }

}
