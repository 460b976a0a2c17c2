/*
 * Drives the head-photo flow through message 8, first answering the camera, album and crop screens
 * the activity starts for result, and then checks that the cropped image is submitted as Base64
 * JPEG. It also covers the storage-permission flow of message 20180930. A grant there restarts the
 * app. A denial either explains and asks again, or opens the EasyPermissions settings dialog. The
 * last test looks up strings by name and checks the write-settings test.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends GameTest {

    /**
     * Single-element results that match the single WRITE permission passed alongside them.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static Bitmap photo() {
        // A 144 by 144 ARGB bitmap used as the captured or cropped photo.
        return Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
    }

    /**
     * The first submitUserHead entry must begin with /9j/, which is how Base64 of a JPEG's opening
     * bytes begins.
     */
    private static boolean submittedJpeg() {
        return !logs("submitUserHead").isEmpty() && logs("submitUserHead").get(0).startsWith("/9j/");
    }

    @Test
    public void cameraPhotoIsCroppedAndSubmittedAsBase64Jpeg() {
        start();
        grant(Manifest.permission.CAMERA, WRITE);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // With the camera present and both permissions held, the second value 1 opens the camera;
        // its result leads on to the crop screen, which gets the bitmap under the data extra.
        send(8, "1", "1");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(Activity.RESULT_OK, null).getAction());
        assertEquals("com.android.camera.action.CROP", answer(Activity.RESULT_OK, new Intent().putExtra("data", photo())).getAction());
        assertTrue(submittedJpeg());

        // A cancelled capture starts nothing further, not even the crop screen.
        send(8, "1", "1");
        answer(Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void albumWaitsUntilItsPermissionIsGranted() {
        start();
        // Without WRITE held, choosing the album (second value 2) first asks for the permission. A
        // denial leaves the request pending, and a later grant under the same request code opens
        // the picker.
        send(8, "1", "2");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        activity.onRequestPermissionsResult(request.requestCode, new String[]{WRITE}, DENIED);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        grant(WRITE);
        activity.onRequestPermissionsResult(request.requestCode, new String[]{WRITE}, GRANTED);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        assertEquals(Intent.ACTION_PICK, answer(Activity.RESULT_OK, new Intent().setData(picked)).getAction());
        // The picked image's URI is handed on as the data of the crop request.
        assertEquals(picked, shadowOf(activity).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void withoutACameraTheAlbumOpensAndUndefinedIsIgnored() {
        start();
        grant(Manifest.permission.CAMERA, WRITE);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        // An undefined value in either position, or a missing second value, starts no screen; only
        // a valid pair opens the album when there is no camera.
        send(8, "undefined", "1");
        send(8, "1", "undefined");
        send(8, "1");
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        send(8, "1", "1");
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cropWithoutExtrasIsReadFromZoomTmp() throws Exception {
        start();
        // The image is written as PNG, yet what gets submitted is JPEG, since it is re-encoded.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "zoom_tmp.jpg"))) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 20180203 is the code the crop result returns under; a result with no extras makes the
        // activity read zoom_tmp.jpg from its external files directory.
        activity.onActivityResult(20180203, Activity.RESULT_OK, new Intent());
        assertTrue(submittedJpeg());
    }

    @Test
    public void uploadHandsThePathToTheEngine() {
        start();
        // Message 20200610 passes the path on unchanged.
        send(20200610, "/sdcard/head.jpg");
        assertEquals("[/sdcard/head.jpg]", logs("uploadUserHeadImage").toString());
    }

    @Test
    public void storagePermissionGrantedRestarts() {
        start();
        // Message 20180930 asks for WRITE under WRITE_PERMISSION_CODE; once it is granted,
        // AppMainUI is started anew.
        send(20180930);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(AppMainUI.WRITE_PERMISSION_CODE, request.requestCode);
        grant(WRITE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, GRANTED);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppMainUI.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void storagePermissionDeniedExplainsOrSendsToSettings() {
        start();
        send(20180930);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // When a rationale should be shown, the denial brings up the app's own alert, and its
        // positive button makes a new permission request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.onRequestPermissionsResult(AppMainUI.WRITE_PERMISSION_CODE, AppMainUI.PERMS_WRITE, DENIED);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(com.galmevan.pas.R.string.DenyPermissionAlert), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);

        // With no rationale to show, EasyPermissions takes over: it starts its holder screen for
        // result under 16061, and that screen shows the settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        activity.onRequestPermissionsResult(AppMainUI.WRITE_PERMISSION_CODE, AppMainUI.PERMS_WRITE, DENIED);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16061, settings.requestCode);
        // The holder is built from the started intent, because the dialog only appears once that
        // screen runs.
        Activity holder = Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings.intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(holder.getString(pub.devrel.easypermissions.R.string.title_settings_dialog),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(holder.getString(pub.devrel.easypermissions.R.string.rationale_ask_again),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cleared so that the next started activity is the one the positive button opens.
        shadowOf(holder).clearNextStartedActivities();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(holder).getNextStartedActivityForResult().intent.getAction());
        // Returning from settings under 16061 makes the activity ask for the permission again.
        activity.onActivityResult(16061, Activity.RESULT_CANCELED, null);
        assertNotSame(again, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void stringsByNameAndWriteSettings() {
        start();
        // A string looked up by name comes back empty when no such resource exists.
        assertEquals("PAS", activity.getString("app_name"));
        assertEquals("", activity.getString("no_such_string"));
        // With the write-settings app op set to errored, the check fails; granting WRITE_SETTINGS
        // then makes it pass.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(activity.canWriteSetting(false));
        grant(Manifest.permission.WRITE_SETTINGS);
        assertTrue(activity.canWriteSetting(false));
    }
}
