/*
 * Drives account activation from a token and signature in the fragment arguments, then routes the
 * user onward by session state. In onResume it subscribes to EventBus and, unless the user is
 * already logged in, registers as a UserAccountManager login-state listener and starts activation;
 * onPause undoes both registrations. A start event shows a cancelable spinner dialog, and a
 * RegistrationApiHolder failure event pushes an error screen. onLogoutStateChanged sends a
 * logged-in user to the completion screen and anyone else to login.
 */
package com.ebay.app.userAccount.register.activate.error

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.login.EcgAuthenticationManager
import com.ebay.app.userAccount.login.activities.LoginActivity
import com.ebay.app.userAccount.register.activate.ActivationActivity
import com.ebay.app.userAccount.register.events.AccountActivationStartedEvent
import com.ebay.app.userAccount.register.events.RegistrationApiHolder
import com.ebay.app.userAccount.register.fragments.RegistrationBaseFragment
import com.ebay.core.logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivationProgressFragment : RegistrationBaseFragment(), UserAccountManager.LoginStateListener {
    /**
     * Each showProgressDialog call creates a new dialog, and only the latest one is dismissed by
     * hideProgressDialog; the field stays set after dismissal.
     */
    private var progressDialog: ProgressDialog? = null
    private val logTag = Logger.tagFor(ActivationProgressFragment::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_activation_fragment_in_process, container, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AccountActivationStartedEvent) {
        Logger.logDebug(logTag, "ActivationStartedEvent")
        // Events arrive only while the fragment is registered between onResume and onPause; the
        // isAdded check still skips the work if the fragment is detached.
        if (isAdded) {
            showProgressDialog()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RegistrationApiHolder) {
        Logger.logDebug(logTag, "ActivationFailedEvent")
        if (isAdded) {
            hideProgressDialog()
            // The dialog is hidden either way, but no error screen appears when the error or its
            // message is null.
            showActivationError(event.api)
        }
    }

    /**
     * Navigation is driven only by onLogoutStateChanged.
     */
    override fun onLoginStateChanged(loggedIn: Boolean) {}

    /**
     * Called whenever the user's session changes. If the input signals the user is logged in
     * then continue onto the complete screen. Otherwise, the login screen will be shown.
     */
    override fun onLogoutStateChanged(loggedIn: Boolean) {
        Logger.logDebug(logTag, "onLogoutStateChanged. User is logged in: $loggedIn")
        if (isAdded) {
            hideProgressDialog()
            if (loggedIn) {
                trackActivationSuccess()
                goToCompleteScreen()
            } else {
                goToLogin()
            }
        }
    }

    private fun goToLogin() {
        val loginIntent = Intent(activity, LoginActivity::class.java)
        val args = Bundle()
        // These keys go into a nested Bundle stored under the "args" extra, not into top-level
        // intent extras.
        args.putBoolean("userLoginOnly", true)
        args.putString("userActivation", getString(R.string.activation_success_message))

        loginIntent.putExtra("args", args)
        loginIntent.putExtra("activity", HomeActivity::class.java.getName())
        startActivity(loginIntent)
        // Finishing removes the activation screen, so pressing back from login does not return to
        // it.
        activity?.finish()
    }

    private fun goToCompleteScreen() {
        Logger.logDebug(logTag, "goToCompleteScreen")
        (activity as ActivationActivity).replaceStack(ActivationCompleteFragment())
    }

    public override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        // An already logged-in user goes straight to the completion screen, and the activation
        // call below is skipped.
        if (isUserLoggedIn) {
            onLogoutStateChanged(true)
        }

        // If the user is already logged in, we don't need to make another activation api call.
        if (hasActivationParams() && !isUserLoggedIn) {
            activateUserAccount()
        }
    }

    /**
     * Makes an activation api call with the token and signature from the arguments.
     */
    private fun activateUserAccount() {
        Logger.logDebug(logTag, "activateUserAccount")
        // Missing arguments and a missing key both give an empty token, which the check below
        // treats as nothing to activate.
        val selectedToken = if (arguments == null) "" else requireArguments().getString("token", "")
        val selectedSignature = if (arguments == null) "" else requireArguments().getString("signature", "")
        // Only the token must be non-empty; the signature just has to be non-null. The listener is
        // added before the call, so the resulting session change is observed.
        if (selectedToken != null && selectedSignature != null && selectedToken.isNotEmpty()) {
            trackActivationPage()
            UserAccountManager.getInstance().addLoginStateListener(this)
            UserAccountManager.getInstance().activateAccount(selectedToken, selectedSignature)
        }
    }

    private fun trackActivationPage() {
        AnalyticsBuilder()
            .track("UserActivationPage")
        AnalyticsBuilder()
            .setCategoryName("UserRegistrationForm")
            .useDefaultPageName()
            .trackSecondaryAction("UserActivationAttempt")
    }

    private val isUserLoggedIn: Boolean
        get() {
            return UserAccountManager.getInstance().isLoggedIn()
        }

    private fun hasActivationParams(): Boolean {
        // Both keys must be present, even if they are empty; activateUserAccount then applies the
        // stricter token check.
        val args = if (arguments == null) return false else requireArguments()
        return args.containsKey("signature") && args.containsKey("token")
    }

    public override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the register call in onResume, so EventBus never sees a
        // second registration when the fragment resumes again.
        EventBus.getDefault().unregister(this)
        UserAccountManager.getInstance().removeLoginStateListener(this)
        EcgAuthenticationManager.instance.clearDisposables()
    }

    public override fun onDestroy() {
        // Dismisses any dialog still open so it does not outlive the fragment.
        hideProgressDialog()
        super.onDestroy()
    }

    private fun showActivationError(error: ApiError?) {
        if (error == null || error.message == null) {
            return
        }

        val activity = baseActivity
        activity?.pushToStack(ActivationErrorFragment.newInstance(error.httpCode, error.message))
    }

    private val baseActivity: NavigationDrawerActivity?
        get() = activity as NavigationDrawerActivity?

    private fun showProgressDialog() {
        progressDialog = ProgressDialog(context)
        // The dialog is cancelable, so the user can close the spinner with back while activation
        // runs.
        progressDialog!!.setCancelable(true)
        progressDialog!!.setMessage(mContext.getString(R.string.registration_activating_account))
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog!!.show()
    }

    private fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    private fun trackActivationSuccess() {
        AnalyticsBuilder()
            .setCategoryName("UserRegistrationForm")
            .useDefaultPageName()
            .trackSecondaryAction("UserActivationSuccess")
    }
}
