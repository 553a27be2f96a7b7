/*
 * Declares everything the registration presenter needs from its screen. This covers reading the
 * entered fields and checkbox states, setting text and visibility, navigation, snack bars, social
 * and Smart Lock login, the progress bar, validation messages and the fragment arguments.
 */
package com.ebay.app.userAccount.register.fragments.views

import android.os.Bundle
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider

interface RegistrationGetStartedView {

    // ---- Data accessors ----
    fun getName(): String
    fun getEmail(): String
    fun getPassword(): String
    /**
     * Read by the presenter when saving to RegistrationState, after updateTermsCheckBox has set
     * the checked state.
     */
    val isTermsAccepted: Boolean
    val isNewsletterOptedIn: Boolean

    // ---- Prefill / UI setters ----
    fun setTitle(resId: Int)
    fun setName(text: String)
    fun setEmail(text: String)
    fun setPassword(text: String)

    // ---- Field state ----
    fun setNewsletterCheckBoxVisible(visible: Boolean)
    fun setNewsletterCheckBoxChecked(checked: Boolean)
    fun setTermsCheckBoxVisible(visible: Boolean)
    fun setEmailVisible(visible: Boolean)
    fun setSocialLegalTextVisible(visible: Boolean)
    fun setTermsCheckBoxChecked(checked: Boolean)

    // -----------------------------------------------------------------------
    // Screen navigation
    fun showDefaultState()
    fun showPhotoAddedScreen()
    fun openTermsOfUse()
    fun showAddPhotoScreen()

    // -----------------------------------------------------------------------
    // Snack bars
    fun showNoNetworkSnackBar()
    fun showErrorSnackBar(message: String)

    // -----------------------------------------------------------------------
    // Social login
    fun showAuthMessage(title: String, message: String)
    /**
     * Called on every initView, whether or not any social provider is supported.
     */
    fun setUpContinueButton()
    fun setSocialSectionVisible(visible: Boolean)
    fun showSocialLoginHint()
    fun showSmartLockHintPicker()
    fun submitRegistration()
    fun showPhotoConfirmation()
    fun showPhotoStep()
    fun showFacebookLogin()
    fun showGoogleLogin()
    /**
     * The presenter calls this only with a non-null name and password, though the signature allows
     * null.
     */
    fun startProviderLogin(name: String?, password: String?, loginProvider: SocialLoginProvider?)
    fun startSocialLogin(provider: SocialLoginProvider)

    // -----------------------------------------------------------------------
    // Progress
    fun showProgressBar()
    /**
     * Called at the start of every login and API callback, even when no bar is showing.
     */
    fun hideProgressBar()

    // -----------------------------------------------------------------------
    // Fragment arguments and form screen
    fun getArguments(): Bundle?
    fun showHomeScreen()

    // -----------------------------------------------------------------------
    // Validation error display
    fun showNameError(message: String)
    fun showEmailError(message: String)
    fun showPasswordError(message: String)
    /**
     * Called on every initView, before restoreSavedFields writes the saved values in error mode.
     */
    fun setUpFormFields()

    // -----------------------------------------------------------------------
    // Form submission
    fun submitForm()
}
