/*
 * Drives the first registration screen. It reads the fragment arguments to choose between a fresh
 * form and an error-correction form. It then configures the form fields, social buttons, title and
 * opt-in boxes through the view. On Next it validates the input and stores the accepted values in
 * the shared RegistrationState before moving on. initView must run first, because the uiState it
 * sets later decides both the form layout and the next step that onNextClicked takes. Login and
 * API callbacks only toggle the progress bar and forward messages or navigation to the view.
 */
package com.ebay.app.userAccount.register.fragments.presenters

import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.login.socialLogin.SocialLoginConfig
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider
import com.ebay.app.userAccount.login.smartlock.SmartLockHelper
import com.ebay.app.userAccount.models.UserRegistration.RegistrationField
import com.ebay.app.userAccount.register.RegistrationState
import com.ebay.app.userAccount.register.fragments.views.RegistrationGetStartedView
import com.google.android.gms.auth.api.credentials.Credential

/**
 * The class is open, as are showNextStep, updateNewsletterCheckBox and startLogin, so they can be
 * overridden. appConfig defaults to the shared AppConfig instance but can be passed in.
 */
open class RegistrationGetStartedFragmentPresenter(
    private val view: RegistrationGetStartedView,
    private val appConfig: AppConfig = AppConfig.instanceOf(),
) {

    /**
     * DEFAULT is a fresh form. ERROR_HIGHLIGHT means the screen was opened with an "errorType"
     * argument and shows the earlier errors on restored fields.
     */
    enum class UiState {
        DEFAULT,
        ERROR_HIGHLIGHT,
    }

    /**
     * Built from the shared AppConfig instance on first use, then reused for every
     * social-enabled check.
     */
    private val socialLoginConfigLazy: Lazy<SocialLoginConfig> = lazy {
        AppConfig.instanceOf().createSocialLoginConfig()
    }

    /**
     * Set by restoreUiState during initView and returned to DEFAULT by resetUiState.
     * onNextClicked, updateFormState, showErrorsIfNeeded and updateTitle all branch on it, so it
     * has to be restored before they run.
     */
    private var uiState: UiState = UiState.DEFAULT


    fun initView() {
        // Must come first, because every later step in initView reads uiState.
        restoreUiState()
        updateFormState()
        updateSocialButtons()
        showErrorsIfNeeded()
        updateTitle()
        updateOptInCheckBoxes()
    }

    private fun restoreUiState() {
        val args = view.getArguments()
        // Any non-null "errorType" value selects ERROR_HIGHLIGHT, whichever field it names. A
        // missing Bundle or a missing key gives DEFAULT.
        uiState = args?.getSerializable("errorType")?.let {
            UiState.ERROR_HIGHLIGHT
        } ?: UiState.DEFAULT
    }

    /**
     * Adjusts hints and fields based on the selected flow.
     */
    private fun updateOptInCheckBoxes() {
        updateNewsletterCheckBox()
        updateTermsCheckBox()

    }

    /**
     * The simplified flow is chosen by appConfig.isNotificationsAllowed alone.
     */
    private fun isSimplifiedFlow() = appConfig.isNotificationsAllowed

    open fun updateNewsletterCheckBox() {
        // In the simplified flow the box is hidden and its checked value comes from config, not
        // from an earlier user choice. Otherwise the choice saved in RegistrationState is restored
        // and the box's visibility comes from config.
        if (isSimplifiedFlow()) {
            view.setNewsletterCheckBoxVisible(false)
            view.setNewsletterCheckBoxChecked(appConfig.isPhotoUploadAllowed)
        } else {
            view.setNewsletterCheckBoxChecked(RegistrationState.isNewsletterOptedIn)
            view.setNewsletterCheckBoxVisible(appConfig.isShareAllowed)
        }
        // Writes the view's checked state back, so RegistrationState holds the config-derived
        // value even when the box is hidden and never touched.
        saveNewsletterOptIn()
    }

    private fun updateTermsCheckBox() {
        if (isSimplifiedFlow()) {
            view.setTermsCheckBoxVisible(false)
            view.setTermsCheckBoxChecked(appConfig.isFavoritesAllowed)
        } else {
            view.setTermsCheckBoxChecked(RegistrationState.isTermsAccepted)
            view.setTermsCheckBoxVisible(appConfig.isSocialLoginAllowed)
        }
        // Same write-back as for the newsletter box, so a hidden terms box still records its
        // config value.
        saveTermsAccepted()
    }

    /**
     * Sets up the form fields and, in the error state,
     * restores the saved fields and the error highlights.
     */
    private fun showErrorsIfNeeded() {
        // The fields are set up in both states.
        view.setUpFormFields()
        if (uiState == UiState.ERROR_HIGHLIGHT) {
            // Restoring first puts the values saved in RegistrationState back into the fields that
            // showErrorHighlight then marks.
            restoreSavedFields()
            showErrorHighlight()
        }
    }

    fun onNextClicked() {
        // The view's submitForm runs before validation in both states, and the presenter then
        // reads the field values from the view.
        view.submitForm()
        when (uiState) {
            UiState.DEFAULT -> {
                if (isFormValid()) {
                    // Only on the first pass are RegistrationState and the temporary profile
                    // cleared, before the new values are saved. The error-correction branch skips
                    // this and keeps the state from the failed attempt.
                    clearStoredCredentials()
                    saveAllFields()
                    showNextStep()
                } else {
                    // uiState is left unchanged, so a corrected form takes this same branch on the
                    // next press.
                    validateInputs()
                }
            }

            UiState.ERROR_HIGHLIGHT -> {
                if (isFormValid()) {
                    saveAllFields()
                    // Clearing the arguments and returning to DEFAULT means a later initView will
                    // not re-enter error mode, and the next press of Next takes the first-pass
                    // path.
                    resetUiState()
                    showNextStepAfterErrors()
                } else {
                    validateInputs()
                }
            }
        }
    }

    /**
     * Shows the photo step, or submits the registration, based on ad-wide permissions.
     */
    open fun showNextStep() {
        if (appConfig.isAdWideAllowed) {
            showPhotoStep()
        } else {
            submitRegistration()
        }
    }

    /**
     * After fixed errors: shows the picked photo for confirmation, or submits the registration, based on ad-wide permissions.
     */
    private fun showNextStepAfterErrors() {
        if (appConfig.isAdWideAllowed)
            showPhotoConfirmation()
        else
            submitRegistration()
    }

    private fun submitRegistration() {
        view.submitRegistration()
    }

    private fun resetUiState() {
        // The Bundle is emptied in place, so restoreUiState would find no "errorType" and choose
        // DEFAULT.
        view.getArguments()?.clear()
        uiState = UiState.DEFAULT
    }

    private fun clearStoredCredentials() {
        RegistrationState.reset()
        UserAccountManager.getInstance().clearTempProfile()
    }

    /**
     * The opt-in flags are saved again here because the boxes may have been toggled since initView
     * wrote them.
     */
    private fun saveAllFields() {
        saveEmail()
        saveName()
        savePassword()
        saveNewsletterOptIn()
        saveTermsAccepted()
    }

    private fun savePassword() {
        RegistrationState.password = view.getPassword()
    }

    private fun saveName(){
        RegistrationState.firstName = view.getName()
    }


    private fun saveEmail() {
        RegistrationState.email = view.getEmail()
    }

    /**
     * Public, unlike the field save methods, and also called from updateNewsletterCheckBox.
     */
    fun saveNewsletterOptIn() {
        RegistrationState.isNewsletterOptedIn = view.isNewsletterOptedIn
    }

    fun saveTermsAccepted() {
        RegistrationState.isTermsAccepted = view.isTermsAccepted
    }

    fun onFacebookClicked() {
        view.startSocialLogin(SocialLoginProvider.FACEBOOK)
    }

    fun onGoogleClicked() {
        view.startSocialLogin(SocialLoginProvider.GOOGLE)
    }

    private fun hideSocialSection() {
        view.setSocialSectionVisible(false)
    }

    private fun showSocialSection() {
        view.setSocialSectionVisible(true)
    }

    private fun showFacebookButtonIfEnabled() {
        if (isFacebookEnabled()) {
            view.showFacebookLogin()
        }
    }

    private fun showGoogleButtonIfEnabled() {
        if (isGoogleEnabled()) {
            view.showGoogleLogin()
        }
    }

    /**
     * Shows or hides the social login section and buttons depending on whether at least one of them is supported.
     * Sets the continue button's listener first, then shows only the social buttons enabled.
     */
    private fun updateSocialButtons() {
        // The continue button's listener is set whether or not any social login is enabled.
        view.setUpContinueButton()

        if (isAnySocialEnabled()) {
            showSocialSection()
            // Each button is shown only if its own provider is supported, so when one provider is
            // supported the section holds just that button.
            showGoogleButtonIfEnabled()
            showFacebookButtonIfEnabled()
        } else {
            hideSocialSection()
        }
    }

    /**
     * Each call asks the config again, but the config object itself is built only once.
     */
    private fun isAnySocialEnabled(): Boolean {
        return isGoogleEnabled() || isFacebookEnabled()
    }

    private fun isFacebookEnabled(): Boolean = getSocialLoginConfig().isFacebookLoginSupported()

    private fun isGoogleEnabled(): Boolean = getSocialLoginConfig().isGoogleLoginSupported()

    private fun getSocialLoginConfig(): SocialLoginConfig = socialLoginConfigLazy.value

    /**
     * In error mode the email field is hidden and showDefaultState is not called. The social hint
     * and legal text follow isAnySocialEnabled in both modes.
     */
    private fun updateFormState() {
        when (uiState) {
            UiState.DEFAULT -> {
                view.showDefaultState()
                showEmailSection()
            }

            UiState.ERROR_HIGHLIGHT -> {
                hideEmailSection()
            }
        }

        if (isAnySocialEnabled()) {
            view.showSocialLoginHint()
        }
        // Visibility is set both ways, so the legal text hides when no provider is supported,
        // while the hint above is only ever shown, never hidden.
        view.setSocialLegalTextVisible(isAnySocialEnabled())
    }

    private fun showErrorHighlight() {
        // Reads the same "errorType" key that restoreUiState checked, cast to RegistrationField.
        // "errorMsg" falls back to the generic invalid-input string when it is absent or null.
        view.getArguments()?.let { bundle ->
            val errorField: RegistrationField? = bundle.getSerializable("errorType") as RegistrationField?

            val errorMessage = bundle.getString(
                "errorMsg",
                AppInstance.getInstance().getString(R.string.Registration_invalid_input),
            )
            // Name, email and password errors go to their fields, and UNKNOWN becomes a snack bar.
            // Any other field, or a null one, shows nothing.
            errorField?.let { field ->
                when (field) {
                    RegistrationField.NAME -> view.showNameError(errorMessage)
                    RegistrationField.EMAIL -> view.showEmailError(errorMessage)
                    RegistrationField.PASSWORD -> view.showPasswordError(errorMessage)
                    RegistrationField.UNKNOWN -> view.showErrorSnackBar(errorMessage)
                    else -> {}
                }
            }

        }
    }

    private fun restoreSavedFields(){
        // Writes back the values that saveAllFields stored on the earlier attempt.
        view.setPassword(RegistrationState.password)
        view.setEmail(RegistrationState.email)
        view.setName(RegistrationState.firstName)
    }

    private fun updateTitle() {
        if (uiState == UiState.DEFAULT) {
            showTitle(R.string.Registration_LetsGetStarted)
        } else {
            showTitle(R.string.Registration_FixErrors)
        }
    }

    private fun hideEmailSection() {
        view.setEmailVisible(false)
    }

    private fun showEmailSection() {
        view.setEmailVisible(true)
    }

    private fun showTitle(title: Int) {
        view.setTitle(title)
    }

    private fun isFormValid(): Boolean {
        // Checks password, email and name in that order, while validateInputs reports email, name
        // and password. Both use the same three checks.
        return isPasswordValid() && isEmailValid() && isNameValid()
    }

    private fun isPasswordValid(): Boolean = MiscUtils.isTitleLengthValid(view.getPassword())

    private fun isEmailValid(): Boolean = MiscUtils.isValidEmail(view.getEmail())

    private fun isNameValid(): Boolean = MiscUtils.isDescriptionLengthValid(view.getName())

    /**
     * These four bounds only feed the too-short and too-long checks and messages. isNameValid and
     * isPasswordValid use the MiscUtils checks instead.
     */
    private fun getNameMinLength(): Int = appConfig.minImages

    private fun getNameMaxLength(): Int = appConfig.maxDescription

    private fun getPasswordMinLength(): Int = appConfig.maxImages

    private fun getPasswordMaxLength(): Int = appConfig.maxTitle

    /**
     * Reports only the first failing field, in email, name, password order. For name or password
     * it picks too short, then too long, then a generic message when the length is within bounds
     * but the MiscUtils check still fails. Example: with an empty email and a short name, only the
     * email error shows until the email passes.
     */
    private fun validateInputs() {
        if (!isEmailValid()) {
            showInvalidEmailError()
        } else if (!isNameValid()) {
            if (isNameTooShort()) {
                showNameTooShortError()
            } else if (isNameTooLong()) {
                showNameTooLongError()
            } else {
                showInvalidNameError()
            }
        } else if (!isPasswordValid()) {
            if (isPasswordTooShort()) {
                showPasswordTooShortError()
            } else if (isPasswordTooLong()) {
                showPasswordTooLongError()
            } else {
                showInvalidPasswordError()
            }
        }
    }

    private fun isPasswordTooLong(): Boolean {
        return view.getPassword().length > getPasswordMaxLength()
    }

    private fun isPasswordTooShort(): Boolean {
        return view.getPassword().length < getPasswordMinLength()
    }

    private fun isNameTooLong(): Boolean {
        return view.getName().length > getNameMaxLength()
    }

    private fun isNameTooShort(): Boolean {
        return view.getName().length < getNameMinLength()
    }

    private fun showInvalidEmailError() {
        val errorText = AppInstance.getInstance().getString(R.string.Registration_invalid_email)
        view.showEmailError(errorText)
    }

    private fun showInvalidNameError() {
        val errorText = AppInstance.getInstance().getString(R.string.Registration_invalid_name)
        view.showNameError(errorText)
    }

    private fun showNameTooLongError() {
        // The bound is passed as a String format argument, so a maximum of 30 fills the
        // placeholder with "30".
        val errorText = AppInstance.getInstance().getString(R.string.Registration_max_chars, getNameMaxLength().toString())
        view.showNameError(errorText)
    }

    private fun showNameTooShortError() {
        val errorText = AppInstance.getInstance().getString(R.string.Registration_min_chars, getNameMinLength().toString())
        view.showNameError(errorText)
    }

    private fun showInvalidPasswordError() {
        val errorText = AppInstance.getInstance().getString(R.string.Registration_invalid_password)
        view.showPasswordError(errorText)
    }

    private fun showPasswordTooLongError() {
        val errorText = AppInstance.getInstance().getString(R.string.Registration_max_chars, getPasswordMaxLength().toString())
        view.showPasswordError(errorText)
    }

    private fun showPasswordTooShortError() {
        val errorText = AppInstance.getInstance().getString(R.string.Registration_min_chars, getPasswordMinLength().toString())
        view.showPasswordError(errorText)
    }

    private fun isSmartLockHintAllowed(): Boolean {
        return SmartLockHelper.shouldUseSmartLockHints()
    }

    /**
     * A null message becomes an empty string, and the title is always empty.
     */
    fun onLoginError(errorMessage: String?) {
        view.hideProgressBar()
        view.showAuthMessage("", errorMessage ?: "")
    }

    /**
     * The progress bar is hidden first and shown again only when both name and password are
     * non-null. Otherwise the call only hides it. loginProvider may be null and is passed through.
     */
    open fun startLogin(name: String?, password: String?, loginProvider: SocialLoginProvider?) {
        view.hideProgressBar()
        if (name != null && password != null) {
            view.showProgressBar()
            view.startProviderLogin(name, password, loginProvider)
        }
    }

    /**
     * A null error or null error code does nothing beyond hiding the progress bar. A network
     * failure shows the no-network snack bar, and any other code shows the message, or an empty
     * one when the message is null.
     */
    fun onApiError(apiError: ApiError?) {
        view.hideProgressBar()
        apiError?.errorCode?.let { code ->
            if (code == ApiErrorCode.NETWORK_FAILURE_ERROR) {
                view.showNoNetworkSnackBar()
            } else {
                apiError.message?.let { message ->
                    view.showAuthMessage("", message)
                } ?: view.showAuthMessage("", "")
            }
        }
    }

    fun onLoginSuccess() {
        view.hideProgressBar()
        view.showHomeScreen()
    }

    fun onNameFieldClicked() {
        // The hint picker opens only while the name field is empty and SmartLockHelper allows
        // hints, so tapping a filled field does nothing.
        if (view.getName().isEmpty() && isSmartLockHintAllowed()) {
            view.showSmartLockHintPicker()
        }
    }

    /**
     * The credential id fills the email field and its password fills the password field. Null or
     * empty parts leave the existing text untouched, and a null credential changes nothing.
     */
    fun onCredentialRetrieved(credential: Credential?) {
        val id = credential?.getId()
        val password = credential?.getPassword()
        if (!id.isNullOrEmpty()) {
            view.setEmail(id)
        }
        if (!password.isNullOrEmpty()) {
            view.setPassword(password)
        }
    }

    /**
     * This and the next two click handlers only forward to a view navigation call.
     */
    fun onRegisterClicked() {
        view.showAddPhotoScreen()
    }

    fun onSignInClicked() {
        view.openTermsOfUse()
    }

    fun onSignUpClicked() {
        view.showPhotoAddedScreen()
    }
    private fun showPhotoStep() {
        view.showPhotoStep()
    }

    private fun showPhotoConfirmation() {
        view.showPhotoConfirmation()
    }
}
