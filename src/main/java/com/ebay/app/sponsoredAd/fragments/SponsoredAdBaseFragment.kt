package com.ebay.app.sponsoredAd.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.definitions.SponsoredAdDefinition
import com.ebay.app.sponsoredAd.markers.BaseAdParams
import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdChainLoader
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.app.sponsoredAd.views.SponsoredAdLoaderView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The base fragment class to embed a sponsored ad in a fragment.
 *
 * This is a generic class and can be extend for create new ad types by providing the required fields.
 * T: The specific BaseAdParams subclass that this fragment will listen to. Must be provided.
 */
abstract class SponsoredAdBaseFragment<T : BaseAdParams> : BaseFragment() {

    protected var isDestroyed = false
        private set

    protected var container: ViewGroup? = null
        private set

    protected var adLoaderView: SponsoredAdLoaderView? = null
        private set

    private var adInstance: SponsoredAdChainLoader? = null

    protected val configuration = SponsoredAdConfig2.getInstance()

    /**
     * Gets the definition that resolves the ad data into a loadable ad. Must be provided.
     */
    abstract val adDefinition: SponsoredAdDefinition

    /**
     * Gets the layout ID of the fragment.
     */
    open val layoutId: Int
        get() = R.layout.sponsored_ad_fragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout root must be a ViewGroup or this cast throws. It is inflated unattached
        // because the fragment manager adds the returned view.
        this.container = inflater.inflate(layoutId, container, false) as ViewGroup
        adLoaderView = this.container?.findViewById<SponsoredAdLoaderView>(R.id.sponsored_ad_loader_view)
        // The container starts hidden and becomes visible only when the loader view reports
        // onShown through this listener.
        attachVisibilityListener()
        this.container?.visibility = View.GONE
        // Reset so a recreated view accepts ads again after onDestroyView set the flag.
        isDestroyed = false
        return this.container
    }

    /**
     * Callback of when the container is to be shown.
     */
    open fun showContainer() {
        container?.visibility = View.VISIBLE
    }

    /**
     * Callback of when the container is to be hidden.
     */
    open fun hideContainer() {
        container?.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // While paused, no ad requests are received and the container is not toggled. onResume
        // restores both.
        EventBus.getDefault().unregister(this)
        adLoaderView?.adVisibilityListener = null
    }

    override fun onResume() {
        attachVisibilityListener()
        // Sticky ad requests posted while paused are delivered on register, after the visibility
        // listener is back.
        EventBus.getDefault().register(this)
        super.onResume()
    }

    override fun onDestroyView() {
        // Set first so an ad that finishes loading after the view is gone is destroyed instead of
        // displayed.
        isDestroyed = true
        adInstance?.destroy()
        adLoaderView?.destroy()
        adLoaderView?.clearAds()
        container?.removeAllViews()
        adLoaderView = null
        container = null
        super.onDestroyView()
    }

    /**
     * A EventBus callback to receive an ad request event of type T.
     *
     * @param event The ad request to model an SponsoredAdData and load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onAdLoadEvent(event: T) {
        // T is erased to BaseAdParams, so every subclass receives every request. acceptsEvent
        // picks the right one. Requests that are rejected, or that arrive while the fragment is
        // not added, stay sticky for another subscriber.
        if (acceptsEvent(event) && isAdded) {
            val data = createAd(event)
            val newInstance = adDefinition.resolveAd(data)
            newInstance.loadAd(object : SponsoredAd.Listener {
                override fun onAdReady(ad: SponsoredAd) {
                    // A late ad after onDestroyView is thrown away together with the current
                    // instance.
                    if (isDestroyed) {
                        newInstance.destroy()
                        adInstance?.destroy()
                    } else {
                        // Only one loaded instance is kept. The previous one is destroyed before
                        // being replaced.
                        replaceAdInstance(newInstance)
                        adInstance?.let { adLoaderView?.display(it) }
                    }
                }

                override fun onNoAd() = Unit
            })
            // Cleared so re-registering in onResume does not reload the same request.
            EventBus.getDefault().removeStickyEvent(event)
        }
    }

    private fun replaceAdInstance(newInstance: SponsoredAdChainLoader) {
        adInstance?.destroy()
        adInstance = newInstance
    }

    private fun attachVisibilityListener() {
        this.adLoaderView?.let { loaderView ->
            if (loaderView.adVisibilityListener == null) {
                loaderView.adVisibilityListener = object : SponsoredAdLoaderView.VisibilityListener {
                    override fun onShown() {
                        showContainer()
                    }

                    override fun onHidden() {
                        hideContainer()
                    }
                }
            }
        }
    }

    /**
     * Takes an ad event and creates an ad data instance.
     *
     * @param event The ad request to model an SponsoredAdData and load.
     * @return The ad data.
     */
    abstract fun createAd(event: BaseAdParams): SponsoredAdParamData

    /**
     * Checks whether the given event should be responded to by this fragment.
     *
     * This method can be used to filter the right subscriber from multiple subscribers
     * that subscribe to the same class, i.e. SponsoredAdBaseFragment.
     *
     * @param event The event that can be responded.
     * @return If the event should be answered by the current subscriber, true, otherwise, false.
     */
    abstract fun acceptsEvent(event: BaseAdParams): Boolean
}
