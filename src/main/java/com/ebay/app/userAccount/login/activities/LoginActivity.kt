/*
 * Hosts sign-in, starting with a login fragment or a choice screen depending on the launching
 * intent's "args" bundle. A provider from AppConfig supplies the login fragment and the class name
 * used to find it again for activity results. A SmartLock helper is built in onCreate, connected
 * in onStart and disconnected in onStop. Back presses close the activity on an empty back stack;
 * otherwise they go to a registered BackPressListener or pop the stack.
 */
package com.ebay.app.userAccount.login.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.activities.RedirectActivity
import com.ebay.app.userAccount.login.LoginProvider
import com.ebay.app.userAccount.login.fragments.LoginChoiceFragment
import com.ebay.app.userAccount.login.listener.BackPressListener
import com.ebay.app.userAccount.login.smartlock.SmartLockHelper

/**
 * Allows the user to either register or login.
 *
 * @see RegistrationActivity for Registration
 * @see LoginFragment for Log In
 */
open class LoginActivity : RedirectActivity() {
    private var backPressListener: BackPressListener? = null
    /**
     * Resolved on first use, so AppConfig is not read until a fragment is needed or a result
     * arrives.
     */
    private val loginProvider: LoginProvider by lazy { AppConfig.instanceOf().getUserAccountRegister() }
    lateinit var smartLockLogin : SmartLockHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        val uam = UserAccountManager.getInstance()
        // No return follows the redirect, so the helper is still created and super.onCreate still
        // runs for a logged-in user.
        if (uam.isLoggedIn) {
            redirectToTarget()
        }
        // Must be set before onStart connects it; the field is lateinit, so any earlier access
        // would throw.
        smartLockLogin = SmartLockHelper(this)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        smartLockLogin.connect()
    }

    override fun onStop() {
        super.onStop()
        smartLockLogin.disconnect()
    }

    override fun getInitialFragment(): BaseFragment {
        val bundle = intent.getBundleExtra("args")
        // Only the presence of the userLoginOnly key matters, not its value; without it the choice
        // screen is shown and the visit is tracked.
        return if (bundle != null && bundle.containsKey("userLoginOnly")) {
            if (bundle.containsKey("userActivation")) {
                val userActivationMsg = bundle.getString("userActivation")
                Toast.makeText(this, userActivationMsg, Toast.LENGTH_LONG).apply {
                    view.setBackgroundResource(R.drawable.background_custom_toast)
                    view.findViewById<TextView>(android.R.id.message)?.setTextColor(
                            ContextCompat.getColor(this@LoginActivity, R.color.windowBackground))
                    show()
                }
            }
            loginProvider.createLoginFragment()
        } else {
            AnalyticsBuilder().track("LoginRegChoice")
            LoginChoiceFragment()
        }
    }

    override fun onBackPressed() {
        // With nothing on the back stack there is no fragment to return to, so the activity
        // closes.
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
        } else {
            if (backPressListener != null) {
                backPressListener?.handleBackPress()
            } else {
                popFragment()
            }
        }
    }

    override fun getActivityTitle(): String = getString(R.string.Login)

    /**
     * Relays the activity result to the login fragment, if it is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reaches the fragment only if it was added under a tag equal to the provider's class
        // name; otherwise the call is skipped.
        supportFragmentManager.findFragmentByTag(loginProvider.getLoginFragmentClassName())?.onActivityResult(requestCode, resultCode, data)
    }

    fun getCallbacks(listener: BackPressListener) {
        backPressListener = listener
    }

    fun clearBackPressListener() {
        backPressListener = null
    }

    fun popFragment() {
        supportFragmentManager.popBackStack()
    }

}
