/*
 * Robolectric tests of what launching AppMainUI publishes and decides: the system-info JSON in
 * NativeHelper.strSysInfo, analytics events, the Remote Config values, and what a duplicate launch
 * does. Each test launches through the inherited start() and checks NativeHelper's static fields,
 * log lines found with logged(), and singletons such as AppMainUI.getInstance() and
 * BillingClientPurchase.instance. NativeHelper's fields and FirebaseRemoteConfig.server are static
 * and outlive a test, so a test that depends on them sets or clears them itself before it starts
 * the activity.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.android.inapp.BillingClientPurchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pridetra.ext.NativeHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTest {

    @Test
    public void launchPublishesSystemInfoAndOpensAnalytics() throws Exception {
        start();
        JSONObject info = new JSONObject(NativeHelper.strSysInfo);
        assertEquals("com.galmevan.pas", info.getString("PackageName"));
        assertEquals("0.0.9", info.getString("VersionName"));
        assertEquals(21373, info.getInt("VersionCode"));
        assertEquals("arab2", info.getString("ChannelName"));
        assertTrue(logged("FirebaseAnalytics", "logEvent app_open ", "VersionCode=21373", "VersionName=0.0.9"));
    }

    @Test
    public void savedValuesAndTheStorageGrantAreAddedOnlyWhenPresent() throws Exception {
        start();
        JSONObject info = new JSONObject(NativeHelper.strSysInfo);
        // On a first start there is no saved referrer or token and no storage grant, and the JSON
        // must leave out all three keys rather than hold empty values.
        assertFalse(info.has("referrer") || info.has("firebase") || info.has("WRITE_EXTERNAL"));

        // commit() writes synchronously, so both values are stored before the second start reads
        // the preferences file.
        RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("psreferrer", "utm_source=ad").putString("firebaseToken", "fcm-1").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        info = new JSONObject(NativeHelper.strSysInfo);
        assertEquals("utm_source=ad", info.getString("referrer"));
        assertEquals("fcm-1", info.getString("firebase"));
        // A granted WRITE_EXTERNAL_STORAGE shows up as the string "OK", not as a boolean.
        assertEquals("OK", info.getString("WRITE_EXTERNAL"));
    }

    @Test
    public void remoteConfigDecidesThePayerPredictionAndNewbie() {
        FirebaseRemoteConfig.server.clear();
        // A non-zero seed shows that start writes 0 when the server has no newbie key, instead of
        // leaving the old value.
        NativeHelper.Remotenewbie = 5;
        start();
        assertFalse(logged("FirebaseAnalytics", "logEvent prediction_payer"));
        assertEquals(0, NativeHelper.Remotenewbie);

        // Remote Config values are strings: "3" becomes Remotenewbie 3, and will_pay "true" sends
        // the payer event to both Firebase Analytics and AppsFlyer, spelled prediction_payer and
        // Prediction_payer respectively.
        FirebaseRemoteConfig.server.put("will_pay", "true");
        FirebaseRemoteConfig.server.put("newbie", "3");
        start();
        assertTrue(logged("FirebaseAnalytics", "logEvent prediction_payer"));
        assertTrue(logged("AppsFlyerLib", "logEvent Prediction_payer"));
        assertEquals(3, NativeHelper.Remotenewbie);
        // Cleared again so the static server map does not carry these keys into other tests.
        FirebaseRemoteConfig.server.clear();
    }

    @Test
    public void aSecondInstanceOnTheTaskFinishesAndLeavesTheGameRunning() {
        start();
        ActivityController<AppMainUI> second = Robolectric.buildActivity(AppMainUI.class);
        // An activity that is not the task root is treated as a duplicate launch and finishes
        // during create().
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        // The duplicate neither replaces the AppMainUI singleton nor, when destroyed, clears it or
        // the billing wrapper.
        assertSame(activity, AppMainUI.getInstance());
        second.destroy();
        assertSame(activity, AppMainUI.getInstance());
        assertNotNull(BillingClientPurchase.instance);
    }
}
