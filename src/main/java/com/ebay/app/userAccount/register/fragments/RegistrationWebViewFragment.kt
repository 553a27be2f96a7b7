/*
 * Hosts the web-based registration form and turns its redirects into app actions. The
 * WebViewClient checks each page start. A URL containing result=success is blanked, and its email
 * query parameter is sent to WebViewHandler. A login URL sends the user back. Any other URL loads
 * with a progress bar. The handler gets the fragment and flushes its queue in onResume, and is
 * paused in onPause. It builds the success dialog only while its weak fragment reference still
 * resolves. That dialog's tag, successDialog, is what onClick matches to finish and open
 * HomeActivity.
 */
package com.ebay.app.userAccount.register.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.WebViewFragment
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.MessageQueueHandler
import com.ebay.app.home.activities.HomeActivity
import java.lang.ref.WeakReference

class RegistrationWebViewFragment : WebViewFragment() {

    /**
     * fragmentRef is lateinit and set only in onResume, so the handler must not process a message
     * before the first resume.
     */
    private val handler = WebViewHandler()

    override fun onPause() {
        super.onPause()
        handler.pause()
    }

    override fun onResume() {
        super.onResume()

        // Deliver any messages that arrived while the fragment was paused
        handler.setFragment(this)
        handler.flushQueue()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun configureWebView() {
        webView.settings.javaScriptEnabled = true
        // Passwords and form data are not stored by this view.
        webView.settings.savePassword = false
        webView.settings.saveFormData = false
        // Consuming every long click suppresses the WebView's default long-press handling, such as
        // text selection.
        webView.setOnLongClickListener(View.OnLongClickListener { true })
        webView.isLongClickable = false

        // Clears the app-wide WebView form data store, not just data for this view.
        WebViewDatabase.getInstance(AppInstance.getInstance()).clearFormData()

        // Touches give the WebView focus so form fields can take keyboard input.
        webView.setOnTouchListener(FocusOnTouchListener)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
                // The registration page redirects with this marker once the account is created
                if (url.contains("result=success")) {
                    // Stops the success page and shows about:blank, so the page is never rendered.
                    webView.stopLoading()
                    webView.loadUrl("about:blank")

                    val msg = Message()
                    msg.what = 0
                    // Holds the decoded value of the email query parameter, or null when the
                    // parameter is absent.
                    val email = Uri.parse(url).getQueryParameter("email")

                    val bundle = Bundle()
                    bundle.putString("email", email)
                    msg.data = bundle

                    // The message goes through the handler rather than opening the dialog here, so
                    // it can be held while the fragment is paused.
                    handler.sendMessage(msg)
                } else if (url.contains(AppConfig.instanceOf().loginUrl)) {
                    webView.stopLoading()
                    // The form's login link is not loaded; the activity backs out instead.
                    activity!!.onBackPressed()
                } else {
                    showProgressBar()
                    super.onPageStarted(webView, url, favicon)
                }
            }

            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
                // Only hides the bar if it is showing, because the success and login branches
                // never show it.
                if (isProgressBarVisible) {
                    hideProgressBar()
                }
            }

            override fun onReceivedSslError(webView: WebView, httpAuthHandler: SslErrorHandler, sslError: SslError?) {
                // The networking config decides how to handle the SSL error, given the test-mode
                // flag.
                AppConfig.instanceOf().networkingConfig.onReceivedSslError(
                    AppSettingsManager.getInstance().isTestMode, httpAuthHandler, sslError
                )
            }
        }
    }

    override fun onClick(dialogTag: String, which: Int, data: Bundle?) {
        // Only the success dialog finishes this fragment. Other dialog tags fall through to
        // WebViewFragment.
        if ("successDialog" == dialogTag) {
            finish()
            openHomeActivity()
        } else {
            super.onClick(dialogTag, which, data)
        }
    }

    private fun openHomeActivity() {
        val launchHomeIntent = Intent(context, HomeActivity::class.java)
        launchHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(launchHomeIntent)
    }

    class WebViewHandler : MessageQueueHandler() {

        /**
         * A weak reference keeps a queued message from holding a destroyed fragment. If the
         * fragment has been collected, the message is dropped.
         */
        private lateinit var fragmentRef: WeakReference<RegistrationWebViewFragment>

        fun setFragment(fragment: RegistrationWebViewFragment) {
            fragmentRef = WeakReference(fragment)
        }

        override fun onQueuedMessage(msg: Message) {
            fragmentRef.get()?.let { fragment ->
                if (msg.what == 0) {
                    val res = fragment.getResources()

                    val data = msg.data
                    val email = if (data != null) data.getString("email") else null

                    // Without an email the generic unknown-email text is used. Otherwise the
                    // address is formatted into the success message.
                    val body = if (email == null) res.getString(R.string.registration_unknown_email)
                    else res.getString(R.string.registration_success_message, email)

                    val title = res.getString(R.string.registration_success_title)

                    // The tag given to the builder is the one onClick compares against.
                    AlertDialogFragment.Builder("successDialog")
                        .setTitle(title)
                        .setMessage(body)
                        .setPositiveButton(res.getString(R.string.OK))
                        .setPositiveListener(RegistrationWebViewFragment::class.java)
                        .build()
                        .showDialog(fragment.activity, fragment.fragmentManager)
                }
            }
        }

        /**
         * Every message is eligible for queueing, whatever its what value.
         */
        override fun shouldQueue(message: Message) = true
    }

    companion object FocusOnTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent?): Boolean {
            // Both press and release request focus when it is missing. Returning false still lets
            // the WebView handle the touch itself.
            when (event!!.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                    if (!view.hasFocus()) {
                        view.requestFocus()
                    }
                }
            }

            return false
        }
    }
}
