/*
 * Sends permission checks, rationale queries and requests through ActivityCompat. Requesting also
 * posts a PermissionRequestedEvent on the default EventBus as soon as the system request has
 * started, before the user answers, so subscribers learn that a request is pending.
 */
package com.ebay.app.common.utils;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.ebay.app.common.adDetails.events.PermissionRequestedEvent;

import org.greenrobot.eventbus.EventBus;

public class PermissionHelper {

    public boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public int checkPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission);
    }

    public void requestPermissions(Activity activity, String[] permissions, int permissionFlag) {
        ActivityCompat.requestPermissions(activity, permissions, permissionFlag);
        EventBus.getDefault().post(new PermissionRequestedEvent());
    }
}
