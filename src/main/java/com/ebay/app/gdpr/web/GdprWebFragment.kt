/*
 * Shows the GDPR privacy settings page in a web view, starting at the config's firstText URL, and
 * passes every navigation URL to a presenter that decides whether to intercept it. The fragment
 * implements GdprWebView, so the presenter can close the activity once consent is stored or show
 * an error dialog. When that dialog completes, the page reloads. The WebViewClient is chosen by
 * API level because the request-based callbacks are used only from API 24.
 */
package com.ebay.app.gdpr.web

import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.WebViewFragment
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment
import com.ebay.app.gdpr.error.GdprErrorDialogFragment

class GdprWebFragment : WebViewFragment(), BaseDialogFragment.CompletionListener, GdprWebView {

    /**
     * Built on first use, which is the first intercepted URL or load error.
     */
    private val presenter by lazy { GdprWebFragmentPresenter(this) }

    init {
        mSupportsNavigation = false
    }

    companion object {
        fun newInstance(): GdprWebFragment {
            val config = AppConfig.instanceOf().gdprConfig
            val args = Bundle().apply {
                // The start URL travels in the arguments bundle under the key the inherited
                // WebViewFragment reads.
                putString("WebViewFragment.url", config.firstText)
            }

            return GdprWebFragment().apply {
                arguments = args
            }
        }
    }

    override fun configureWebView() {
        super.configureWebView()
        webView.settings.domStorageEnabled = true
        // Set after super.configureWebView() so this client replaces any client the base class
        // installs.
        webView.webViewClient = createWebViewClient()
    }

    private fun createWebViewClient(): WebViewClient {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            object: WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val intercept = request?.url?.let {
                        presenter.handleUrl(it.toString())
                    }
                    // If there is no URL or the presenter returns false, the default behaviour
                    // applies and the web view loads the page itself.
                    return intercept ?: super.shouldOverrideUrlLoading(view, request)
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
                    // On API 24 and later this fires for subresource failures too, so only a failed
                    // main frame shows the error dialog.
                    super.onReceivedError(view, request, e)
                    if (request?.isForMainFrame == true) {
                        presenter.showError()
                    }
                }
            }
        } else {
            object: WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    val intercept = url?.let {
                        presenter.handleUrl(it)
                    }
                    return intercept ?: super.shouldOverrideUrlLoading(view, url)
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // This pre-24 path has no main-frame check, so every reported error shows the
                    // dialog.
                    presenter.showError()
                }
            }
        }
    }

    override fun showErrorDialog() {
        val existingFragment = activity?.supportFragmentManager?.findFragmentByTag("gdpr_error_dialog_tag")
        // Checking the tag first stops several quick errors from stacking more than one dialog.
        if (existingFragment == null) {
            GdprErrorDialogFragment.newInstance(this::class.java)
                .show(activity, activity?.supportFragmentManager, "gdpr_error_dialog_tag")
        }
    }

    override fun closeScreen() {
        activity?.finish()
    }

    override fun onFinished() {
        // Completing the error dialog retries by reloading the page.
        loadUrl()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
