/*
 * Shows one snackbar explaining why a permission is needed. Its action either opens system
 * settings or launches the permission prompt through PermissionsChecker. A single snackbar
 * reference is kept, so a new request is ignored while one is still visible.
 */
package com.ebay.app.permissions;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.ViewUtils;
import com.google.android.material.snackbar.Snackbar;

public class PermissionRationaleSnackbar {
    private Snackbar snackbar;

    public void showRationale(final BaseActivity activity, final PermissionsChecker.PermissionType type, final boolean isSettings) {
        // CONTACTS, PHONE and any other type fall to the default branch and keep this empty
        // message.
        String message = "";
        int duration = 0;
        switch (type) {
            case LOCATION:
                // Each rationale string is a format template filled with the brand name.
                final String locationDot = String.format(activity.getString(R.string.LocationPermissionEducationFilterDialog), activity.getString(R.string.brand_name));
                message = locationDot;
                break;
            case CAMERA:
                final String cameraDot = String.format(activity.getString(R.string.camera_permission_rationale), activity.getString(R.string.brand_name));
                message = cameraDot;
                break;
            case STORAGE:
                final String storageDot = String.format(activity.getString(R.string.storage_permission_rationale), activity.getString(R.string.brand_name));
                message = storageDot;
                break;
            default:
                break;
        }

        if (snackbar == null || !snackbar.isShown()) {
            // The settings variant gets duration 0; the prompt variant stays until the user taps
            // its action.
            snackbar = ViewUtils.makeSnackbar(activity.getRootView(), message, isSettings ?  duration : Snackbar.LENGTH_INDEFINITE)
                    .setAction(isSettings ? R.string.Settings : R.string.OK, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                            // Clearing the reference lets the next showRationale call build a
                            // fresh snackbar.
                            snackbar = null;
                            // In debug mode, for any type, the tap only sets the checker's debug
                            // location flag, which hasLocationPermission returns while debug is
                            // on.
                            if (AppSettingsManager.getInstance().isDebugEnabled()) {
                                PermissionsChecker.getInstance().setLocationAllowed(true);
                            } else {
                                if (isSettings) {
                                    activity.goToSystemSettings();
                                } else {
                                    PermissionsChecker.getInstance().requestSystemPermission(activity, type);
                                }
                            }
                        }
                    });

            snackbar.show();
        }
    }
}
