/*
 * Remembers whether the post-in-progress screen concerns a new ad and sends a matching Apptentive
 * event on success. It also sends Up to the activity's back handling.
 */
package com.ebay.app.postAd.activities.admarkt

import android.os.Bundle
import android.view.MenuItem
import com.apptentive.android.sdk.Apptentive
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.postAd.activities.PostInProgressActivity

class PostInProgressActivityPresenter(
    private val view: PostInProgressActivity,
    private val appConfig: AppConfig = AppConfig.instanceOf(),
    private val appInstance: AppInstance = AppInstance.getInstance()
) {

    /**
     * Stays true unless readIsNewAd finds false under "isNewAd"; a null Bundle or a missing key
     * also gives true.
     */
    private var isNewAd = true

    fun readIsNewAd(arguments: Bundle?) {
        isNewAd = arguments?.getBoolean("isNewAd", true) ?: true
    }

    fun trackPostSuccess() {
        // Sends nothing when config disallows editing; otherwise sends "Post_Ad_Success" for a new
        // ad and "Edit_Ad_Success" for an edit.
        if (appConfig.isEditAllowed) {
            Apptentive.engage(appInstance, if (isNewAd) "Post_Ad_Success" else "Edit_Ad_Success")
        }
    }

    fun handleMenuItem(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up acts exactly like back, which finishes and so also sends the tracking event.
                view.onBackPressed()
                true
            }
            else -> false
        }
    }
}
