/*
 * Sign-in flows, checked through the logged calls and the result each started screen is given.
 * Google account sign-in runs on messages 10 to 12 and goes on to Firebase. Facebook login, logout
 * and like run on messages 13 to 15. Play Games sign-in is set off by the leaderboard, achievement
 * and score messages 7000 to 7005. A successful login is confirmed by the evalString call that
 * passes the Base64 user JSON and a token to the script. Failure paths show dialogs or toasts and
 * send nothing to Firebase.
 */
package com.pridetra;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.galmevan.pas.R;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.pridetra.ext.FacebookSdkImpl;
import com.pridetra.ext.GooglePlayGameServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends GameTest {

    /** A name whose login JSON is longer than one line of wrapped Base64. */
    private static final String LONG_NAME = "\u0639\u0628\u062f \u0627\u0644\u0631\u062d\u0645\u0646 \u0628\u0646 \u0639\u0628\u062f \u0627\u0644\u0639\u0632\u064a\u0632";
    /**
     * One signed-in account shared by the Play Games tests.
     */
    private static final Intent ANN = account("Ann");

    /**
     * The ID token has the three dot-separated parts of a JWT, with the name claim in URL-safe
     * Base64 in the middle.
     */
    private static Intent account(String name) {
        String claims = "{\"name\":\"" + name + "\"}";
        return new Intent().putExtra("email", "ann@example.com").putExtra("displayName", name)
                .putExtra("idToken", "h." + Base64.encodeToString(claims.getBytes(UTF_8), Base64.URL_SAFE | Base64.NO_WRAP) + ".s");
    }

    /**
     * Rebuilds the NO_WRAP Base64 that the sign-in code sends and looks for the evalString call
     * that starts with it, followed by a token that begins with firebase.
     */
    private static boolean loginResult(String user) {
        String base64 = Base64.encodeToString(user.getBytes(UTF_8), Base64.NO_WRAP);
        return logged("evalString", "JoyE.SDKManager.Firebase.onLoginResult(\"" + base64 + "\", \"firebase.");
    }

    /**
     * expires is in milliseconds, so a past value gives a token that has already expired.
     */
    private static Intent facebookLogin(long expires, String name) {
        return new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "42").putExtra("name", name).putExtra("expires", expires);
    }

    private static String latestDialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void googleAccountSignInReachesFirebaseAndTheScript() {
        start("com.google.android.gms");
        // Message 10 signs out first and starts the sign-in screen only later, within 1500 ms.
        send(10);
        assertTrue(logs("GoogleSignIn").contains("signOut"));
        later(1500);
        Intent signIn = answer(Activity.RESULT_OK, account(LONG_NAME));
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        assertTrue(logs("FirebaseAuth").contains("signInWithCredential google.com"));
        assertTrue(loginResult("{\"u\":\"" + LONG_NAME + "\",\"p\":\"google\"}"));
    }

    @Test
    public void cancelledGoogleSignInTellsTheScriptNothing() {
        start("com.google.android.gms");
        // Message 12 also signs out before its sign-in; message 11 signs out again, which makes
        // two signOut entries, and the cancelled result reaches Firebase with nothing.
        send(12);
        later(500);
        answer(Activity.RESULT_CANCELED, null);
        send(11);
        assertFalse(logged("FirebaseAuth", "signInWithCredential"));
        // Counts the occurrences: for example, "[signOut, signOut]" splits into three pieces, so
        // the count is 2.
        assertEquals(2, logs("GoogleSignIn").toString().split("signOut").length - 1);
    }

    @Test
    public void facebookLoginReachesFirebaseAndTheScript() {
        start();
        activity.initSDK("s1", "u1");
        send(14);
        later(500);
        // The token expires an hour ahead, 3600000 ms.
        Intent login = answer(Activity.RESULT_OK, facebookLogin(System.currentTimeMillis() + 3600000, LONG_NAME));
        assertEquals("com.facebook.katana", login.getComponent().getPackageName());
        assertTrue(loginResult("{\"u\":\"" + LONG_NAME + "\",\"p\":\"facebook\"}"));
        assertEquals("fb-token", FacebookSdkImpl.getAccessToken());
        assertEquals("42", FacebookSdkImpl.getUserID());
        assertEquals(1, FacebookSdkImpl.isSignedIn());

        // checkLike queries the likes of user 42; after message 13 logs out, it sends no request,
        // so the count stays at 1.
        activity.theFacebook.checkLike();
        assertEquals("[GET /42/likes]", logs("GraphRequest").toString());
        send(13);
        assertEquals(0, FacebookSdkImpl.isSignedIn());
        activity.theFacebook.checkLike();
        assertEquals(1, logs("GraphRequest").size());
        // Message 15 logs in again without the delay that message 14 has.
        send(15);
        answer(Activity.RESULT_OK, facebookLogin(System.currentTimeMillis() + 3600000, "Bo"));
        assertTrue(loginResult("{\"u\":\"Bo\",\"p\":\"facebook\"}"));
    }

    @Test
    public void facebookCancelErrorAndExpiredToken() {
        start();
        activity.initSDK("s1", "u1");
        send(15);
        // A cancel shows CANCELED, an error extra is shown as its text, and a token that expired a
        // second ago leaves the player signed out with no Firebase sign-in.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("CANCELED", ShadowToast.getTextOfLatestToast());
        send(15);
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "Login failed"));
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        send(15);
        answer(Activity.RESULT_OK, facebookLogin(System.currentTimeMillis() - 1000, "Ann"));
        assertEquals("", FacebookSdkImpl.getAccessToken());
        assertEquals(0, FacebookSdkImpl.isSignedIn());
        assertFalse(logged("FirebaseAuth", "signInWithCredential"));
    }

    @Test
    public void likeUsOpensTheFacebookAppElseTheBrowser() {
        start();
        activity.initSDK("s1", "u1");
        // Without the Facebook app installed, the page opens in the browser; once it is installed,
        // the fb scheme is used instead.
        activity.theFacebook.doLikeUs();
        assertEquals("https://www.facebook.com/ExampleGamePage", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.theFacebook.doLikeUs();
        assertEquals("fb://page/FACEBOOK_PAGE_ID", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void leaderboardOpensAfterSignInOnceThenSignInLogsIn() {
        start("com.google.android.gms");
        // Message 7000 signs in first and then opens the leaderboards; this sign-in does not reach
        // Firebase. A later result under RC_SIGN_IN reports the login to the script as googleplay.
        send(7000);
        Intent signIn = answer(Activity.RESULT_OK, ANN);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        assertFalse(logged("FirebaseAuth", "signInWithCredential"));

        activity.onActivityResult(GooglePlayGameServices.RC_SIGN_IN, Activity.RESULT_OK, ANN);
        idle();
        assertTrue(loginResult("{\"u\":\"Ann\",\"p\":\"googleplay\"}"));
    }

    @Test
    public void achievementsAndScoresReachGamesWhenSignedIn() {
        start("com.google.android.gms");
        // Before sign-in, unlocking does not touch Games at all.
        send(7002, "before");
        assertTrue(logs("Games").isEmpty());
        send(7001);
        answer(Activity.RESULT_OK, ANN);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Unlock a1, send a2 with an empty second value, increment a3 twice, and submit 120 to
        // board; the a3 increments show up below as 2 steps.
        send(7002, "a1");
        send(7003, "a2", "");
        send(7004, "a3");
        send(7004, "a3");
        send(7005, "board", "120");
        assertTrue(logs("NativeHelper").contains("SubmitScoreResult{board=120, Status{statusCode=0, statusMessage=null}}"));
        // Another sign-in result makes the achievements' states get logged; a2 is absent, so the
        // 7003 message with an empty value changed nothing.
        activity.onActivityResult(GooglePlayGameServices.RC_SIGN_IN, Activity.RESULT_OK, ANN);
        idle();
        assertTrue(logs("NativeHelper").contains("a1, is not incremental, now is unlocked"));
        assertTrue(logs("NativeHelper").contains("a3, is incremental, steps is 2, now is locked"));
        assertFalse(logs("NativeHelper").toString().contains("a2,"));
    }

    @Test
    public void gamesCallsFailWhenTheSignInWasCancelled() {
        start("com.google.android.gms");
        send(7000);
        // After a cancelled sign-in, unlocking and score submission log their failure.
        answer(Activity.RESULT_CANCELED, null);
        send(7002, "a1");
        send(7005, "board", "120");
        assertTrue(logs("NativeHelper").contains("unlockAchievement fail with a1"));
        assertTrue(logs("NativeHelper").contains("submitScore fail with board"));
    }

    @Test
    public void screensWithoutPlayServicesShowNotAvailable() {
        // Without the Play services package installed, both screens show their not-available
        // dialog instead.
        start();
        send(7000);
        assertEquals(activity.getString(R.string.leaderboards_not_available), latestDialogMessage());
        send(7001);
        assertEquals(activity.getString(R.string.achievements_not_available), latestDialogMessage());
    }

    @Test
    public void signInErrorsShowTheirDialogsAndReconnectRequiredRestarts() {
        start("com.google.android.gms");
        send(7000);
        // A sign-in-failed result shows the sign_in_failed text. A cancel that carries status
        // extras shows their statusMessage.
        answer(GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
        assertEquals(activity.getString(R.string.sign_in_failed), latestDialogMessage());
        activity.onActivityResult(GooglePlayGameServices.RC_SIGN_IN, Activity.RESULT_CANCELED,
                new Intent().putExtra("statusCode", 8).putExtra("statusMessage", "Internal error"));
        assertEquals("Internal error", latestDialogMessage());

        send(7000);
        answer(Activity.RESULT_OK, ANN);
        // 10001 is GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED; it signs out of Games and
        // restarts AppMainUI in a cleared task.
        answer(10001, null);
        assertTrue(logs("Games").contains("signOut"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppMainUI.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
