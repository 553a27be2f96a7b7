/*
 * Inflates the contact layout and forwards the ad and the contact events to a ContactEventHandler
 * built with a ContactLauncher and a main-thread Handler. The view observes the lifecycle it
 * hosts. It registers on the default EventBus in onResume and unregisters in onPause, so dialog
 * and contact-option events reach the handler only between those calls. At each registration, the
 * sticky AdPageSourceEvent hands over the latest ad. setAd, startContact and startEmailContact let
 * callers drive the handler directly.
 */
package com.ebay.app.common.adDetails.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.ebay.app.R
import com.ebay.app.common.adDetails.events.AdPageSourceEvent
import com.ebay.app.common.adDetails.views.actions.ContactEventHandler
import com.ebay.app.common.events.ContactOption
import com.ebay.app.common.events.DialogEvent
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.contactPoster.actions.ContactLauncher
import com.ebay.app.messageBoxSdk.activities.LifecycleHost
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Simple wrapper view that forwards the ad details contact events to its presenter
 */
class AdDetailsContactView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), LifecycleHost {

    private val presenter: ContactEventHandler

    init {

        LayoutInflater.from(context).inflate(R.layout.ad_details_contact, this, true)
        // Adds this view as an observer of its own lifecycle, so the methods annotated with
        // ON_START and ON_STOP below receive those events.
        lifecycle.addObserver(this)
        presenter = ContactEventHandler(ContactLauncher(context), Handler(Looper.getMainLooper()))
    }


    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }


    override fun onResume() {
        super.onResume()
        val defaultInstance = EventBus.getDefault()
        // The check avoids registering twice across repeated resumes, which EventBus would reject.
        if (!defaultInstance.isRegistered(this)) {
            defaultInstance.register(this)
        }
        presenter.onPhoneClicked()
    }

    override fun onPause() {
        super.onPause()
        val defaultInstance = EventBus.getDefault()
        // Unregistering only when registered keeps pause safe even if resume never registered this
        // view.
        if (defaultInstance.isRegistered(this)) {
            defaultInstance.unregister(this)
        }
        presenter.onEmailClicked()
    }

    override fun onDestroy() {
        presenter.onChatClicked()
        super.onDestroy()
    }


    fun setAd(ad: Ad) {
        presenter.setAd(ad)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(sourceEvent: AdPageSourceEvent) {
        presenter.setAd(sourceEvent.getAd())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DialogEvent) {
        // Passes the dialog result to the handler.
        presenter.onEulaDismissed(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ContactOption) {
        presenter.onContactMethodSelected(event)
    }

    fun startContact() {
        presenter.sendAdToContact()
    }

    fun startEmailContact() {
        presenter.sendAdReply()
    }
}
