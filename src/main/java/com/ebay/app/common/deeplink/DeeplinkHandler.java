/*
 * Receives the result of Branch session initialisation and turns its $deeplink_path into an Intent
 * whose data URI uses the app's url_scheme string. Subclasses implement onDeepLinkReady, which is
 * called once per callback, with null when Branch reports an error or the path is empty.
 */
package com.ebay.app.common.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.core.logging.Logger;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public abstract class DeeplinkHandler implements Branch.BranchReferralInitListener {

    private static final String tag = Logger.tagFor(DeeplinkHandler.class);

    @Override
    public void onInitFinished(JSONObject referringParams, BranchError error) {
        Intent intent = null;
        if (error == null) {
            Logger.logDebug(tag, "Branch deep link data: " + referringParams.toString());
            // optString returns an empty string when the key is absent, so a missing path falls
            // into the empty-path branch.
            String deeplinkPath = referringParams.optString("$deeplink_path");
            if (!TextUtils.isEmpty(deeplinkPath)) {
                Uri data = Uri.parse(AppInstance.getInstance().getString(R.string.url_scheme) + "://" + deeplinkPath);
                intent = new Intent();
                intent.setData(data);
                intent.putExtra("isDeeplinkActivity", true);
            } else {
                Logger.logDebug(tag, "Empty deep link path");
            }
        } else {
            Logger.logDebug(tag, "Branch error: " + error);
        }
        onDeepLinkReady(intent);
    }

    protected abstract void onDeepLinkReady(Intent intent);

}
