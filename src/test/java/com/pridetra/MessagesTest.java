/*
 * Launches AppMainUI, then sends it script messages and calls initSDK. The assertions are made on
 * the lines that the analytics, attribution, Facebook and Helpshift calls log under their own
 * tags. This checks which message number leads to which SDK call, and with which values.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends GameTest {

    @Test
    public void messagesReachHandleMessageAndPostedOnesFollow() {
        start();
        // Message 100 names an event and a value; the value 7 shows up in the event both as level
        // and as message.
        send(100, "levelup", "7");
        assertTrue(logged("FirebaseAnalytics", "logEvent levelup ", "level=7", "message=7"));

        // Message 14 logs out of Facebook at once and starts the read-permission login only later,
        // within 500 ms.
        send(14);
        assertEquals("[logOut]", logs("LoginManager").toString());
        later(500);
        assertEquals("[logOut, logInWithReadPermissions [public_profile, email]]", logs("LoginManager").toString());
    }

    @Test
    public void initSdkSetsIdentityFacebookAndHelpshift() throws Exception {
        // Installing the Play services package is what lets the advertising ID be read for the
        // user property.
        start("com.google.android.gms");
        activity.initSDK("s1", "u1");
        List<String> analytics = logs("FirebaseAnalytics");
        assertTrue(analytics.contains("setUserProperty UserId=s1"));
        assertTrue(analytics.contains("setUserProperty ServerId=u1"));
        assertTrue(analytics.contains("setUserProperty AdvertisingId=" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()));
        assertTrue(logged("FirebaseAnalytics", "logEvent login ", "serverid=u1", "userid=s1"));
        assertTrue(logs("AppsFlyerLib").contains("setCustomerUserId s1"));
        assertTrue(logs("FacebookSdk").contains("sdkInitialize"));
        assertTrue(logs("Helpshift").contains("setUserIdentifier s1"));
        // Country is US because that is Robolectric's default locale.
        assertTrue(logged("Helpshift", "setMetadata ", "ServerId=u1", "Version=0.0.9", "Country=US"));
    }

    @Test
    public void initSdkWithoutIdsSetsUpOnlyFacebookAndHelpshift() {
        start();
        // With an empty first id, no Firebase login event is logged and theSessionId stays null,
        // yet Facebook and Helpshift are still set up, Helpshift with an empty identifier.
        activity.initSDK("", "u1");
        assertFalse(logs("FirebaseAnalytics").toString().contains("login"));
        assertTrue(logs("FacebookSdk").contains("sdkInitialize"));
        assertTrue(logs("Helpshift").contains("setUserIdentifier "));
        assertEquals(null, activity.theSessionId);
    }

    @Test
    public void gameEventsGoToFacebookAppsFlyerAndFirebase() {
        start();
        activity.initSDK("s1", "u1");
        // Message 8002 carries the event name, the level and the session id. LevelCompletes
        // becomes the Facebook level-achieved event, and the same data goes to AppsFlyer and
        // Firebase.
        send(8002, "LevelCompletes", "3", "s1");
        assertTrue(logged("AppEventsLogger", "logEvent fb_mobile_level_achieved ", "fb_level=3"));
        assertTrue(logged("AppsFlyerLib", "logEvent LevelCompletes ", "level=3", "sessionid=s1"));
        assertTrue(logged("FirebaseAnalytics", "logEvent LevelCompletes ", "level=3", "sessionid=s1"));

        // first_ingame_purchase goes to AppsFlyer but not to Firebase.
        send(8002, "first_ingame_purchase", "3", "s1");
        assertTrue(logged("AppsFlyerLib", "logEvent first_ingame_purchase "));
        assertFalse(logs("FirebaseAnalytics").toString().contains("first_ingame_purchase"));

        // Message 8001 turns AppsFlyer reporting back on.
        activity.isAppsFlyerEnable = false;
        send(8001);
        assertTrue(activity.isAppsFlyerEnable);
    }

    @Test
    public void customEventFromJson() {
        start();
        // Message 20191129 takes a JSON object: eventName names the event and every other key
        // becomes a parameter.
        send(20191129, "{\"eventName\":\"shop\",\"item\":\"sword\",\"count\":2}");
        assertTrue(logged("FirebaseAnalytics", "logEvent shop ", "count=2", "item=sword"));

        // JSON that does not parse and JSON without eventName are both dropped, so neither adds a
        // FirebaseAnalytics entry.
        send(20191129, "{\"eventName\":");
        send(20191129, "{\"item\":\"sword\"}");
        assertEquals(logs("FirebaseAnalytics").toString(), 2, logs("FirebaseAnalytics").size());
    }

    @Test
    public void loginTicksRunUntilASessionOrTheHundredthTick() {
        start();
        // Each 20171222 message adds one tick; the mode is running until initSDK has set a
        // session, and OK after that.
        send(20171222);
        assertTrue(logged("FirebaseAnalytics", "logEvent login_tick ", "mode=running", "tick=1}"));
        activity.initSDK("s1", "u1");
        send(20171222);
        assertTrue(logged("FirebaseAnalytics", "logEvent login_tick ", "mode=OK", "tick=2}"));

        // With no session and the counter at 98, the next two ticks log 99 as running and 100 as
        // timeout.
        activity.theSessionId = null;
        activity.loginTimeCounter = 98;
        send(20171222);
        send(20171222);
        assertTrue(logged("FirebaseAnalytics", "logEvent login_tick ", "mode=running", "tick=99"));
        assertTrue(logged("FirebaseAnalytics", "logEvent login_tick ", "mode=timeout", "tick=100"));
    }

    @Test
    public void storeListingOpensInTheStoreAppElseTheBrowser() {
        start();
        // The store listing is first tried through the market: scheme.
        send(8003);
        assertEquals("market://details?id=com.galmevan.pas", shadowOf(activity).getNextStartedActivity().getDataString());

        String https = "https://play.google.com/store/apps/details?id=com.galmevan.pas";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(https)), new ResolveInfo());
        // checkActivities makes starting an unresolvable intent throw, so the market intent fails
        // and the https listing, the only one given a resolver, is opened instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        send(8003);
        assertEquals(https, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
