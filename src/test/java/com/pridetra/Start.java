package com.pridetra;

import com.pridetra.ext.NativeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (see README): Robolectric launches AppMainUI as Android does, on a device
 * with Google Play services and the Play Store, and this prints what the start published.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends GameTest {

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        start("com.google.android.gms", "com.android.vending");
        System.out.println("NativeHelper.strSysInfo = " + NativeHelper.strSysInfo);
        System.out.println("NativeHelper.assetsPath = " + NativeHelper.assetsPath);
    }
}
