/*
 * Decides which completion fragment the post-complete screen shows and handles that screen's
 * navigation. The admarkt fragment is used only when the attachment flag is on and the sticky
 * AdLimitInfo on the event bus matches the category of the ad stored under "ad" in the arguments.
 * Both fragments receive the same arguments Bundle. Up and back both open My Ads and finish the
 * view.
 */
package com.ebay.app.postAd.activities.admarkt

import android.os.Bundle
import android.view.MenuItem
import com.ebay.app.admarkt.post.AdmarktPostCompleteFragment
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.myAds.activities.MyAdsActivity
import com.ebay.app.postAd.activities.PostCompleteActivity
import com.ebay.app.postAd.events.AdLimitInfo
import com.ebay.app.postAd.fragments.PostAdCompleteFragment
import org.greenrobot.eventbus.EventBus

class PostCompleteActivityPresenter(
    private val view: PostCompleteActivity,
    private val arguments: Bundle?,
    private val appConfig: AppConfig = AppConfig.instanceOf(),
    private val eventBus: EventBus = EventBus.getDefault() /* GreenRobot Event Bus */
) {

    fun createFragment(): BaseFragment {
        return if (shouldShowAdmarktFragment()) {
            AdmarktPostCompleteFragment().apply { arguments = this@PostCompleteActivityPresenter.arguments }
        } else {
            PostAdCompleteFragment().apply { arguments = this@PostCompleteActivityPresenter.arguments }
        }
    }

    /**
     * Example: with the flag on, sticky info for category "5" and an ad in category "5", the
     * result is true. If no sticky event was posted, the elvis gives false. If the Bundle has no
     * ad, matchesCategory also gives false.
     */
    private fun shouldShowAdmarktFragment(): Boolean {
        // Only when the feature is on and the posted ad's category matches the sticky limit info
        return appConfig.isAttachmentEnabled
            && eventBus.getStickyEvent(AdLimitInfo::class.java)?.matchesCategory(arguments?.getParcelable<Ad>("ad")) ?: false
    }

    /**
     * Always returns true, so handleMenuItem reports the Up press as consumed.
     */
    fun gotoMyAds(): Boolean {
        view.run {
            gotoActivity(MyAdsActivity::class.java)
            finish()
        }
        return true
    }

    fun handleMenuItem(item: MenuItem): Boolean {
        // Only Up is handled; other items return false so the activity passes them to its
        // superclass.
        return when (item.itemId) {
            android.R.id.home -> {
                gotoMyAds()
            }
            else -> false
        }
    }
}
