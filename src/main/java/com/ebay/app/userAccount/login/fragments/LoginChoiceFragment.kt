/*
 * Shows the first screen, with buttons to create an account, sign in or reset a password. Sign-in
 * pushes the provider's login fragment with this fragment's arguments, while registration and
 * password reset start separate activities. Between onStart and onStop this fragment is the host's
 * back press listener, so a back press with entries on the stack calls finish. Each lifecycle cast
 * assumes the host is LoginActivity and throws otherwise.
 */
package com.ebay.app.userAccount.login.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.userAccount.login.LoginProvider
import com.ebay.app.userAccount.login.activities.ForgotPasswordActivity
import com.ebay.app.userAccount.login.activities.LoginActivity
import com.ebay.app.userAccount.login.listener.BackPressListener
import com.ebay.app.userAccount.register.activities.RegistrationActivity
import com.ebay.app.userAccount.register.fragments.RegistrationBaseFragment
import com.ebay.app.common.config.AppConfig

/**
 * The initial screen which displays the options for signing in or creating an account.
 * This is the initial fragment which is loaded to the LoginActivity unless only login is asked for
 * @see LoginActivity
 */

class LoginChoiceFragment : RegistrationBaseFragment(), BackPressListener {

    private val loginProvider: LoginProvider by lazy { AppConfig.instanceOf().getUserAccountRegister() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_login_choice_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val description = view.findViewById<TextView>(R.id.new_login_choice_description)
        // The app name fills the placeholder in the title string.
        description.text = getString(R.string.Registration_CreateAnAccountTitle, getString(R.string.app_name))

        view.findViewById<Button>(R.id.new_login_choice_create_account).setOnClickListener {
            openRegistration()
        }

        view.findViewById<Button>(R.id.new_login_choice_sign_in).setOnClickListener {
            openSignIn()
        }

        view.findViewById<TextView>(R.id.new_login_choice_forgot_password).setOnClickListener {
            openForgotPassword()
        }
    }

    /**
     * Hides the host's app bar each time this screen resumes.
     */
    override fun onResume() {
        super.onResume()
        (activity as LoginActivity).hideAppBar()
    }

    override fun onStart() {
        super.onStart()
        (activity as LoginActivity).getCallbacks(this)
    }

    /**
     * Clears the listener so that, once this screen is stopped, the host falls back to popping the
     * back stack.
     */
    override fun onStop() {
        super.onStop()
        (activity as LoginActivity).clearBackPressListener()
    }

    override fun handleBackPress() {
        finish()
    }

    private fun openForgotPassword() {
        gotoActivity(ForgotPasswordActivity::class.java)
    }

    private fun openSignIn() {
        val fragment = loginProvider.createLoginFragment()
        // The login fragment gets the same arguments this screen was given.
        fragment.arguments = arguments
        pushToStack(fragment)
    }

    private fun openRegistration() {
        val regIntent = Intent(activity, RegistrationActivity::class.java)
        // Extras are copied only when the host intent has any, so a bare intent starts
        // registration without them.
        activity?.intent?.extras?.let { extras ->
            regIntent.putExtras(extras)
        }
        startActivity(regIntent)
    }
}
