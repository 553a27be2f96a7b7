/*
 * Drives a login screen by turning view events into calls on a LoginView, keeping no form data of
 * its own and reading email and password from the view each time they are needed. onViewReady must
 * run first to disable submit, clear errors, set social button visibility and prepare the form.
 * Click handlers then either submit credentials through the view or show a field error, and
 * onApiError and onLoginSuccess finish the flow once the view reports the result. The only state
 * kept is a flag marking whether the current attempt is a social login.
 */
package com.ebay.app.userAccount.login.fragments.presenters

import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.userAccount.login.fragments.view.LoginView
import com.ebay.app.userAccount.login.smartlock.SmartLockHelper
import com.ebay.app.userAccount.login.socialLogin.SocialLoginConfig
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider
import com.google.android.gms.auth.api.credentials.Credential

open class LoginPresenter(private val view: LoginView) {
    /**
     * Built on first access and then reused; the Facebook and Google flags are still asked for
     * again on every check.
     */
    internal val socialLoginConfig: SocialLoginConfig by lazy {
        AppConfig.instanceOf().createSocialLoginConfig()
    }

    /**
     * Set by the Facebook and Google click handlers and cleared by an email login, so a 404 in
     * onApiError means "account not found" only after a social attempt.
     */
    private var socialLoginInProgress = false

    val normalizedEmail: String
        get() = view.getEmail().toLowerCase()

    private val isFacebookLoginEnabled: Boolean
        get() = socialLoginConfig.isFacebookLoginSupported()

    private val isGoogleLoginEnabled: Boolean
        get() = socialLoginConfig.isGoogleLoginSupported()

    private val isAnySocialLoginEnabled: Boolean
        get() = isFacebookLoginEnabled || isGoogleLoginEnabled

    private val isSmartLockEnabled: Boolean
        get() = SmartLockHelper.shouldUseSmartLockHints()

    fun onViewReady() {
        resetSubmitState()
        updateLoginButtons()
        setUpForm()
    }

    private fun setUpForm() {
        view.setUpForm()
    }

    fun onLoginClicked() {
        view.hideKeyboard()
        socialLoginInProgress = false

        // When a field is missing, validateInput reports only the first gap, email before
        // password, so an empty form shows just the email error.
        if (hasEmailAndPassword()) {
            // A null provider tells the view this is a plain email and password login.
            view.submitCredentials(normalizedEmail, view.getPassword(), null)
        } else {
            validateInput()
        }
    }

    private fun validateInput() {
        if (!hasEmail()) {
            view.showEmailError(AppInstance.getInstance().getString(R.string.pleaseProvideEmail))
        } else if (!hasPassword()) {
            view.showPasswordError(AppInstance.getInstance().getString(R.string.Registration_invalid_password))
        }
    }

    private fun updateLoginButtons() {
        view.hideErrors()
        // The shared container is shown if either provider is on, and each button is then shown
        // only for its own flag.
        if (isAnySocialLoginEnabled) {
            showSocialLoginButtons()
            showFacebookButton()
            showGoogleButton()
        } else {
            hideSocialLoginButtons()
        }
    }

    /**
     * Progress is hidden first, so a call missing authCode or email leaves the spinner off and
     * submits nothing; otherwise authCode, email and provider go to submitCredentials in that
     * order.
     */
    open fun loginWithProvider(authCode: String?, email: String?, provider: SocialLoginProvider?) {
        view.hideProgress()

        if (authCode != null && email != null) {
            view.showProgress()
            view.submitCredentials(authCode, email, provider)
        }
    }

    /**
     * A null error or null code only hides progress; a network failure shows the snackbar, a 404
     * during social login shows account-not-found, and anything else clears social state and shows
     * the message with an empty title.
     */
    fun onApiError(apiError: ApiError?) {
        view.hideProgress()

        val errorCode = apiError?.errorCode
        if (errorCode != null) {
            when {
                errorCode == ApiErrorCode.NETWORK_FAILURE_ERROR -> view.showNoNetworkSnackBar()
                apiError?.httpCode == 404 && socialLoginInProgress -> view.showAccountNotFound()
                else -> {
                    view.clearSocialLoginState()
                    view.showError("", apiError?.message ?: "")
                }
            }
        }
    }

    fun onForgotPasswordClicked() {
        view.showForgotPassword()
    }

    fun onFacebookLoginClicked() {
        socialLoginInProgress = true
        view.startSocialLogin(SocialLoginProvider.FACEBOOK)
    }

    fun onGoogleLoginClicked() {
        socialLoginInProgress = true
        view.startSocialLogin(SocialLoginProvider.GOOGLE)
    }

    fun onSignUpClicked() {
        view.showSignUpScreen()
    }

    fun onLoginSuccess() {
        view.hideProgress()
        view.finishWithSuccess()
    }

    /**
     * The picker is offered only while the email field is empty and Smart Lock hints are allowed.
     */
    fun maybeShowSmartLock() {
        if (normalizedEmail.isEmpty() && isSmartLockEnabled) {
            view.showCredentialPicker()
        }
    }

    fun onCredentialRetrieved(credential: Credential?) {
        // The credential's id is used as the email; a null or empty id leaves the field untouched.
        val email = credential?.getId()
        if (email != null && email.isNotEmpty()) {
            view.fillEmail(email)
        }
    }

    private fun resetSubmitState() {
        view.setSubmitEnabled(false)
    }

    private fun hasEmailAndPassword(): Boolean {
        return hasPassword() && hasEmail()
    }

    private fun hasPassword(): Boolean {
        return view.getPassword().isNotEmpty()
    }

    private fun hasEmail(): Boolean {
        return normalizedEmail.isNotEmpty()
    }

    private fun showSocialLoginButtons() {
        view.setSocialButtonsVisible(true)
    }

    private fun hideSocialLoginButtons() {
        view.setSocialButtonsVisible(false)
    }

    private fun showFacebookButton() {
        if (isFacebookLoginEnabled) {
            view.showFacebookLoginButton()
        }
    }

    private fun showGoogleButton() {
        if (isGoogleLoginEnabled) {
            view.showGoogleLoginButton()
        }
    }
}
