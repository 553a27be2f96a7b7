/*
 * Shows the success screen after an ad is posted or edited. The ad, new-ad flag, user-managed flag
 * and email reach the fields through restoreState, from fragment arguments or saved state, using
 * the keys onSaveInstanceState writes. onCreate fills them before the page view is tracked, and
 * onCreateView passes them to PostSuccessPresenter. The PostSuccessView callbacks read rootView,
 * so they work only after onCreateView has inflated it. The view also posts sticky EventBus events
 * for performance tips and, when the page is enabled, for a sponsored ad.
 */
package com.ebay.app.postAd.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.myAds.options.AdPerformanceTipPair
import com.ebay.app.postAd.activities.PostActivity
import com.ebay.app.postAd.fragments.presenters.PostSuccessPresenter
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.markers.ZeroPositionDfpParams
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import org.greenrobot.eventbus.EventBus

/**
 * Shows the result after an ad was posted or edited.
 */
class PostAdCompleteFragment : BaseFragment(), PostSuccessPresenter.PostSuccessView {
    /**
     * Stays null when neither the arguments nor the saved state hold a parcelable under "ad".
     */
    private var ad: Ad? = null
    /**
     * Picks the tracked page name: true gives PostAdSuccess, false gives EditAdSuccess.
     */
    private var isNewAd: Boolean = false
    private var isUserManagedAd: Boolean = false
    private var userEmailAddress: String? = null
    /**
     * Assigned in onCreateView; reading it earlier throws, because it is lateinit.
     */
    private lateinit var rootView: View
    private val presenter = PostSuccessPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val argsBundle = arguments
        // Arguments are applied only on a fresh start. After recreation, saved state is applied
        // here, so the fields hold the restored values at the tracking call below.
        if (savedInstanceState == null && argsBundle != null) {
            restoreState(argsBundle)
        } else if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
        trackPageView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        savedInstanceState?.let {
            restoreState(savedInstanceState)
        }

        rootView = inflater.inflate(R.layout.syi_ad_complete, container, false)

        val scrollView = rootView.findViewById<ScrollView>(R.id.post_ad_complete_scrollview)
        if (scrollView != null) {
            // Moves the scroll content down by the status bar plus toolbar height so that it
            // starts below them.
            val lp = scrollView.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = statusBarPlusToolbarHeight
        }

        rootView.findViewById<TextView>(R.id.postAnotherAd).setOnClickListener {
            gotoActivity(PostActivity::class.java)
            trackPostAnotherClick()
        }

        // Runs after rootView is assigned, since showSuccess and showSplashMessage read it; a null
        // email becomes an empty string.
        presenter.onPostSuccess(ad, isNewAd, isUserManagedAd, userEmailAddress ?: "")

        val adPerformanceTipPair = AdPerformanceTipPair(ad, null)
        // A sticky post keeps the latest pair for subscribers that register later; the pair's
        // second value is null here.
        EventBus.getDefault().postSticky(adPerformanceTipPair)

        // A paid ad swaps the complete icon for the pending drawable, tinted error red.
        if (presenter.isPaid(ad)) {
            val postFailedIcon: ImageView = rootView.findViewById(R.id.complete_icon)
            postFailedIcon.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.complete_pending, R.color.errorRed))
        }
        showSponsoredAd()
        return rootView
    }

    private fun showSponsoredAd() {
        // The ad model for the bottom placement is posted, and kept sticky, only when the page is
        // enabled.
        if (SponsoredAdConfig2.getInstance().isPageEnabled()) {
            val adModel = SponsoredAdModel(SponsoredAdPlacement.SYI_POST_SUCCESS_BOTTOM, ad)

            EventBus.getDefault().postSticky(ZeroPositionDfpParams(adModel))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("ad", ad)
        outState.putBoolean("isNewAd", isNewAd)
        outState.putBoolean("isUserManagedAd", isUserManagedAd)
        // These keys must match the ones in restoreState exactly, including the capital U in
        // UserEmailAddress.
        outState.putString("UserEmailAddress", userEmailAddress)
    }

    /**
     * A null bundle leaves the fields unchanged. Missing keys give a null ad and email and false
     * flags.
     */
    private fun restoreState(bundle: Bundle?) {
        bundle?.let {
            this.ad = it.getParcelable("ad") as Ad?
            this.isNewAd = it.getBoolean("isNewAd")
            this.isUserManagedAd = it.getBoolean("isUserManagedAd")
            this.userEmailAddress = it.getString("UserEmailAddress")
        }
    }

    private fun trackPageView() {
        // Example: restoring isNewAd=false tracks "EditAdSuccess" together with the ad.
        val pageName = if (isNewAd) "PostAdSuccess" else "EditAdSuccess"
        AnalyticsBuilder().setAd(ad).track(pageName)
    }

    private fun trackPostAnotherClick() {
        AnalyticsBuilder().useDefaultPageName().trackSecondaryAction("PostAdCTAClicked")
    }

    override fun showSuccess() {
        rootView.findViewById<View>(R.id.success).visibility = View.VISIBLE
    }

    override fun showSplashMessage(text: String) {
        // The cast throws if the splashMessage view is missing or is not a TextView.
        val splashMessageView = rootView.findViewById<View>(R.id.splashMessage) as TextView
        splashMessageView.text = text
    }
}
