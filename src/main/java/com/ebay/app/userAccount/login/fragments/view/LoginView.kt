/*
 * Contract the presenter drives: the two getters supply raw form input and every other method is a
 * command for progress, errors, navigation, social login or the credential picker.
 * submitCredentials receives a null provider for email login and a provider for a social login.
 */
package com.ebay.app.userAccount.login.fragments.view

import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider

interface LoginView {
    fun showProgress()

    fun hideProgress()

    fun getPassword(): String

    fun getEmail(): String

    fun setSubmitEnabled(enabled: Boolean)

    fun showEmailError(errorMessage: String)

    fun showPasswordError(errorMessage: String)

    fun submitCredentials(email: String, password: String, provider: SocialLoginProvider?)

    fun setUpForm()

    fun hideKeyboard()

    fun clearSocialLoginState()

    fun startSocialLogin(provider: SocialLoginProvider)

    fun setSocialButtonsVisible(visible: Boolean)

    fun showFacebookLoginButton()

    fun showGoogleLoginButton()

    fun showForgotPassword()

    fun showSignUpScreen()

    fun showAccountNotFound()

    fun showNoNetworkSnackBar()

    fun showError(title: String, message: String)

    fun hideErrors()

    fun finishWithSuccess()

    fun showCredentialPicker()

    fun fillEmail(email: String)
}
