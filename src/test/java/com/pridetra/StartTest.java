package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridetra.ext.NativeHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(logs("FirebaseAnalytics").contains("logEvent app_open Bundle[{VersionCode=21373, VersionName=0.0.9}]"));
    }
}
