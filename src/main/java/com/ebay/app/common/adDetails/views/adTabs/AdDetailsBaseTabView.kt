/*
 * An expandable tab on the ad details page: tapping its label toggles it, and expanding shows
 * either a web page for the slot's target URL or, when there is no URL, a sponsored ad loaded into
 * a container. Subclasses supply bindSlot for the label and the onTabClick and onCtaClick hooks.
 * Assigning slot runs bindSlot at once. setDfpParams and tabIndex should be set before the first
 * expand, since the ad request reads them. The WebView stays on the target URL: any other
 * navigation is cancelled, posts a DetailTitle event and counts as a CTA click. The ad loader is
 * destroyed when the view leaves the window.
 */
package com.ebay.app.common.adDetails.views.adTabs

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.adDetails.events.DetailTitle
import com.ebay.app.common.models.ad.adTabs.AdSlot
import com.ebay.app.common.widgets.UrlImageView
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.views.SponsoredAdLoaderView
import com.ebay.core.logging.Logger
import org.greenrobot.eventbus.EventBus

/**
 * Base class for the tabs on the ad details page.
 */
abstract class AdDetailsBaseTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {
    private var labelText: TextView
    protected var labelIconView: UrlImageView
    private var expandButton: ImageView
    protected var progressBar: ProgressBar
    protected var adContainer: FrameLayout
    private var webView: WebView
    private var legalDisclaimerView: TextView? = null
    private var adLoaderView: SponsoredAdLoaderView? = null
    protected var dfpParamData: SponsoredAdModel? = null
    var slot: AdSlot? = null
        set(value) {
            field = value
            bindSlot(value)
        }
    protected abstract fun bindSlot(slot: AdSlot?)

    /**
     * Passed into the sponsored ad request, so each tab can ask for its own ad.
     */
    var tabIndex: Int = 0

    private var expanded: Boolean = false
    /**
     * The URL of the last page that finished loading; it stays empty until one does and is
     * compared with the target to skip reloads.
     */
    private var loadedUrl: String = ""

    init {
        orientation = VERTICAL

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The two-argument inflate with a non-null root attaches the layout to this view.
        inflater.inflate(R.layout.ad_details_tab_view, this)
        val tabContainer = findViewById<View>(R.id.ad_tab_label_container)
        labelText = findViewById(R.id.ad_tab_label_text)
        labelIconView = findViewById(R.id.ad_tab_label_icon)
        expandButton = findViewById(R.id.ad_tab_label_expand_button)
        progressBar = findViewById(R.id.advertising_tab_progress_bar)
        adContainer = findViewById(R.id.ad_tab_dfp_container)
        webView = findViewById(R.id.ad_tab_webview_container)
        setupWebView()
        legalDisclaimerView = findViewById(R.id.ad_legal_disclaimer_text)
        legalDisclaimerView?.apply {
            // Fills the app name into the disclaimer format string.
            text = String.format(resources.getString(R.string.ad_tab_legal_disclaimer), resources.getString(R.string.app_name))
        }
        tabContainer.setOnClickListener { toggle() }
    }

    fun setLabelText(text: String?) {
        labelText.text = text
    }

    fun setDfpParams(data: SponsoredAdModel) {
        dfpParamData = data
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // disconnect DFP ads if any
        adLoaderView?.destroy()
        adLoaderView = null
    }

    /**
     * Returning true only for ACTION_MOVE stops the WebView from scrolling on its own, while taps
     * still reach it and its links.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupWebView() {
        // Move gestures are consumed by the touch listener
        webView.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = GONE
                // A null URL is stored as empty, so the next expand will load the page again.
                loadedUrl = url ?: ""
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val tabUrlString = slot?.targetURL
                // Any URL other than the slot's target is refused by returning true, as is every
                // URL when slot is null; only the target loads in place.
                return if (url != tabUrlString) {
                    // we do not allow any redirect
                    EventBus.getDefault().post(DetailTitle(url))
                    onCtaClick()
                    true
                } else {
                    false
                }
            }
        }
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
    }

    protected fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    private fun expand() {
        expanded = true
        // The tab-click hook fires on every expand, never on collapse.
        onTabClick()

        expandButton.rotation = 180F

        // A null slot or null target URL becomes empty and takes the sponsored ad path.
        val url = slot?.targetURL ?: ""
        if (url.isEmpty()) {
            showSponsoredAd()
        } else {
            showWebPage(url)
        }
    }

    private fun showWebPage(url: String) {
        webView.visibility = VISIBLE
        adContainer.visibility = GONE

        // For example, re-expanding after a collapse with an unchanged URL just shows the kept
        // page again, with no progress bar.
        if (url != loadedUrl) {
            // Request to load the page, but don't bother with the cost of reloading the exact same page
            progressBar.visibility = VISIBLE
            webView.loadUrl(url)
        }
    }

    private fun showSponsoredAd() {
        webView.visibility = GONE

        // Any earlier loader is cleared and removed, so each expand builds a fresh ad request.
        adLoaderView?.let {
            it.clearAds()
            adContainer.removeView(it)
            adLoaderView = null
        }

        if (context == null) {
            return
        }
        progressBar.visibility = VISIBLE

        // The container stays hidden until onShown reports an ad while the tab is still expanded,
        // so collapsing first keeps it hidden.
        adLoaderView = SponsoredAdLoaderView(context).also {
            adContainer.addView(it)

            it.adVisibilityListener = object : SponsoredAdLoaderView.VisibilityListener {
                override fun onShown() {
                    progressBar.visibility = GONE
                    // Only show the ad if they're still on this tab
                    if (expanded) {
                        adContainer.visibility = VISIBLE
                        legalDisclaimerView?.visibility = VISIBLE
                    }
                    Logger.logDebug("AdDetailsTabView", "Advertising tab ad loaded")
                }

                override fun onHidden() {
                    progressBar.visibility = GONE
                }
            }

            // The request is built from dfpParamData (which may be null), tabIndex and context,
            // then resolved through the VIP ad definition.
            val adModels = SponsoredAdConfig2.getInstance().vipDefinition.resolveAd(
                SponsoredAdFactory.createVipAdvertisingTabAd(dfpParamData, tabIndex, context)
            )

            it.display(adModels, object : SponsoredAd.Callback {
                // Closing the ad is counted as a CTA click.
                override fun onClosed() {
                    onCtaClick()
                }
            })
        }
    }

    private fun collapse() {
        // The WebView's page and loadedUrl are kept, so expanding again on the same URL does not
        // reload.
        expanded = false

        expandButton.rotation = 0F
        adContainer.visibility = GONE
        legalDisclaimerView?.visibility = GONE
        progressBar.visibility = GONE
        webView.visibility = GONE
    }

    protected abstract fun onCtaClick()
    protected abstract fun onTabClick()
}
