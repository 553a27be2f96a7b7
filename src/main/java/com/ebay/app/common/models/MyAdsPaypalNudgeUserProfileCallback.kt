/*
 * Singleton callback that posts a ShowEvent on the default EventBus once a profile load completes
 * with a profile.
 */
package com.ebay.app.common.models

import com.ebay.app.common.events.ShowEvent
import com.ebay.app.common.utils.CompletionCallback
import com.ebay.app.userAccount.models.UserProfile

import org.greenrobot.eventbus.EventBus

internal object MyAdsPaypalNudgeUserProfileCallback : CompletionCallback<UserProfile> {

    override fun onComplete(profile: UserProfile?) {

        // A null profile posts nothing, so failed loads stay silent.
        profile?.let {
            // Post the event now that the profile has loaded.
            EventBus.getDefault().post(ShowEvent())
        }
    }
}
