package com.ebay.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ebay.app.R;

import java.io.File;

/**
 * Starts the camera app to take a photo into a new file of the app's storage folder; the result
 * comes back to the caller with request code CAPTURE_REQUEST_CODE.
 */
public final class CameraUtils {

    public static final int CAPTURE_REQUEST_CODE = 2;

    private CameraUtils() {
    }

    /** Starts the camera for the fragment; returns where the photo will be, or null. */
    public static Uri getCameraImageUri(Fragment fragment) {
        Context context = fragment.getContext();
        Uri uri = context == null ? null : newCaptureUri(context);
        if (uri != null) {
            fragment.startActivityForResult(captureIntent(uri), CAPTURE_REQUEST_CODE);
        }
        return uri;
    }

    /** Starts the camera for the activity; returns where the photo will be, or null. */
    public static Uri getCameraImageUri(Activity activity) {
        Uri uri = newCaptureUri(activity);
        if (uri != null) {
            activity.startActivityForResult(captureIntent(uri), CAPTURE_REQUEST_CODE);
        }
        return uri;
    }

    private static Uri newCaptureUri(Context context) {
        File file = MiscUtils.createExternalFile(context.getString(R.string.app_name), "IMG_");
        if (file == null) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    private static Intent captureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
