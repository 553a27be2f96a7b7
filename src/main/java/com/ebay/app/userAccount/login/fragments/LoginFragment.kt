/*
 * Runs the email and password login screen as the view half of LoginPresenter: lifecycle hooks
 * call into the presenter, and the presenter calls back through the LoginView methods to set up
 * the form, show errors or open other screens. Plain logins go to
 * UserAccountManager.loginWithCallback. Social logins start a SocialLoginHandler, whose tokens
 * come back through onLoginTokens to the presenter. When the logout state changes, or a
 * credential-save result arrives, the fragment may save the credentials and fetch the server draft
 * before reporting success. Several methods cast the host to LoginActivity, so any other host
 * fails at runtime.
 */
package com.ebay.app.userAccount.login.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.Toast
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.ApiView
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.utils.CompletionCallback
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.common.widgets.MaterialEditText
import com.ebay.app.postAd.config.PostAdConfig2
import com.ebay.app.postAd.repositories.DraftAdRepository
import com.ebay.app.postAd.repositories.DraftDownloadListener
import com.ebay.app.userAccount.resolveFragmentTarget
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.login.EcgAuthenticationManager
import com.ebay.app.userAccount.login.activities.ForgotPasswordActivity
import com.ebay.app.userAccount.login.activities.LoginActivity
import com.ebay.app.userAccount.login.fragments.presenters.LoginPresenter
import com.ebay.app.userAccount.login.fragments.view.LoginView
import com.ebay.app.userAccount.login.listener.BackPressListener
import com.ebay.app.userAccount.login.smartlock.SmartLockHelper
import com.ebay.app.userAccount.login.socialLogin.SocialLoginCallback
import com.ebay.app.userAccount.login.socialLogin.SocialLoginHandler
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider
import com.ebay.app.userAccount.models.LoginCredentials
import com.ebay.app.userAccount.register.activities.RegistrationActivity
import kotlinx.android.synthetic.main.new_login_fragment.*

open class LoginFragment : BaseFragment(), ApiView, UserAccountManager.LoginStateListener, BackPressListener, LoginView, SocialLoginCallback {

    // Built on first access with this fragment as its view, so the presenter exists no earlier
    // than the first call that needs it, such as onViewReady.
    val presenter: LoginPresenter by lazy {
        LoginPresenter(this)
    }

    // Created lazily from the current activity and used only to show the hint picker; saving
    // credentials goes through the activity's own helper from getLoginService instead.
    private val mSmartLockLogin by lazy {
        SmartLockHelper(activity)
    }

    // Set by startSocialLogin, replaced by the shared handler in onActivityResult, and nulled by
    // clearSocialLoginState; submitCredentials packs it into the credentials.
    private var socialLoginManager: SocialLoginHandler? = null
    // Holds the last submitted credentials so attemptLogin can offer to save them; while null,
    // nothing is saved.
    private var credentials: LoginCredentials? = null
    // Defaults to the no-op listener, so finishWithSuccess can call refresh with no null check
    // before attach or after detach.
    private var listener: LoginFragmentListener = LoginFragmentListener.NoOpLoginFragmentListener


    // The cast to LoginActivity throws if the host is any other activity; LoginBegin is logged on
    // every onCreate.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as LoginActivity).showAppBar()
        trackLoginBegin()
    }

    private fun trackLoginBegin() {
        AnalyticsBuilder()
                .useDefaultPageName()
                .setCategoryName(resolveFragmentTarget(this))
                .setLabel("LoginRegChoice")
                .trackSecondaryAction("LoginBegin")
    }

    // The synthetic view properties used by the LoginView methods resolve against this view, so
    // the presenter is told only after the view exists.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewReady()
    }

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_login_fragment, container, false)
    }

    companion object {}

    // Each start hands this fragment to the activity; onStop clears the activity's back-press
    // listener.
    override fun onStart() {
        super.onStart()
        (activity as LoginActivity).getCallbacks(this)
    }

    // Returns the host activity, which is null while the fragment is detached.
    override fun getActivity2() = activity

    override fun onStop() {
        super.onStop()
        (activity as LoginActivity).clearBackPressListener()
    }

    // The first back press during a blocking load only hides the progress bar; with no bar
    // showing, the fragment is popped.
    override fun handleBackPress() {
        if (isBlockingProgressBarVisible) {
            hideProgress()
        } else {
            (activity as LoginActivity).popFragment()
        }
    }

    override fun fillEmail(email: String) {
        new_login_fragment_email.setText(email)
    }

    // Both fields are trimmed, so a password typed as " abc " is read as "abc".
    override fun getEmail(): String = new_login_fragment_email.text.toString().trim()

    override fun getPassword(): String = new_login_fragment_password.text.toString().trim()

    // Only the "or" separator changes here; the social buttons come from view stubs inflated on
    // demand.
    override fun setSocialButtonsVisible(visible: Boolean) {
        if (visible) {
            new_login_fragment_or_separator.visibility = View.VISIBLE
        } else {
            new_login_fragment_or_separator.visibility = View.GONE
        }
    }

    // The flag only decides the legal copy: true fills it with the app name and shows it, false
    // removes it from the layout with GONE.
    override fun setSubmitEnabled(connected: Boolean) {
        if (connected) {
            new_login_fragment_bottom_legal_copy.text = getString(R.string.loginLegalCopy, getString(R.string.app_name))
            new_login_fragment_bottom_legal_copy.visibility = View.VISIBLE
        } else {
            new_login_fragment_bottom_legal_copy.visibility = View.GONE
        }
    }

    override fun showEmailError(message: String) {
        new_login_fragment_email.error = message
    }

    override fun showPasswordError(message: String) {
        new_login_fragment_password.error = message
    }

    // The continue button is the view passed to ViewUtils for closing the keyboard.
    override fun hideKeyboard() {
        ViewUtils.hideKeyboard(activity, new_login_fragment_continue)
    }

    // A ViewStub can be inflated only once and is then replaced in the layout, so this must run at
    // most once per view; googleLoginButton resolves only after the inflate.
    override fun showGoogleLoginButton() {
        view!!.findViewById<ViewStub>(R.id.new_login_fragment_google_login_stub).inflate()
        googleLoginButton.setText(R.string.common_signin_button_text_long)
        googleLoginButton.setOnClickListener { presenter.onGoogleLoginClicked() }
    }


    // Same one-time stub rule as the Google button; facebookLoginButton exists only after this
    // inflate.
    override fun showFacebookLoginButton() {
        view!!.findViewById<ViewStub>(R.id.new_login_fragment_facebook_login_stub).inflate()
        facebookLoginButton.setText(R.string.facebook_login_message)
        facebookLoginButton.setOnClickListener { presenter.onFacebookLoginClicked() }

    }

    // This is the only place in the fragment that wires the continue button to
    // presenter.onLoginClicked; field errors are left as they are.
    override fun hideErrors() {
        new_login_fragment_continue.setOnClickListener { presenter.onLoginClicked() }
    }

    override fun showCredentialPicker() {
        mSmartLockLogin.showHintPicker()
    }

    // Sets the password field to masked input; Typeface.DEFAULT keeps the password text in the
    // same font as the email field instead of the monospace font password input types otherwise
    // get.
    override fun setUpForm() {
        new_login_fragment_forgot_password.setOnClickListener { presenter.onForgotPasswordClicked() }
        // A tap on the email field lets the presenter decide whether to offer Smart Lock.
        new_login_fragment_email.setOnClickListener { presenter.maybeShowSmartLock() }
        new_login_fragment_email.inputType = InputType.TYPE_CLASS_TEXT

        new_login_fragment_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        new_login_fragment_password.typeface = Typeface.DEFAULT
        new_login_fragment_password.transformationMethod = PasswordTransformationMethod.getInstance()
        new_login_fragment_show_passwd.setOnClickListener {
            // Toggles between hidden and visible. For example, 0x01 or 0x80 (0x81) becomes 0x91.
            // Any value not listed, including 0x91, goes back to 0x81.
            new_login_fragment_password.inputType = when (new_login_fragment_password.inputType) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_TEXT_VARIATION_PASSWORD -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Switching inputType resets the font, so the default typeface is applied again after
            // each toggle.
            new_login_fragment_password.typeface = Typeface.DEFAULT
        }
    }

    // If a user is already logged in, the screen just shows a toast and closes, with no new login.
    override fun submitCredentials(email: String, password: String, providerName: SocialLoginProvider?) {
        val userManager = UserAccountManager.getInstance()
        if (userManager.isLoggedIn()) {
            ViewUtils.showToast(R.string.already_registered, Toast.LENGTH_SHORT)
            finish()
        } else {
            // Only plain email logins log LoginAttempt; social logins, which pass a provider, skip
            // it.
            if (providerName == null) {
                trackLoginAttempt("LoginAttempt")
            }
            // Kept so the credentials can be saved after login; the social handler rides along for
            // the social flow.
            credentials = LoginCredentials(email, password, socialLoginManager, providerName, false)
            UserAccountManager.getInstance().loginWithCallback(credentials, null, resolveFragmentTarget(this))
        }
    }

    private fun trackLoginAttempt(action: String) {
        AnalyticsBuilder()
                .useDefaultPageName()
                .setCategoryName(resolveFragmentTarget(this))
                .trackSecondaryAction(action)
    }

    /**
     * Open the forgot password screen
     */
    override fun showForgotPassword() {
        gotoActivity(ForgotPasswordActivity::class.java)
    }

    // The when covers both providers, and the matching showGoogleLoginButton or
    // showFacebookLoginButton must have run first, or the synthetic button cannot be resolved.
    override fun startSocialLogin(providerName: SocialLoginProvider) {
        val button: Button = when (providerName) {
            SocialLoginProvider.GOOGLE -> googleLoginButton
            SocialLoginProvider.FACEBOOK -> facebookLoginButton
        }
        socialLoginManager = SocialLoginHandler.start(providerName, this, this, button)
    }

    // For example, a result with RC_CREDENTIALS_SAVE that no social handler claims saves the
    // credentials and then continues to the post-ad flow.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the credential hint picker
        if (requestCode == SmartLockHelper.RC_HINT_PICKER) {
            // The helper turns the picker result into a credential; the presenter decides what to
            // do with it.
            presenter.onCredentialRetrieved(SmartLockHelper.extractCredential(resultCode, data))
        }
        // Re-reads the shared handler so a social result is routed even when this instance's field
        // is null. The picker check above is a separate if, so a hint-picker result still reaches
        // this check.
        socialLoginManager = SocialLoginHandler.getInstance()
        // Compared with true because the handler may be null. The save branch runs only when no
        // social handler claims the request code.
        if (socialLoginManager?.handlesRequestCode(requestCode) == true) {
            socialLoginManager?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == SmartLockHelper.RC_CREDENTIALS_SAVE) {
            // result of saving the credentials
            getLoginService().onSaveActivityResult(resultCode, data)

            // Uses the same runOnUiThread path as onLogoutStateChanged, so both routes into
            // continueToPostAd behave alike.
            runOnUiThread {
                continueToPostAd()
            }
        }
    }


    // The presenter decides how each API error is shown.
    override fun onCapiError(apiError: ApiError?) {
        presenter.onApiError(apiError)
    }

    // The isAdded guard stops getString from running when no context is attached; an empty title
    // or message falls back to the default texts, so onLoginError(null) shows both defaults.
    override fun showError(title: String, message: String) {
        if (isAdded) {
            val dialogTitle = if (title.isEmpty()) getString(R.string.loginFailureDialogTitle) else title
            val dialogMessage = if (message.isEmpty()) getString(R.string.loginFailureDialogMessage) else message
            AlertDialogFragment
                    .Builder("errorDialog")
                    .setTitle(dialogTitle)
                    .setMessage(dialogMessage)
                    .setPositiveButton(getString(R.string.OK))
                    .build().let {
                        // The dialog is posted to the view and isAdded is checked again, because
                        // the fragment may detach before the post runs; if the view is already
                        // null, no dialog is shown.
                        view?.post {
                            if (isAdded) {
                                it.showDialog(activity, fragmentManager)
                            }
                        }
                    }
        }
    }

    // Button presses on this dialog come back through onClick under the name NoAccountDialog.
    override fun showAccountNotFound() {
        AlertDialogFragment
                .Builder("NoAccountDialog")
                .setTitle(getString(R.string.register_no_account_exists_title, getString(R.string.brand_name)))
                .setMessage(getString(R.string.register_no_account_exists_terms, getString(R.string.brand_name)))
                .setPositiveButton(getString(R.string.register_no_account_exists_btn_continue))
                .setPositiveListener(javaClass)
                .setNegativeButton(getString(R.string.register_no_account_exists_btn_cancel))
                .setNegativeListener(javaClass)
                .build().let {
                    it.show(activity, fragmentManager, it.javaClass.name)
                }
    }

    // Clears the shared handler and both local fields together, so the next social attempt starts
    // fresh.
    override fun clearSocialLoginState() {
        SocialLoginHandler.clearInstance()
        socialLoginManager = null
        credentials = null
    }

    // Matches the dialog name without regard to case; other dialogs, such as errorDialog, are
    // ignored here.
    override fun onClick(dialogName: String?, which: Int, args: Bundle?) {
        if ("NoAccountDialog".equals(dialogName, ignoreCase = true)) {
            // Any button on the no-account dialog clears social state; only the positive button
            // goes on to sign-up.
            clearSocialLoginState()
            if (DialogInterface.BUTTON_POSITIVE == which) {
                presenter.onSignUpClicked()
            }
        }
    }

    override fun showSignUpScreen() {
        gotoActivity(RegistrationActivity::class.java)
    }

    // Login-state and progress events reach this fragment only between onResume and onPause.
    override fun onResume() {
        super.onResume()
        UserAccountManager.getInstance().addLoginStateListener(this)
        UserAccountManager.getInstance().addProgressListener(this)
    }

    override fun onPause() {
        super.onPause()
        UserAccountManager.getInstance().removeLoginStateListener(this)
        UserAccountManager.getInstance().removeProgressListener(this)
        // Pending work held by the authentication manager is dropped when the screen pauses.
        EcgAuthenticationManager.instance.clearDisposables()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement LoginFragmentListener keeps the no-op listener.
        if (context is LoginFragmentListener) listener = context
    }

    override fun onDetach() {
        super.onDetach()
        // Resetting to the no-op listener drops the reference to the detached activity.
        listener = LoginFragmentListener.NoOpLoginFragmentListener
    }

    override fun onLoginStateChanged(isUserLoggedIn: Boolean) {}

    // On logout, the stored credentials may be saved first; the continuation then runs
    // continueToPostAd on the UI thread.
    override fun onLogoutStateChanged(userWasLoggedOut: Boolean) {
        if (userWasLoggedOut) {
            attemptLogin(object : CompletionCallback<Void> {
                override fun onComplete(returnValue: Void?) {
                    runOnUiThread {
                        continueToPostAd()
                    }
                }
            }, null)
        }
    }

    /**
     * Continue with the postad flow, fetching the server draft first when that is enabled.
     */
    private fun continueToPostAd() {

        // With server drafts enabled, success is reported only after the draft fetch ends, whether
        // it loads or fails.
        if (PostAdConfig2.getInstance().isServerDraftEnabled) {
            // Must wait until draft check is complete before finishing with success
            DraftAdRepository.getInstance().fetchDraft(object : DraftDownloadListener {
                override fun onLoaded(ad: Ad) {
                    presenter.onLoginSuccess()
                }

                override fun onFailed() {
                    presenter.onLoginSuccess()
                }
            })
        } else {
            presenter.onLoginSuccess()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Refreshes the host only while the fragment is visible; a hidden or detached fragment does
    // nothing.
    override fun finishWithSuccess() {
        if (isVisible) {
            listener.refresh()
        }
    }

    // A null message becomes empty, so the default failure text is shown, and social state is
    // reset for another try.
    override fun onLoginError(errorMessage: String?) {
        showError("", errorMessage ?: "")
        clearSocialLoginState()
    }

    // The token and expiry strings are passed on unchanged and may be null.
    override fun onLoginTokens(userAccessToken: String?, tokenExpiresInSeconds: String?, providerName: SocialLoginProvider?) {
        presenter.loginWithProvider(userAccessToken, tokenExpiresInSeconds, providerName)
    }

    override fun onLoginCancelled(providerName: SocialLoginProvider?) {
        clearSocialLoginState()
    }

    // Saves only when the service is enabled and credentials are stored, using the provider from
    // those credentials; otherwise the callback completes at once with null, so the caller's
    // continuation still runs.
    private fun attemptLogin(completionCallback: CompletionCallback<Void>, providerName: SocialLoginProvider?) {
        val loginService = getLoginService()
        if (loginService.isEnabled() && credentials != null) {
            val emailStr = credentials?.username
            val passwordStr = credentials?.password
            loginService.saveCredentials(emailStr, passwordStr, credentials?.socialLoginProvider, completionCallback)
        } else {
            completionCallback.onComplete(null)
        }
    }

    // Uses the blocking progress bar that handleBackPress checks before deciding to pop.
    override fun showProgress() {
        showBlockingProgressBar()
    }

    override fun hideProgress() {
        hideBlockingProgressBar()
    }

    // Returns the activity's helper, not this fragment's lazily built mSmartLockLogin; throws if
    // the host is not a LoginActivity.
    private fun getLoginService(): SmartLockHelper {
        return (activity as LoginActivity).smartLockLogin
    }

    // The host implements this to be told, through refresh, that login finished while the fragment
    // was visible.
    interface LoginFragmentListener {
        fun refresh()

        object NoOpLoginFragmentListener : LoginFragmentListener {
            override fun refresh() {}
        }


    }

    // The override is empty, so this hook sends no page view or event.
    override fun triggerAnalyticsPageViewOrEvent(bundle: Bundle?) {

    }
}
