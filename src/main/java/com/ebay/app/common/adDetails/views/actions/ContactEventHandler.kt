/*
 * Passes contact actions on an ad to a ContactLauncher and debounces contact options. An option
 * passes only when no EULA dialog is marked as showing. Each option that passes sets that mark
 * until the eulaDialog dismissal event or a delayed reset on the handler clears it. Every action
 * uses the ad last given to setAd, which may be null.
 */
package com.ebay.app.common.adDetails.views.actions

import android.os.Handler
import com.ebay.app.common.adDetails.AdCounterTracker
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.events.ContactOption
import com.ebay.app.common.events.DialogEvent
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.raw.AdCounterType
import com.ebay.app.contactPoster.actions.ContactLauncher
import com.ebay.app.interest.AdInterestTracker

class ContactEventHandler(
    private val contactActionRouter: ContactLauncher,
    private val handler: Handler,
    private val adCountIncrementer: AdCounterTracker = AdCounterTracker(),
    private val appConfig: AppConfig = AppConfig.instanceOf(),
    private val userInterestTracker: AdInterestTracker = appConfig.adLoader,
    private val eulaResetDelay: Long = 2000,
) {
    private var dialogShowing = false
    private var ad: Ad? = null

    fun setAd(ad: Ad?) {
        this.ad = ad
    }

    fun onPhoneClicked() {
        contactActionRouter.start()
    }

    fun onEmailClicked() {
        contactActionRouter.stop()
    }

    fun onChatClicked() {
        contactActionRouter.destroy()
    }

    fun sendAdToContact() {
        contactActionRouter.startContact(ad)
    }

    fun sendAdReply() {
        contactActionRouter.startEmailContact(ad)
    }

    /**
     * The counter is bumped before the debounce check, so a second tap inside the delay still
     * counts. Other methods, a null ad or a disabled notify flag skip only the counter, not the
     * contact.
     */
    fun onContactMethodSelected(event: ContactOption) {
        val counterType = when (event.method) {
            Ad.ContactMethod.PHONE -> AdCounterType.phone
            Ad.ContactMethod.SMS -> AdCounterType.reply
            else -> null
        }?.takeIf { isEulaEnabled() }
        counterType?.let { type -> ad?.let { adCountIncrementer.incrementCounter(type, it) } }
        trackContactEvent(event)
    }

    fun onEulaDismissed(event: DialogEvent) {
        if ("eulaDialog" == event.dialogTag) {
            dialogShowing = false
        }
    }

    private fun trackContactEvent(event: ContactOption) {
        if (dialogShowing) return
        armEulaReset()
        userInterestTracker.onContactButtonClicked(ad)
        contactActionRouter.contactWithOptions(ad, event)
    }

    // Blocks further contact actions until the EULA dialog is dismissed or the delay has passed.
    private fun armEulaReset() {
        dialogShowing = true
        // With the default 2000 ms delay, an option at time 0 blocks others until about 2000 ms,
        // unless the dismissal event arrives first.
        handler.postDelayed({
            if (dialogShowing) {
                dialogShowing = false
            }
        }, eulaResetDelay)
    }

    private fun isEulaEnabled() = appConfig.isNotifyEnabled
}
