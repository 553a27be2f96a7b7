/*
 * Runs a bottom banner whose timing is handed to AdRefreshPresenter. The presenter is built in
 * onCreate, started each time the container is shown, told about each refresh event, and cancelled
 * in onStop. The fragment answers the presenter through AdRefreshView callbacks. The shown flag
 * serves as the pending-ad state, and the container's visibility serves as the ad-visible state.
 * hideAd slides the container down by its own height before clearing the loader, and refreshAd
 * resets both the offset and the flag.
 */
package com.ebay.app.sponsoredAd.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ebay.app.sponsoredAd.markers.DfpParams
import com.ebay.app.sponsoredAd.markers.SponsoredAdRefreshEvent
import com.ebay.app.sponsoredAd.presenters.AdRefreshPresenter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A bottom banner driven by AdRefreshPresenter. It reacts to DfpParams requests and to
 * SponsoredAdRefreshEvent.
 */
abstract class StickyBannerBaseFragment : SponsoredAdBaseFragment<DfpParams>(), AdRefreshPresenter.AdRefreshView {

    protected lateinit var mPresenter: AdRefreshPresenter<StickyBannerBaseFragment>

    private var shown: Boolean = false

    protected fun createPresenter(): AdRefreshPresenter<StickyBannerBaseFragment> = AdRefreshPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created here, before onCreateView, so the lateinit field is set by the
        // time the visibility listener or event handlers use it.
        mPresenter = createPresenter()
    }

    override fun showContainer() {
        super.showContainer()
        // This runs on every onShown from the loader view's visibility listener, so start can be
        // called more than once.
        mPresenter.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The banner stays GONE until the loader view reports that it is shown.
        this.container?.visibility = View.GONE
        return view
    }

    /**
     * Not sticky, so refreshes are seen only between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: SponsoredAdRefreshEvent) {
        mPresenter.onRefresh()
    }

    override fun onRefreshStarted() {
        if (!shown) {
            shown = true
        }
    }

    override fun isAdVisible(): Boolean = container?.visibility == View.VISIBLE

    override fun hasPendingAd(): Boolean = shown

    override fun hideAd() {
        container?.run {
            animate()
                .translationY(height.toFloat())
                .setDuration(250L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        adLoaderView?.clearAds()
                        adLoaderView?.hide()
                        // Resetting the offset after clearing lets the next ad appear in place
                        // instead of below the screen.
                        translationY = 0f
                    }
                })
        }
    }

    override fun refreshAd() {
        container?.translationY = 0f
        shown = false
    }

    override fun onStop() {
        // Cancelling here stops pending refreshes once the fragment is no longer visible.
        mPresenter.cancelRefresh()
        super.onStop()
    }

    companion object {
        private const val TAG = "StickyBannerTimer"
    }
}
