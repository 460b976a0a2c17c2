/*
 * Lets an Activity get a square photo as a Base64 JPEG string, either taken with the camera or
 * picked from the gallery, then passed through the system crop action, with the cropped bitmap
 * encoded and handed to a Task callback. Each step is started with startActivityForResult, so the
 * host Activity must forward its onActivityResult here, where the request code selects the next
 * step: capture or pick, then crop, then save. On R and later the capture target is a MediaStore
 * row whose URI is kept in lastCameraUri between the request and its result; earlier versions
 * reuse a fixed file in app storage.
 */
package com.pridetra.game.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PicturePicker {

    /**
     * These codes tell the three steps apart when results come back, so the host must pass
     * requestCode through unchanged.
     */
    private static final int TAKE_PICTURE = 20180201;// 拍照
    private static final int CHOOSE_PICTURE = 20180202;// 选择本地照片
    private static final int CLIP_PICTURE = 20180203;// 裁剪
    private Activity mActivity;
    private Task mCallback;

    /**
     * Receives JPEG data at quality 85, Base64 encoded with NO_WRAP, so the string has no line
     * breaks.
     */
    public interface Task {
        void doPhotoSave(String base64);
    }

    public PicturePicker(Activity activity, Task callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * The camera intent is started from mActivity, while the URI is built from the activity
     * argument; without camera hardware this falls back to the gallery.
     */
    public void showPicturePickerByCamera(Activity activity) {

        if (Toolkits.hasCameraHardware(mActivity)) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Before R, the camera writes to TheCamera.jpg, and onActivityResult rebuilds the same
            // URI from that name to find the photo.
            Uri uri = getUriForFile(activity, "TheCamera.jpg", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "TheCamera.jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // This row's URI cannot be rebuilt from a name later, so it is kept in
                // lastCameraUri for the capture result.
                uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                lastCameraUri = uri;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            mActivity.startActivityForResult(intent, TAKE_PICTURE);
        } else {
            showPicturePickerByAlbum();
        }
    }

    public void showPicturePickerByAlbum() {
        Intent pickIntent;
        // From KITKAT on, images are picked straight from the MediaStore images collection; older
        // versions use a generic content chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        pickIntent.setType("image/*");
        mActivity.startActivityForResult(pickIntent, CHOOSE_PICTURE);
    }

    /**
     * Results with any other request code, or with a result code other than OK or CANCELED, are
     * ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // RESULT_CANCELED is treated like RESULT_OK, so each branch below does its own null checks
        // instead of relying on the result code. Only a cancelled capture is told apart, since it
        // leaves no photo to crop.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            // 处理各种返回..
            if (requestCode == TAKE_PICTURE) {
                // From N a file URI may not leave the app, so the crop gets the FileProvider one.
                Uri uri = getUriForFile(activity, "TheCamera.jpg", true);
                if (resultCode == Activity.RESULT_CANCELED) {
                    lastCameraUri = null;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // Before R, the crop reads the fixed TheCamera.jpg file that the capture wrote
                    // to.
                    doPhotoZoom(activity, uri, CLIP_PICTURE);
                } else {
                    // Null when this instance started no capture, so there is nothing to crop; it
                    // is cleared after use so a stale row is not cropped twice.
                    if (lastCameraUri != null) {
                        doPhotoZoom(activity, lastCameraUri, CLIP_PICTURE);
                        lastCameraUri = null;
                    }
                }
            } else if (requestCode == CHOOSE_PICTURE) {
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        doPhotoZoom(activity, uri, CLIP_PICTURE);
                    }
                }
            } else if (requestCode == CLIP_PICTURE) {
                if (intent != null) {
                    doPhotoSave(activity, intent);
                }
            }
        }

    }

    private Uri lastCameraUri;

    /**
     * The parent folder is created only when the file does not exist yet, and a failure there is
     * logged rather than thrown. The FileProvider authority is the package name plus
     * ".fileProvider", which has to match the provider declared in the manifest.
     */
    private Uri getUriForFile(Activity activity, String filename, boolean useFileProvider) {

        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(activity.getExternalFilesDir(null), "/" + filename);
        } else {
            file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + mActivity.getPackageName() + "/" + filename);
        }
        File folder = file.getParentFile();
        try {
            if (!file.exists()) {
                Toolkits.createDir(folder.getAbsolutePath());
            }
        } catch (Exception e) {
            Toolkits.log(e);
        }
        Uri uri;
        if (useFileProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        Toolkits.log("getCameraUri: " + uri);
        return uri;
    }

    /**
     * A result without extras means the crop wrote zoom_tmp.jpg, the EXTRA_OUTPUT file set before
     * R; otherwise the bitmap is read from the "data" extra.
     */
    private void doPhotoSave(Activity activity, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Bitmap bmp = null;
        File zoomFile = null;
        if (intent == null || extras == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                zoomFile = new File(activity.getExternalFilesDir(null), "/zoom_tmp.jpg");
            } else {
                zoomFile = new File(Environment.getExternalStorageDirectory(), "Android/data/" + mActivity.getPackageName() + "/zoom_tmp.jpg");
            }
            // 有可能会返回空
            if (zoomFile.exists()) {
                bmp = BitmapFactory.decodeFile(zoomFile.getAbsolutePath());
            }
        } else {
            // 有可能会返回空
            bmp = intent.getParcelableExtra("data");
        }
        // When neither source yields a bitmap, the callback is not called at all.
        if (bmp != null) {
            Toolkits.log("doPhotoSave: bmp");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            String photoBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            if (mCallback != null) {
                mCallback.doPhotoSave(photoBase64);
            }
        }
        if (zoomFile != null) {
            // Deleted once read, so a later crop can not deliver this picture again.
            zoomFile.delete();
        }
    }

    // 裁剪照片方法
    private void doPhotoZoom(Activity activity, Uri uri, int requestCode) {
        // A null URI, such as a failed MediaStore insert, ends the flow quietly.
        if (uri == null) {
            return;
        }
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // The 1:1 aspect ratio together with outputX and outputY gives a 144 by 144 pixel
            // result.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 144);
            intent.putExtra("outputY", 144);
            intent.putExtra("return-data", false);// true:不返回uri，false：返回uri

            // From R on, no output file is set, so the crop has to return its bitmap in the result
            // intent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(activity, "zoom_tmp.jpg", false));
            }
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // A fresh intent carries no "data" extra, so this check holds and return-data ends up
            // true, asking the crop to put the bitmap in the result extras that doPhotoSave reads
            // first.
            if (intent.getParcelableExtra("data") == null) {
                intent.putExtra("return-data", true);
            }
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Failures such as no activity handling the crop action are logged, and no result
            // arrives.
            Toolkits.log(e);
        }
    }

}
