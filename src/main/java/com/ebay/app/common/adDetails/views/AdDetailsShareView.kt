/*
 * Shows share buttons for the current ad: three buttons target a fixed app package and one generic
 * button hands sharing to other subscribers. The layout starts hidden with no listeners on the app
 * buttons. AdDetailsShareController gets this view and can call the public show and hide methods,
 * which set visibility and the click listener together. The ad comes from the sticky
 * AdPageSourceEvent, which arrives while the window is visible and the view is registered on the
 * default EventBus. App shares report to the ad loader from AppConfig before the share intent
 * starts.
 */
package com.ebay.app.common.adDetails.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.ebay.app.R
import com.ebay.app.common.adDetails.events.AdFlags
import com.ebay.app.common.adDetails.events.AdPageSourceEvent
import com.ebay.app.common.adDetails.views.actions.AdDetailsShareController
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.ShareUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AdDetailsShareView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Read once at construction and used by every app-specific share.
     */
    private val adConfig = AppConfig.instanceOf().getAdLoader()

    private lateinit var facebookButton: ImageButton
    private lateinit var whatsappButton: ImageButton
    private lateinit var messengerButton: ImageButton
    private lateinit var shareButton: ImageButton

    private lateinit var presenter: AdDetailsShareController

    private var ad: Ad? = null

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        orientation = VERTICAL
        // Hidden until something outside this class changes its visibility.
        this.visibility = View.GONE

        LayoutInflater.from(context).inflate(R.layout.ad_details_share, this, true)
        this.presenter = AdDetailsShareController(this)

        // The lookups run after inflation, because the buttons exist only once the layout is added
        // to this view.
        facebookButton = findViewById(R.id.facebookShareButton) as ImageButton
        whatsappButton = findViewById(R.id.whatsappShareButton) as ImageButton
        messengerButton = findViewById(R.id.messengerShareButton) as ImageButton
        shareButton = findViewById(R.id.genericShareButton) as ImageButton

        bindShareButton()
    }

    fun showFacebookButton() {
        facebookButton.visibility = View.VISIBLE
        // Show attaches the listener and hide removes it, so a hidden button never keeps a stale
        // share action.
        facebookButton.setOnClickListener { shareWithApp("com.facebook.katana") }
    }

    fun hideFacebookButton() {
        facebookButton.visibility = View.GONE
        facebookButton.setOnClickListener(null)
    }

    fun showWhatsappButton() {
        whatsappButton.visibility = View.VISIBLE
        whatsappButton.setOnClickListener { shareWithApp("com.whatsapp") }
    }

    fun hideWhatsappButton() {
        whatsappButton.visibility = View.GONE
        whatsappButton.setOnClickListener(null)
    }

    fun showMessengerButton() {
        messengerButton.visibility = View.VISIBLE
        messengerButton.setOnClickListener { shareWithApp("com.facebook.orca") }
    }

    fun hideMessengerButton() {
        messengerButton.visibility = View.GONE
        messengerButton.setOnClickListener(null)
    }

    /**
     * Listen to view visibility callbacks to know when we should be listening to bus.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        val defaultInstance = EventBus.getDefault()

        if (visibility == View.VISIBLE) {
            if (!defaultInstance.isRegistered(this)) {
                defaultInstance.register(this)
            }
        } else {
            // Unregistering while not visible stops events from reaching this view, and the next
            // VISIBLE callback registers it again.
            defaultInstance.unregister(this)
        }
    }

    /**
     * Keeps the ad from the sticky source event and lets the presenter update the share options.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(sourceEvent: AdPageSourceEvent) {
        // The field is replaced even with null, which turns later app-share taps into no-ops until
        // another event brings an ad.
        ad = sourceEvent.getAd()
        // Checking the field before ad!! keeps null away from the controller; both reads happen on
        // the main thread.
        if (ad != null) {
            presenter.updateShareVisibility(ad!!)
        }
    }

    private fun bindShareButton() {
        // The generic share is handed over to the subscribers of the flags event
        shareButton.setOnClickListener {
            // This view does not build a share intent for the generic button; it only posts
            // AdFlags with enabled set to true.
            val flags = AdFlags()
            flags.enabled = true
            EventBus.getDefault().post(flags)
        }
    }

    private fun shareWithApp(packageName: String) {
        // Copies the mutable field to a local so one null check covers both uses; before any ad
        // arrives, a tap does nothing.
        val currentAd = ad
        if (currentAd != null) {
            // The loader is told about the share before the chosen app's share intent is launched.
            adConfig.onAdShared(currentAd)
            context.startActivity(ShareUtils.createShareIntent(currentAd, packageName))
        }
    }
}
