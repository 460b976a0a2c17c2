/*
 * Hosts the app's main screen and bridges the game to analytics, attribution, billing, sign-in and
 * support libraries. onCreate sets up Firebase analytics, remote config and auth, AppsFlyer,
 * Facebook app events, billing and Google sign-in, but only in the instance that is the task root.
 * initSDK runs later with the session and server ids and attaches them to analytics, AppsFlyer,
 * Facebook and Helpshift. handleMessage turns integer message codes into sign-in, purchase,
 * achievement, event-logging and photo-picking actions. onActivityResult hands returning results
 * to each helper in turn, and the session id and AppsFlyer flag are read again by
 * sendPurchaseEvent.
 */
package com.pridetra;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.android.inapp.BillingClientPurchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.galmevan.pas.R;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.helpshift.support.Support;
import com.pridetra.ext.FacebookSdkImpl;
import com.pridetra.ext.GooglePlayGameServices;
import com.pridetra.ext.GoogleServices;
import com.pridetra.ext.MyHelpshiftImpl;
import com.pridetra.ext.NativeHelper;
import com.pridetra.game.common.PermissionsCheck;
import com.pridetra.game.common.PicturePicker;
import com.pridetra.game.common.Toolkits;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AppMainUI extends CommonActivity implements PicturePicker.Task {

    /**
     * Remote config boolean read after each fetch; when true, a prediction_payer event goes to
     * Firebase and, if enabled, to AppsFlyer.
     */
    public static final String REMOTE_CONFIG_PREDICT_KEY = "will_pay";
    /**
     * Remote config number copied into NativeHelper.Remotenewbie, narrowed to int, only after a
     * fetch that succeeded.
     */
    public static final String REMOTE_CONFIG_PREDICT_KEY_NEWBIE = "newbie";
    public boolean isKochavaEnable = false;
    /**
     * Checked before every AppsFlyer logEvent in this class; message 8001 sets it to true.
     */
    public boolean isAppsFlyerEnable = true;
    /**
     * Assigned only in the task-root onCreate; initSDK checks it for null, while handleMessage and
     * sendPurchaseEvent rely on their catch blocks if it is missing.
     */
    public AppsFlyerLib appsFlyerLib;
    /**
     * Created in initSDK and set back to null in onDestroy, so the Facebook branches of message
     * 8002 only work between those two calls.
     */
    public AppEventsLogger logger = null;
    public GooglePlayGameServices theGooglePlayGameServices = new GooglePlayGameServices();
    public FacebookSdkImpl theFacebook = new FacebookSdkImpl();
    /**
     * Stays null if onCreate returns early or FirebaseAnalytics.getInstance throws, which is why
     * initSDK and message 100 test it first.
     */
    public FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Receives EasyPermissions results for every request code except WRITE_PERMISSION_CODE and
     * runs the permission-gated tasks of message 8.
     */
    public PermissionsCheck thePermissionsHandle = new PermissionsCheck(this);
    /* picks an image from camera or gallery for the user head */
    public PicturePicker thePicturePicker = new PicturePicker(this, this);
    public GoogleServices mGoogleServices = new GoogleServices();
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAuth mAuth;
    private CallbackManager fbCallbackManager;
    /**
     * Counts login progress ticks from message 20171222; onCreate resets it to zero.
     */
    public int loginTimeCounter = 0;
    /**
     * Set together with theServerId in initSDK only when both ids are non-empty; a non-null value
     * makes login ticks report OK and is re-applied as the AppsFlyer customer id before a purchase
     * event.
     */
    public String theSessionId = null;
    public String theServerId = null;
    private static final String SoN_Api_Key ="";
    private static final String SoN_Access_Token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second instance started on top of an existing task is finished in CommonActivity and
        // returns here, before any SDK, remote config or sign-in client is set up, so every field
        // below stays at its initial value in that instance.
        if (!isTaskRoot()) {
            return;
        }

        NativeHelper.log("new AppMainUI");

        // Kept for getAuth; other methods call FirebaseAuth.getInstance directly.
        mAuth = FirebaseAuth.getInstance();

        theGooglePlayGameServices.init(this);

        // onResume calls initIAB again whenever BillingClientPurchase.instance is still null, so
        // billing setup is retried on each resume.
        BillingClientPurchase.initIAB();

        // Logs app_open with the version code and name; a failure here is only logged so the
        // remaining setup still runs.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundleFirebase = new Bundle();
            bundleFirebase.putInt("VersionCode", NativeHelper.getVersionCode());
            bundleFirebase.putString("VersionName", NativeHelper.getVersionName());
            mFirebaseAnalytics.logEvent("app_open", bundleFirebase);
        } catch (Exception e) {
            NativeHelper.log(e);
        }

        /* forget any session of a previous run */
        theSessionId = null;
        theServerId = null;

        // Ticks from message 20171222 count up from here, so the 100-tick timeout in handleMessage
        // is measured per onCreate.
        loginTimeCounter = 0;

        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // 1800 seconds is a 30-minute minimum between network fetches; a fetch inside that
            // window is served from cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1800).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // The XML defaults answer getBoolean and getLong until a fetched config is activated,
            // so firebaseRemoteFetch always has a value to read.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // Runs after mFirebaseRemoteConfig is assigned and after mFirebaseAnalytics, both of
            // which the completion listener uses.
            firebaseRemoteFetch();
        } catch (Exception e) {
            NativeHelper.log(e);
        }

        // Only logs whether conversion data arrived; app-open attribution and attribution failures
        // are ignored.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.d("appsFlyerLib init", "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("appsFlyerLib init", "Launch failed to be sent:\n" +
                        "Error description: " + errorMessage);
            }
        };
        try {
            appsFlyerLib = AppsFlyerLib.getInstance();
            // With this set, AppsFlyer holds launch reporting until a customer user id is
            // supplied, either just below or later in initSDK.
            appsFlyerLib.waitForCustomerUserId(true);
            appsFlyerLib.init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, this);
            appsFlyerLib.start(this);
            // If no customer user id has been stored yet, the device's own AppsFlyer UID is used
            // as one and the session is logged, releasing the wait set above; initSDK later
            // replaces it with the session id.
            if (AppsFlyerProperties.getInstance().getString("AppUserId") == null) {
                appsFlyerLib.setCustomerIdAndLogSession(appsFlyerLib.getAppsFlyerUID(this), this);
            }
        } catch (Exception e) {
            NativeHelper.log(e);
        }
        AppEventsLogger.activateApp(getApplication());


        // The client asks for an ID token for the web client id in the string resources plus the
        // user's email.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                        requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build());
        fbCallbackManager = CallbackManager.Factory.create();
        // Google sign-in results come back through onActivityResult, where mGoogleServices gets
        // its own check.
        mGoogleServices.init(this);
    }

    /**
     * Fetches and activates remote config asynchronously; the listener is tied to this activity,
     * so it is dropped if the activity stops before the fetch completes.
     */
    private void firebaseRemoteFetch() {
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // Read whether or not the task succeeded, so a failed fetch still acts on the last
                // activated or default value.
                if (mFirebaseRemoteConfig.getBoolean(REMOTE_CONFIG_PREDICT_KEY)) {
                    mFirebaseAnalytics.logEvent("prediction_payer", new Bundle());
                    if (isAppsFlyerEnable) {
                        Map<String, Object> eventValue = new HashMap<>();
                        // requireNonNull throws if getContext returns null, and nothing in this
                        // listener catches it.
                        appsFlyerLib.logEvent(Objects.requireNonNull(getContext()), "Prediction_payer", eventValue, new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                                Log.d("appsflyerEvent:", "Event sent successfully");
                            }

                            @Override
                            public void onError(int i, @NonNull String s) {
                                Log.d("appsflyerEvent:", "Event failed to be sent:\n" +
                                        "Error code: " + i + "\n"
                                        + "Error description: " + s);
                            }
                        });
                    }
                }
                // Example: a fetched newbie value of 3 sets Remotenewbie to 3; on a failed fetch
                // the previous Remotenewbie is kept.
                if (task.isSuccessful()) {
                    NativeHelper.Remotenewbie = (int) mFirebaseRemoteConfig.getLong(REMOTE_CONFIG_PREDICT_KEY_NEWBIE);
                }
            }
        });
    }

    /**
     * Request code for the storage permission, handled directly in onRequestPermissionsResult
     * rather than by EasyPermissions.
     */
    public static final int WRITE_PERMISSION_CODE = 110;
    public static final String[] PERMS_WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Camera and storage requests made through thePermissionsHandle come back here and are
        // forwarded with that handle as the callback receiver.
        if (requestCode != WRITE_PERMISSION_CODE) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, thePermissionsHandle);
            return;
        }

        // Only the first result is checked, matching the single permission in PERMS_WRITE; a grant
        // restarts the app through NativeHelper.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //user granted permissions
            NativeHelper.restart();

        } else {
            // After a denial, false here means the system will not show the request again, so only
            // the settings screen can grant it.
            boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!showRequestPermissionRationale) {

                /* permanently denied - user must enable it in 'settings' page*/
                new AppSettingsDialog.Builder(this).setNegativeButton("\u200B").build().show();
            } else {

                /* explain why the permission is needed */
                showDenyPermissionAlert();
            }
        }
    }

    /**
     * Does nothing when the permission is already held, so calling it then neither prompts nor
     * restarts.
     */
    private void checkWritePermission() {
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            ActivityCompat.requestPermissions(this, PERMS_WRITE, WRITE_PERMISSION_CODE);
        }
    }

    /**
     * The OK button calls checkWritePermission again, so a user who keeps denying without blocking
     * further prompts keeps seeing this dialog.
     */
    private void showDenyPermissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.DenyPermissionAlert));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkWritePermission();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The ids are stored and sent to analytics only when both are non-empty. Example: sid "12345"
     * with an empty usid leaves theSessionId null and sets no Firebase properties, yet the
     * Facebook SDK, logger and Helpshift are still set up from the rest of the method.
     */
    @Override
    public void initSDK(String sid, String usid) {
        super.initSDK(sid, usid);

        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(usid)) {

            theSessionId = sid;
            theServerId = usid;

            if (appsFlyerLib != null) {
                // Replaces the customer id set from the AppsFlyer UID in onCreate with the game's
                // session id.
                appsFlyerLib.setCustomerUserId(sid);

            }

            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setUserProperty("UserId", sid);
                mFirebaseAnalytics.setUserProperty("ServerId", usid);
                // Login time as milliseconds since the epoch, written as a decimal string.
                mFirebaseAnalytics.setUserProperty("LoginTime", String.valueOf(new Date().getTime()));
                mFirebaseAnalytics.setUserProperty("Country", NativeHelper.getCountry());
                mFirebaseAnalytics.setUserProperty("Language", NativeHelper.getLanguage());
                mFirebaseAnalytics.setUserProperty("DeviceName", NativeHelper.getDeviceName());
                mFirebaseAnalytics.setUserProperty("DeviceVersion", NativeHelper.getDeviceVersion());
                mFirebaseAnalytics.setUserProperty("VersionName", NativeHelper.getVersionName());
                mFirebaseAnalytics.setUserProperty("VersionCode", NativeHelper.getVersionCode() + "");

                String advertId = "";
                AdvertisingIdClient.Info adInfo = null;
                // Any exception from the lookup is logged and leaves advertId empty.
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);

                    // When ad tracking is limited, the id is not read and the empty string is
                    // kept.
                    if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                        advertId = adInfo.getId();
                    } else {
                        NativeHelper.log("isLimitAdTrackingEnabled is true");
                    }
                } catch (Exception e) {
                    NativeHelper.log(e);
                }

                if (TextUtils.isEmpty(advertId)) {
                    NativeHelper.log("can not get the AdvertisingId");
                } else {
                    NativeHelper.log("AdvertisingId = " + advertId);
                }

                // Set even when empty, which overwrites any earlier AdvertisingId property.
                mFirebaseAnalytics.setUserProperty("AdvertisingId", advertId);
                //track login
                Bundle bundle = new Bundle();
                bundle.putString("userid", sid);
                bundle.putString("serverid", usid);
                mFirebaseAnalytics.logEvent("login", bundle);
            }
        }

        // Runs whether or not the ids were accepted above, so logger and Helpshift exist after any
        // initSDK call.
        theFacebook.initSdk(this);

        logger = AppEventsLogger.newLogger(this);

        MyHelpshiftImpl.onGameOpen(sid, usid);
        Support.getInstance();

    }//initSDK

    /**
     * use this to get instance
     */
    public static AppMainUI getInstance() {
        return (AppMainUI) CommonActivity.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("debug", "----------------onResume-----------------");

        // A null instance means billing was never set up or was disposed, so it is created again;
        // otherwise purchases are queried again so that changes made while the activity was away
        // are picked up.
        if (BillingClientPurchase.instance == null) {
            BillingClientPurchase.initIAB();
        } else {
            BillingClientPurchase.queryPurchases();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("debug", "----------------onPause-----------------");
    }

    @Override
    protected void onDestroy() {

        Log.d("debug", "----------------onDestroy-----------------");

        // Billing is released before super.onDestroy so the client does not outlive the activity.
        // A finished second instance leaves the running one's client alone.
        if (isTaskRoot()) {
            BillingClientPurchase.dispose();
        }

        // After this, message 8002 events that map to a Facebook event throw on the null logger
        // and fall to handleMessage's outer catch.
        logger = null;

        super.onDestroy();
    }

    /**
     * Play Games services sees the result first and Facebook only if that did not claim it; the
     * picture picker sees every result. Google services is checked separately afterward, so a
     * result that neither check claims reaches super.onActivityResult once from each check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("debug", "onActivityResult, request:" + requestCode + ", result:" + resultCode);

        boolean isDone;

        isDone = theGooglePlayGameServices.handleActivityResult(requestCode, resultCode, data);
        Log.d("debug", "GooglePlayGameServices.onActivityResult:" + isDone + " with " + requestCode);
        if (!isDone)
            if (null != theFacebook) {
                isDone = theFacebook.handleActivityResult(requestCode, resultCode, data);
                Log.d("debug", "FacebookSdkImpl.onActivityResult:" + isDone + " with " + requestCode);
            }

        thePicturePicker.onActivityResult(this, requestCode, resultCode, data);

        if (!isDone) {
            Log.d("debug", "At last, call Activity.onActivityResult with " + requestCode);
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (!mGoogleServices.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("debug", "At last, call Activity.onActivityResult with " + requestCode);
            super.onActivityResult(requestCode, resultCode, data);
        }

        // returning from the app settings screen
        if (AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE == requestCode)
            checkWritePermission();
    }

    /**
     * Null or empty paths are ignored; anything else is passed to submitUserHead.
     */
    public static void photoSaveSuccess(String path) {
        if (!TextUtils.isEmpty(path)) {
            submitUserHead(path);
        }
    }

    @Override
    public void doPhotoSave(String path) {
        photoSaveSuccess(path);
    }

    /**
     * Dispatches one message code per call. Any exception, including a null bundle on a branch
     * that reads it, is logged by the outer catch and ends that branch.
     */
    public void handleMessage(final int msgType, final Bundle bundle) {
        // Key that names the event inside the JSON of message 20191129; it is excluded from the
        // event's parameters.
        final String eventKey = "eventName";

        try {

            if (msgType == 10) {
                // Google login
                mGoogleServices.signOut();
                theMsgHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGoogleServices.signIn();
                    }
                }, 1500);
            } else if (msgType == 11) {
                // Google logout
                mGoogleServices.signOut();
            } else if (msgType == 12) {
                // Google account switch
                mGoogleServices.signOut();
                theMsgHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGoogleServices.signIn();
                    }
                }, 500);
            } else if (msgType == 13) {
                // Facebook logout
                FirebaseAuth.getInstance().signOut();
                theFacebook.signOut();
            } else if (msgType == 14) {
                // Facebook login: sign out first, then force a new login
                FirebaseAuth.getInstance().signOut();
                theFacebook.signOut();
                // Message 15 arrives 500 ms after this sign-out and performs the Facebook sign-in.
                theMsgHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        theMsgHandler.sendEmptyMessage(15);
                    }
                }, 500);
            } else if (msgType == 15) {
                FirebaseAuth.getInstance().signOut();
                theFacebook.signIn();
            } else if (msgType == 16) {
                // Messages 16 to 18 pass msg1 and msg2 straight to the billing helper without
                // checking them.
                BillingClientPurchase.queryInventory();
            } else if (msgType == 17) {
                String param1 = bundle.getString("msg1");
                String param2 = bundle.getString("msg2");
                BillingClientPurchase.doPurchase(param1, param2);
            } else if (msgType == 18) {
                String productId = bundle.getString("msg1");
                BillingClientPurchase.doConsume(productId);
            } else if (msgType == 100) {
                // Example: eventName levelup with msg2 "7" logs levelup with message=7 and
                // level=7; other names carry only message.
                String eventName = bundle.getString("msg1");
                String params = bundle.getString("msg2");

                // This return leaves the whole method, skipping nothing else because each call
                // handles one code.
                if (mFirebaseAnalytics == null || eventName == null)
                    return;

                Bundle bundleFirebase = new Bundle();
                bundleFirebase.putString("message", params);
                if ("levelup".equals(eventName)) {
                    bundleFirebase.putString("level", params);
                }
                mFirebaseAnalytics.logEvent(eventName, bundleFirebase);
            } else if (msgType == 2000) {

            } else if (msgType == 7000) {
                theGooglePlayGameServices.signInAndShowLeaderboard();
            } else if (msgType == 7001) {
                theGooglePlayGameServices.signInAndShowAchievements();
            } else if (msgType == 7002) {
                final String param1 = bundle.getString("msg1");
                if (!TextUtils.isEmpty(param1)) {
                    theGooglePlayGameServices.unlockAchievement(param1);
                }
            } else if (msgType == 7003) {
                // Both msg1 and msg2 must be non-empty, but only msg1 is passed on.
                final String param1 = bundle.getString("msg1");
                final String param2 = bundle.getString("msg2");
                if (!TextUtils.isEmpty(param1) && !TextUtils.isEmpty(param2)) {
                    theGooglePlayGameServices.unlockAchievement(param1);
                }
            } else if (msgType == 7004) {
                final String param1 = bundle.getString("msg1");
                if (!TextUtils.isEmpty(param1)) {
                    theGooglePlayGameServices.incrementAchievement(param1);
                }
            } else if (msgType == 7005) {
                final String param1 = bundle.getString("msg1");
                final String param2 = bundle.getString("msg2");
                if (!TextUtils.isEmpty(param1) && !TextUtils.isEmpty(param2)) {
                    // A score that is not an integer, such as "12.5", makes parseInt throw, and
                    // the outer catch skips the submit.
                    theGooglePlayGameServices.submitScore(param1, Integer.parseInt(param2));
                }
            } else if (msgType == 8000) {
                isKochavaEnable = false;
            } else if (msgType == 8001) {
                // Sets the flag that the AppsFlyer branches of 8002 and sendPurchaseEvent test.
                isAppsFlyerEnable = true;
            } else if (msgType == 8002) {
                // game events for Facebook, AppsFlyer and Firebase
                String eventName = bundle.getString("msg1");
                String level = bundle.getString("msg2");
                String session_id = bundle.getString("msg3");
                NativeHelper.log(eventName);
                NativeHelper.log(level);
                NativeHelper.log(session_id);

                // Opens and any name not listed below get no Facebook event but still reach
                // AppsFlyer and Firebase.
                if ("Opens".equals(eventName)) {
                    // no Facebook event for app opens
                } else if ("FinishTutorial".equals(eventName) && session_id != null && level != null) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_success", "1");
                    parameters.putString("fb_content_id", session_id);
                    // Example: LevelCompletes with level "5" and session "abc" logs
                    // fb_mobile_level_achieved with fb_level 5, then AppsFlyer LevelCompletes with
                    // sessionid and level, then Firebase LevelCompletes.
                    logger.logEvent("fb_mobile_tutorial_completion", parameters);
                } else if ("LevelCompletes".equals(eventName) && session_id != null && level != null) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_level", level);
                    logger.logEvent("fb_mobile_level_achieved", parameters);
                } else if ("Level_8_Achieved".equals(eventName) && session_id != null && level != null) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_level", level);
                    logger.logEvent("Level_8_Achieved", parameters);
                } else if ("Level_20_Achieved".equals(eventName) && session_id != null && level != null) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_level", level);
                    logger.logEvent("Level_20_Achieved", parameters);
                } else if ("Level_30_Achieved".equals(eventName) && session_id != null && level != null) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_level", level);
                    logger.logEvent("Level_30_Achieved", parameters);
                } else if ("Completed_Registration".equals(eventName) && session_id != null && level != null) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_level", level);
                    logger.logEvent("Completed_Registration", parameters);
                } else if ("Base_Level_4_Achieved".equals(eventName) && session_id != null && level != null) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_level", level);
                    logger.logEvent("Base_Level_4_Achieved", parameters);
                } else if ("first_ingame_purchase".equals(eventName) && session_id != null && level != null) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_level", level);
                    logger.logEvent("first_ingame_purchase", parameters);
                }
                // AppsFlyer receives every event name here when enabled, including ones with no
                // Facebook mapping and null values.
                try {
                    if (isAppsFlyerEnable) {
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("sessionid", session_id);
                        eventValue.put("level", level);

                        appsFlyerLib.logEvent(this, eventName, eventValue, new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                                Log.d("appsflyerEvent:", "Event sent successfully");
                            }

                            @Override
                            public void onError(int i, @NonNull String s) {
                                Log.d("appsflyerEvent:", "Event failed to be sent:\n" +
                                        "Error code: " + i + "\n"
                                        + "Error description: " + s);
                            }
                        });
                    }


                } catch (Exception e) {
                    NativeHelper.log(e);
                }
                try {

                    /* first_ingame_purchase is not sent to Firebase */
                    if ("first_ingame_purchase".equals(eventName)) {
                        // This return leaves handleMessage as well, which is harmless because this
                        // is the last step of the branch.
                        return;
                    }

                    // Firebase only receives the event when the name, level and session id are all
                    // present.
                    if (session_id != null && level != null && eventName != null) {
                        Bundle bundlefb = new Bundle();
                        bundlefb.putString("sessionid", session_id);
                        bundlefb.putString("level", level);
                        NativeHelper.log("fxd-----mFirebaseAnalytics" + eventName);
                        mFirebaseAnalytics.logEvent(eventName, bundlefb);
                    }
                } catch (Exception e) {
                    NativeHelper.log(e);
                }
            } else if (msgType == 8003) {
                // Opens the store page for this app.
                openAppsInMarket();
            } else if (msgType == 20171222) {
                // login progress tick
                loginTimeCounter++;
                if (theSessionId != null || loginTimeCounter >= 100) {
                    Bundle bundleFirebase = new Bundle();
                    bundleFirebase.putInt("tick", loginTimeCounter);
                    bundleFirebase.putString("mode", (theSessionId == null) ? "timeout" : "OK");
                    mFirebaseAnalytics.logEvent("login_tick", bundleFirebase);
                } else {
                    Bundle bundleFirebase = new Bundle();
                    bundleFirebase.putInt("tick", loginTimeCounter);
                    bundleFirebase.putString("mode", "running");
                    mFirebaseAnalytics.logEvent("login_tick", bundleFirebase);
                }


            } else if (msgType == 8) {
                // pick a photo: msg2 "1" = camera, "2" = album
                String cameraStatus = bundle.getString("msg1");
                String cameraType = bundle.getString("msg2");
                String cameraXSize = bundle.getString("msg3");
                String cameraYSize = bundle.getString("msg4");
                // The literal string undefined is treated like a missing value for both fields.
                if (cameraStatus == null || cameraStatus.equals("undefined") || cameraType == null || cameraType.equals("undefined")) {
                    return;
                }
                if ("1".equals(cameraType)) {
                    // The camera picker needs both camera and storage permissions;
                    // thePermissionsHandle receives the request code, the task, a rationale string
                    // and those permissions.
                    thePermissionsHandle.doTask(201804201, new PermissionsCheck.Task() {
                        @Override
                        public void doWork() {
                            thePicturePicker.showPicturePickerByCamera(CommonActivity.getInstance());
                        }
                    }, Toolkits.getString(R.string.rationale_camera, this),
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else if ("2".equals(cameraType)) {
                    // The album picker needs only the storage permission.
                    thePermissionsHandle.doTask(201804202, new PermissionsCheck.Task() {
                        @Override
                        public void doWork() {
                            thePicturePicker.showPicturePickerByAlbum();
                        }
                    }, Toolkits.getString(R.string.rationale_storage, this),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    return;
                }
            } else if (msgType == 20200610) {
                String picturePath = bundle.getString("msg1");
                // msg1 is passed through without any check; an empty or null path goes to
                // uploadUserHeadImage as is.
                uploadUserHeadImage(picturePath);
            } else if (msgType == 900001) {
            } else if (msgType == 20180930) {
                // Starts the same storage-permission flow that onRequestPermissionsResult and the
                // settings return continue.
                checkWritePermission();
            } else if (msgType == 20191129) {
                // custom Firebase event given as JSON
                try {
                    Bundle bundleFirebase = new Bundle();
                    String eventJson = bundle.getString("msg1");
                    JSONObject eventObject = new JSONObject(eventJson);

                    Iterator<String> iterator = eventObject.keys();
                    while (iterator.hasNext()) {
                        String keyname = iterator.next();
                        String valuename = eventObject.getString(keyname);
                        if (keyname.equals(eventKey))
                            continue;
                        bundleFirebase.putString(keyname, valuename);
                    }
                    mFirebaseAnalytics.logEvent(eventObject.getString(eventKey), bundleFirebase);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            NativeHelper.log(e);
        }
    }


    /**
     * Sends only an AppsFlyer af_purchase event; null purchases are ignored, and failures are
     * logged.
     */
    public void sendPurchaseEvent(Purchase purchase) {

        if(null == purchase)
            return;

        try {
            ArrayList<String> skusToQuery = purchase.getSkus();
            NativeHelper.log("sendPurchaseEvent:" + skusToQuery);

            // Revenue is read from a price marker in each sku, so a purchase with several skus is
            // priced by the last one.
            float revenue = 0.99F;

            // price tier is encoded in the sku, one marker for each sku that queryInventory asks for
            for (int i = 0; i < skusToQuery.size(); i++) {
                // indexOf must be above zero, so a marker at the very start of the sku does not
                // count. Example: pack.4.gold gives 4.99 and pack.19.gold gives 19.99, while a sku
                // with no marker falls back to 0.99.
                if (skusToQuery.get(i).indexOf(".0.") > 0) {
                    revenue = 0.99F;
                } else if (skusToQuery.get(i).indexOf(".4.") > 0) {
                    revenue = 4.99F;
                } else if (skusToQuery.get(i).indexOf(".9.") > 0) {
                    revenue = 9.99F;
                } else if (skusToQuery.get(i).indexOf(".19.") > 0) {
                    revenue = 19.99F;
                } else if (skusToQuery.get(i).indexOf(".24.") > 0) {
                    revenue = 24.99F;
                } else if (skusToQuery.get(i).indexOf(".29.") > 0) {
                    revenue = 29.99F;
                } else if (skusToQuery.get(i).indexOf(".39.") > 0) {
                    revenue = 39.99F;
                } else if (skusToQuery.get(i).indexOf(".49.") > 0) {
                    revenue = 49.99F;
                } else if (skusToQuery.get(i).indexOf(".99.") > 0) {
                    revenue = 99.99F;
                } else {
                    revenue = 0.99F;
                }
            }

            try {
                if (isAppsFlyerEnable) {
                    Map<String, Object> eventValue = new HashMap<>();
                    // Currency is always USD; the order id links the event to the store order.
                    eventValue.put("af_currency", "USD");
                    eventValue.put("af_revenue", revenue);

                    eventValue.put("af_order_id", purchase.getOrderId());
                    NativeHelper.log("fxd-----appsFlyerLibaf_purchase");
                    // The session id is set again as the customer id so that the purchase is tied
                    // to the logged-in user.
                    if (!TextUtils.isEmpty(theSessionId)) {
                        appsFlyerLib.setCustomerUserId(theSessionId);
                    }

                    appsFlyerLib.logEvent(this, "af_purchase", eventValue, new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            Log.d("appsflyerEvent:", "Event sent successfully");
                        }

                        @Override
                        public void onError(int i, @NonNull String s) {
                            Log.d("appsflyerEvent:", "Event failed to be sent:\n" +
                                    "Error code: " + i + "\n"
                                    + "Error description: " + s);
                        }
                    });
                }

            } catch (Exception e) {
                NativeHelper.log(e);
            }
        } catch (Exception e) {
            NativeHelper.log(e);
        }
    }

    public void openAppsInMarket() {
        // If no app handles the market scheme, startActivity throws and the web store address is
        // opened instead; an exception from that second start is not caught here.
        try {
            final Uri marketUri = Uri.parse("market://details?id=com.galmevan.pas");
            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        } catch (Exception e) {
            final Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.galmevan.pas");
            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        }
    }

    /**
     * Null in an instance that returned early from onCreate, because mAuth is only set after the
     * task-root check.
     */
    public FirebaseAuth getAuth() {
        return mAuth;
    }
}//AppMainUI
