/*
 * Runs the first registration screen, with name, email and password fields, legal text with
 * clickable terms, privacy and cookie links, optional newsletter and terms checkboxes, and
 * optional Google and Facebook sign-up buttons. The fragment serves as the view for a presenter
 * that it builds with itself. onViewCreated calls presenter.initView, which drives the set and
 * show methods, and clicks and checkbox changes go back to the presenter. Social sign-up results
 * come in through onActivityResult and the SocialLoginHandler, then through onLoginTokens to the
 * presenter, while startProviderLogin hands credentials to UserAccountManager with this fragment
 * as the callback. The login-state listener is registered only between onResume and onPause, and a
 * true onLogoutStateChanged creates the profile from RegistrationState and finishes registration
 * on the host activity.
 */
package com.ebay.app.userAccount.register.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.Spanned
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.activities.WebViewActivity
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.utils.ApiCallback
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.userAccount.resolveFragmentTarget
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.login.EcgAuthenticationManager
import com.ebay.app.userAccount.login.smartlock.SmartLockHelper
import com.ebay.app.userAccount.login.socialLogin.SocialLoginCallback
import com.ebay.app.userAccount.login.socialLogin.SocialLoginHandler
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider
import com.ebay.app.userAccount.models.LoginCredentials
import com.ebay.app.userAccount.register.RegistrationState
import com.ebay.app.userAccount.register.activities.RegistrationActivity
import com.ebay.app.userAccount.register.fragments.views.RegistrationGetStartedView
import com.ebay.app.userAccount.register.fragments.presenters.RegistrationGetStartedFragmentPresenter
import kotlinx.android.synthetic.main.new_registration_fragment_get_started.*

@Suppress("TooManyFunctions")
class RegistrationGetStartedFragment : RegistrationBaseFragment(), ApiCallback<String>, UserAccountManager.LoginStateListener,
    SocialLoginCallback, RegistrationGetStartedView {

    // Holds the handler that startSocialLogin creates. Each onActivityResult replaces it with
    // SocialLoginHandler.getInstance(), startProviderLogin passes it into LoginCredentials, and a
    // login error or cancel sets it back to null.
    private var socialLoginHelper: SocialLoginHandler? = null

    // Built on first access with this fragment as its view. Every user action and every lifecycle
    // hook below goes through this one instance.
    private val presenter by lazy {
        RegistrationGetStartedFragmentPresenter(this)
    }
    // Created lazily from the current activity, so the fragment must be attached the first time
    // showSmartLockHintPicker runs.
    private val smartLockLogin by lazy { SmartLockHelper(activity) }

    // R.string.Registration_spannable_legal takes the terms, privacy and (optionally) cookie strings as arguments
    private val LEGAL_TEXT_RES_ID = R.string.Registration_spannable_legal
    // These strings are loaded lazily because getString needs an attached context. applyLinkSpans
    // also searches for them by text inside the formatted legal sentence, so each must appear
    // verbatim in the result of the format.
    private val privacyString by lazy { getString(R.string.privacy_policy) }
    private val cookieString by lazy { getString(R.string.cookie_policy) }

    // R.string.Registration_legal_social takes the app name, terms, privacy and (optionally) cookie strings as arguments
    private val LEGAL_TEXT_SOCIAL_RES_ID = R.string.Registration_legal_social
    private val termsString by lazy { getString(R.string.terms_of_use) }
    private val appName by lazy { getString(R.string.app_name) }

    // where terms are clicked
    private val termsClickSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(v: View) {
            openTermsOfUse()
        }
    }

    // where privacy is clicked
    private val privacyClickSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(v: View) {
            openPrivacyPolicy()
        }
    }

    // where cookie is clicked
    private val cookieClickSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(v: View) {
            openCookiePolicy()
        }
    }

    // Inflated without attaching to the container. The synthetic properties used throughout, such
    // as registrationGetStartedName, resolve against this layout.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_registration_fragment_get_started, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super so the inflated views exist before the presenter starts calling
        // the setters, visibility methods and setUp methods.
        presenter.initView()
    }

    override fun setEmail(text: String) {
        registrationGetStartedEmailText.setText(text)
    }

    override fun setPassword(text: String) {
        registrationGetStartedPasswdText.setText(text)
    }

    override fun setName(text: String) {
        registrationGetStartedName.setText(text)
    }

    override fun getName() = registrationGetStartedName.text.toString().trim()

    override fun getEmail() = registrationGetStartedEmailText.text.toString().trim()

    override fun getPassword() = registrationGetStartedPasswdText.text.toString().trim()

    override fun setSocialLegalTextVisible(isVisible: Boolean) {
        if (isVisible) registrationLegalSocialLoginText.visibility = View.VISIBLE
        else registrationLegalSocialLoginText.visibility = View.GONE
    }

    override fun setSocialSectionVisible(isVisible: Boolean) {
        if (isVisible) or_separator.visibility = View.VISIBLE else or_separator.visibility = View.GONE
    }

    override fun showNameError(errorMsg: String) {
        registrationGetStartedName.error = errorMsg
    }

    override fun showEmailError(errorMsg: String) {
        registrationGetStartedEmailText.error = errorMsg
    }

    override fun showPasswordError(errorMsg: String) {
        registrationGetStartedPasswdText.error = errorMsg
    }

    override fun setTitle(titleResId: Int) {
        registrationGetStartedTitleText.setText(titleResId)
    }

    override fun setNewsletterCheckBoxVisible(isVisible: Boolean) {
        if (isVisible) registrationGetStartedMarketingOptInCheckBox.visibility = View.VISIBLE
        else registrationGetStartedMarketingOptInCheckBox.visibility = View.GONE
    }

    // The label is refreshed first. The checked state is applied before this call attaches its
    // listener, so the starting value is not saved back as a user change through
    // saveNewsletterOptIn.
    override fun setNewsletterCheckBoxChecked(emailRegChecked: Boolean) {
        updateMarketingOptInText()
        registrationGetStartedMarketingOptInCheckBox.isChecked = emailRegChecked
        registrationGetStartedMarketingOptInCheckBox.setOnCheckedChangeListener { _, _ -> presenter.saveNewsletterOptIn() }
    }

    override val isNewsletterOptedIn get() = registrationGetStartedMarketingOptInCheckBox.isChecked

    override val isTermsAccepted get() = registrationGetStartedNotificationOptInCheckBox.isChecked

    override fun setTermsCheckBoxVisible(isVisible: Boolean) {
        if (isVisible) registrationGetStartedNotificationOptInCheckBox.visibility = View.VISIBLE
        else registrationGetStartedNotificationOptInCheckBox.visibility = View.GONE
    }

    // The checked state is set before the listener is attached, so the starting value does not
    // call saveTermsAccepted.
    override fun setTermsCheckBoxChecked(checked: Boolean) {
        registrationGetStartedNotificationOptInCheckBox.isChecked = checked
        registrationGetStartedNotificationOptInCheckBox.setOnCheckedChangeListener { _, _ -> presenter.saveTermsAccepted() }
    }

    // Analytics is built only while no user is logged in, because takeUnless returns null
    // otherwise and apply is skipped. "CookiePolicy" is tracked under the "Privacy" label, and any
    // other key clears the label. The web view opens in every case, with the key passed as the
    // "WebViewContent" extra.
    private fun openLegalPage(which: String) {
        val builder = AnalyticsBuilder().useDefaultPageName()
            .setCategoryName("UserRegistrationForm").takeUnless { UserAccountManager.getInstance().isLoggedIn() }
        builder?.apply {
            when (which) {
                "TermsAndConditions" -> {
                    this.setLabel("Terms").trackSecondaryAction("UserRegistrationLegalClicked")
                }
                "PrivacyPolicy", "CookiePolicy" -> {
                    this.setLabel("Privacy").trackSecondaryAction("UserRegistrationLegalClicked")
                }
                else -> {
                    this.clearLabel().trackSecondaryAction("UserRegistrationLegalClicked")
                }
            }
        }
        val webViewIntent = Intent(activity, WebViewActivity::class.java)
        webViewIntent.putExtra("WebViewContent", which)
        startActivity(webViewIntent)
    }

    override fun showAddPhotoScreen() {
        pushToStack(
            AddPhotoFragment()
        )
    }

    override fun showPhotoAddedScreen() {
        pushToStack(
            PhotoAddedFragment()
        )
    }

    override fun showHomeScreen() {
        gotoActivity(HomeActivity::class.java)
    }

    override fun openTermsOfUse() {
        openLegalPage("TermsAndConditions")
    }

    fun openCookiePolicy() {
        openLegalPage("CookiePolicy")
    }

    fun openPrivacyPolicy() {
        openLegalPage("PrivacyPolicy")
    }

    // This returns the fragment's activity, which is null once the fragment is detached.
    override fun getActivity2() = activity

    // The handler is fetched again from the singleton, so a social result is still routed when the
    // field was cleared. A request code the handler claims goes to it, RC_HINT_PICKER yields a
    // Smart Lock credential for the presenter, and any other code is left to super.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        socialLoginHelper = SocialLoginHandler.getInstance()
        if (socialLoginHelper?.handlesRequestCode(requestCode) == true) {
            socialLoginHelper?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == SmartLockHelper.RC_HINT_PICKER) {
            // Smart Lock credential result
            presenter.onCredentialRetrieved(SmartLockHelper.extractCredential(resultCode, data))
        }
    }

    override fun onLoginStateChanged(isLoggedIn: Boolean) {}

    // Only true does anything. The host must be a RegistrationActivity, because the result is set
    // and then the activity is cast to call onRegistrationComplete.
    override fun onLogoutStateChanged(isLoggedOut: Boolean) {
        if (isLoggedOut) {
            UserAccountManager.getInstance().createUserProfile(
                RegistrationState.password, RegistrationState.email,
                RegistrationState.isNewsletterOptedIn
            )

            val intent = Intent().apply {
                putExtra("email", RegistrationState.password)
                putExtra("alreadyTriedMigrateWatchlist", true)
            }
            activity?.setResult(Activity.RESULT_OK, intent)
            (activity as RegistrationActivity).onRegistrationComplete()
        }
    }

    override fun setEmailVisible(isVisible: Boolean) {

    }

    override fun onResume() {
        super.onResume()
        // A user who is already logged in completes registration right away, before the listener
        // is added. A login that happened while paused, with no listener registered, is therefore
        // still acted on.
        if (UserAccountManager.getInstance().isLoggedIn()) onLogoutStateChanged(true)
        UserAccountManager.getInstance().addLoginStateListener(this)
    }

    override fun onPause() {
        super.onPause()
        // The listener is removed here, so no login-state callbacks arrive while the fragment is
        // paused. EcgAuthenticationManager's pending disposables are cleared at the same time.
        UserAccountManager.getInstance().removeLoginStateListener(this)
        EcgAuthenticationManager.instance.clearDisposables()
    }

    // The token goes into onAccountSwitchRequested, which passes only a success signal on to the
    // presenter.
    override fun onSuccess(token: String?) {
        onAccountSwitchRequested(token)
    }

    // The dialog is shown after view.post rather than immediately. isAdded is checked again inside
    // the post because the fragment can be detached before it runs. If there is no view, nothing
    // is shown. An empty title or message falls back to the generic login-failure text.
    override fun showAuthMessage(title: String, message: String) {
        if (!isAdded) return
        var displayTitle = title
        var displayMessage = message
        if (title.isEmpty()) displayTitle = getString(R.string.loginFailureDialogTitle)
        if (message.isEmpty()) displayMessage = getString(R.string.loginFailureDialogMessage)

        val showErrorDialogFragment = AlertDialogFragment.Builder("errorDialog")
            .setTitle(displayTitle)
            .setMessage(displayMessage)
            .setPositiveButton(getString(R.string.OK))
            .build()

        view?.post {
            if (isAdded) showErrorDialogFragment.showDialog(activity, fragmentManager)
        }
    }

    // The credentials carry the current socialLoginHelper and provider. The outcome comes back
    // through this fragment's ApiCallback methods, onSuccess and onError.
    override fun startProviderLogin(email: String?, password: String?, provider: SocialLoginProvider?) {
        if (UserAccountManager.getInstance().isLoggedIn()) {
            // Already logged in, nothing to do.
            return
        }

        val loginCredentials = LoginCredentials(
            email,
            password, socialLoginHelper, provider, true
        )
        UserAccountManager.getInstance()
            .loginWithCallback(loginCredentials, this, resolveFragmentTarget(this))
    }

    // Both the singleton and the local reference are dropped. The next social attempt therefore
    // starts from a new handler.
    private fun clearSocialLoginState() {
        SocialLoginHandler.clearInstance()
        socialLoginHelper = null
    }

    @SuppressLint("StringFormatMatches")
    override fun showSocialLoginHint() {

        // The cookie argument is passed only when the social template has four specifiers: app
        // name, terms, privacy and cookie. A three-specifier template is formatted without it.
        val legalSpannable = if (shouldShowSocialLegalCookieLink())
            SpannableString(getString(LEGAL_TEXT_SOCIAL_RES_ID, appName, termsString, privacyString, cookieString))
        else SpannableString(getString(LEGAL_TEXT_SOCIAL_RES_ID, appName, termsString, privacyString))
        applyLinkSpans(LEGAL_TEXT_SOCIAL_RES_ID, legalSpannable, registrationLegalSocialLoginText)
    }

    @SuppressLint("StringFormatMatches")
    override fun showDefaultState() {
        // The plain template takes three arguments when it includes the cookie link (terms,
        // privacy, cookie) and two otherwise.
        val legalSpannable = if (shouldShowLegalCookieLink())
            SpannableString(getString(LEGAL_TEXT_RES_ID, termsString, privacyString, cookieString))
        else SpannableString(getString(LEGAL_TEXT_RES_ID, termsString, privacyString))
        applyLinkSpans(LEGAL_TEXT_RES_ID, legalSpannable, registrationGetStartedTermsAndPolicyText)
    }

    // Spans are placed at the first occurrence of each link string. For example, in "By continuing
    // you agree to Terms and Privacy", "Terms" starts at 27, so its span covers 27 to 32. The
    // terms and privacy strings must be found, since setSpan rejects a start of -1. The cookie
    // index may be -1 when the cookie is absent, because it is used only after the cookie check
    // passes.
    private fun applyLinkSpans(spanResId: Int, spannable: SpannableString, target: TextView) {
        // sequence is the same object as spannable, so the spans set below are present in the text
        // that is displayed.
        val sequence: CharSequence = spannable
        val indexOfTerms = sequence.indexOf(termsString)
        val indexOfPrivacy = sequence.indexOf(privacyString)
        val indexOfCookie = sequence.indexOf(cookieString)

        spannable.setSpan(
            termsClickSpan, indexOfTerms,
            indexOfTerms + termsString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            privacyClickSpan, indexOfPrivacy,
            indexOfPrivacy + privacyString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The cookie span is added only for the template it belongs to, and only when that
        // template's specifier count includes the cookie argument.
        if (spanResId == LEGAL_TEXT_RES_ID && shouldShowLegalCookieLink()) {
            spannable.setSpan(
                cookieClickSpan, indexOfCookie,
                indexOfCookie + cookieString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (spanResId == LEGAL_TEXT_SOCIAL_RES_ID && shouldShowSocialLegalCookieLink()) {
            spannable.setSpan(
                cookieClickSpan, indexOfCookie,
                indexOfCookie + cookieString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // LinkMovementMethod is needed for taps on ClickableSpan regions to reach onClick.
        target.movementMethod = LinkMovementMethod.getInstance()
        target.setText(sequence, TextView.BufferType.SPANNABLE)
        target.setLinkTextColor(getColor(R.color.accentSecondary))
    }

    private fun shouldShowSocialLegalCookieLink(): Boolean {
        // The raw template is read without arguments, so the count reflects its placeholders.
        // Exactly four means the cookie link is present.
        return MiscUtils.countFormatSpecifiers(resources.getString(LEGAL_TEXT_SOCIAL_RES_ID)) == 4
    }

    private fun shouldShowLegalCookieLink(): Boolean {
        // Exactly three placeholders (terms, privacy, cookie) means the plain template includes
        // the cookie link.
        return MiscUtils.countFormatSpecifiers(resources.getString(LEGAL_TEXT_RES_ID)) == 3
    }

    fun updateMarketingOptInText() {
        // The promotional label is formatted with the app name. It is called from
        // setNewsletterCheckBoxChecked before the checked state is applied.
        registrationGetStartedMarketingOptInCheckBox.text = getString(R.string.Registration_opt_in_promo, getString(R.string.app_name))
    }

    // The presenter handles the message first. The social handler is then cleared, so a retry gets
    // a fresh one.
    override fun onLoginError(errorMsg: String?) {
        presenter.onLoginError(errorMsg)
        clearSocialLoginState()
    }

    override fun onError(error: ApiError?) {
        presenter.onApiError(error)
    }

    fun onAccountSwitchRequested(username: String?) {
        presenter.onLoginSuccess()
    }

    // Tokens from the social provider are forwarded to the presenter together with the provider.
    override fun onLoginTokens(authToken: String?, deviceId: String?, provider: SocialLoginProvider?) {
        presenter.startLogin(authToken, deviceId, provider)
    }

    override fun onLoginCancelled(provider: SocialLoginProvider?) {
        clearSocialLoginState()
    }

    override fun showSmartLockHintPicker() {
        smartLockLogin.showHintPicker()
    }

    override fun setUpContinueButton() {
        registrationGetStartedContinueButton.setOnClickListener { presenter.onNextClicked() }
    }

    // A ViewStub can be inflated only once, and after that it leaves the hierarchy, so this must
    // run at most once per view. facebookLoginButton exists only after the inflate.
    override fun showFacebookLogin() {
        view!!.findViewById<ViewStub>(R.id.registrationFragmentFacebookLoginStub).inflate()
        facebookLoginButton.text = getString(
            R.string.social_sign_up_with,
            getString(R.string.facebook)
        )
        facebookLoginButton.setOnClickListener { presenter.onFacebookClicked() }
    }

    // This works the same way as the Facebook version. googleLoginButton resolves only after its
    // stub is inflated.
    override fun showGoogleLogin() {
        view!!.findViewById<ViewStub>(R.id.registrationFragmentGoogleLoginStub).inflate()
        googleLoginButton.text = getString(
            R.string.social_sign_up_with,
            getString(R.string.google)
        )
        googleLoginButton.setOnClickListener { presenter.onGoogleClicked() }
    }

    /**
     * After fixed errors, with profile photos allowed: the photo picked before is shown for
     * confirmation, which registers.
     */
    override fun showPhotoConfirmation() {
        showPhotoAddedScreen()
    }

    /**
     * A valid new form, with profile photos allowed: the photo step, whose skip registers.
     */
    override fun showPhotoStep() {
        showAddPhotoScreen()
    }

    // This delegates the actual registration to the host, which must be a RegistrationActivity.
    override fun submitRegistration() {
        (activity as RegistrationActivity).onRegisterClicked()
    }

    // The typeface is reset after every input-type change because password input types otherwise
    // switch the field's font.
    override fun setUpFormFields() {
        registrationGetStartedName.inputType = InputType.TYPE_CLASS_TEXT
        registrationGetStartedEmailText.inputType = InputType.TYPE_CLASS_TEXT
        registrationGetStartedPasswdText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        registrationGetStartedPasswdText.typeface = Typeface.DEFAULT
        registrationGetStartedPasswdText.transformationMethod = PasswordTransformationMethod.getInstance()
        registration_get_started_show_passwd.setOnClickListener {
            // A password type, with or without TYPE_CLASS_TEXT, switches to visible text. Any
            // other type goes back to masked. For example, CLASS_TEXT|PASSWORD becomes
            // CLASS_TEXT|VISIBLE_PASSWORD, and a second tap restores it.
            registrationGetStartedPasswdText.inputType = when (registrationGetStartedPasswdText.inputType) {
                InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            registrationGetStartedPasswdText.typeface = Typeface.DEFAULT
        }
        registrationGetStartedName.setOnClickListener {
            presenter.onNameFieldClicked()
        }
    }

    // The when covers both providers. The matching button must already be inflated by
    // showGoogleLogin or showFacebookLogin. The returned handler is kept for onActivityResult and
    // startProviderLogin.
    override fun startSocialLogin(provider: SocialLoginProvider) {
        val button: Button = when (provider) {
            SocialLoginProvider.GOOGLE -> googleLoginButton
            SocialLoginProvider.FACEBOOK -> facebookLoginButton
        }
        socialLoginHelper = SocialLoginHandler.start(provider, this, this, button)
    }

    // Hiding the keyboard is the only work done here.
    override fun submitForm() {
        ViewUtils.hideKeyboard(activity, registrationGetStartedContinueButton)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
