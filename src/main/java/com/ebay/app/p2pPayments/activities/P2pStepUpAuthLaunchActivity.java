/*
 * Turns a step-up authorization deep link into extras that name the next screen and its arguments.
 * The screen is chosen from the link's "result" query parameter. handleIntent writes those extras
 * onto the same intent it receives, building them with createDeepLinkExtras. A "mockStepUpAuth"
 * key in default shared preferences only adds a toast on success, and it is removed after each
 * handled non-blank result.
 */
package com.ebay.app.p2pPayments.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ebay.app.common.activities.DeepLinkActivity;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.p2pPayments.models.P2pError;
import com.ebay.core.logging.StringUtils;

public class P2pStepUpAuthLaunchActivity extends DeepLinkActivity {

    @Override
    protected void handleIntent(Intent intent) {
        Uri data = intent.getData();
        Bundle bundle = new Bundle();

        // With no data, another host or another last segment, the method returns without touching
        // the intent's extras.
        if (data != null && "p2p-pay".equals(data.getHost()) &&
                "step-up-auth".equals(data.getLastPathSegment())) {
            String result = data.getQueryParameter("result");
            // A missing or blank result goes to the error screen with empty arguments. It returns
            // before the mock key is cleared, so the key survives this case.
            if (StringUtils.isBlank(result)) {
                intent.putExtras(createDeepLinkExtras(P2pErrorActivity.class.getName(), bundle));
                return;
            }

            String error = data.getQueryParameter("error");
            String activityClassName;
            // Example: result=timeout opens the error screen with the timed-out flag set. "cancel"
            // and any unknown value, such as "abc", open the same screen with no arguments.
            switch (result) {
                case "success":
                    if (hasMockStepUpAuth()) {
                        ViewUtils.showToast("Step Up Authorization Successful", Toast.LENGTH_LONG);
                    }
                    activityClassName = P2pStepUpAuthSuccessActivity.class.getName();
                    break;
                case "navigationFailed":
                    activityClassName = P2pFundingSourceNavigationAbortedActivity.class.getName();
                    break;
                case "cancel":
                    activityClassName = P2pErrorActivity.class.getName();
                    break;
                case "timeout":
                    activityClassName = P2pErrorActivity.class.getName();
                    bundle.putBoolean("P2pErrorActivity_RequestTimedOut", true);
                    break;
                case "fail":
                    activityClassName = P2pErrorActivity.class.getName();
                    // The error query value may be absent, in which case the parcelled error is
                    // built with a null code.
                    P2pError p2pError = P2pError.builder().setErrorCode(error).build();
                    bundle.putParcelable("P2pErrorActivity_P2pRequestError", p2pError);
                    break;
                default:
                    activityClassName = P2pErrorActivity.class.getName();
                    break;
            }

            // Runs for every non-blank result, so a mock key affects only one return.
            clearMockStepUpAuth();
            intent.putExtras(createDeepLinkExtras(activityClassName, bundle));
        }
    }

    /**
     * The caller's arguments are nested under "args" rather than merged, next to the target class
     * name and a deep-link marker set to true.
     */
    private Bundle createDeepLinkExtras(String className, Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putString("activity", className);
        bundle.putBundle("args", extras);
        bundle.putBoolean("com.ebay.app.DeepLink", true);
        return bundle;
    }

    /**
     * Only the key's presence counts; its stored value is ignored.
     */
    private boolean hasMockStepUpAuth() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance());
        return sharedPreferences.contains("mockStepUpAuth");
    }

    private void clearMockStepUpAuth() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("mockStepUpAuth");
        editor.apply();
    }
}
