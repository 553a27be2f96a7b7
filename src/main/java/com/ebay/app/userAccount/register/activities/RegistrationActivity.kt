/*
 * Runs the sign-up screen: it picks the first screen from config (a native get-started form in
 * strict mode, a web view on a test url, or an external browser), then reacts to registration
 * events and profile-image selection. While resumed it subscribes to EventBus: start and finish
 * events toggle a blocking progress bar, activation-required shows EmailSentFragment, and error
 * data rebuilds the form with a field error. The image flow runs in order: checkStoragePermission,
 * then the source dialog, then camera or gallery, then onActivityResult, which writes the path
 * into RegistrationState and posts a sticky RegistrationEvents. submitRegistration reads the
 * shared RegistrationState fields and passes them to UserAccountManager.register.
 */
package com.ebay.app.userAccount.register.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.fragments.dialogs.SelectImageSourceDialog
import com.ebay.app.common.fragments.dialogs.SelectImageSourceDialog.ImageSource
import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.common.utils.CameraUtils
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.imagepicker.ImagePickerBuilder
import com.ebay.app.permissions.PermissionsChecker
import com.ebay.app.permissions.PermissionsChecker.PermissionType
import com.ebay.app.userAccount.getImagePath
import com.ebay.app.userAccount.getSelectedImagePath
import com.ebay.app.userAccount.activities.RedirectActivity
import com.ebay.app.userAccount.login.EcgAuthenticationManager
import com.ebay.app.userAccount.models.UserProfile
import com.ebay.app.userAccount.models.UserRegistration
import com.ebay.app.userAccount.register.RegistrationAnalyticsHelper
import com.ebay.app.userAccount.register.RegistrationState
import com.ebay.app.userAccount.register.events.RegistrationDataHolder
import com.ebay.app.userAccount.register.events.RegistrationEvents
import com.ebay.app.userAccount.register.events.RegistrationFinishedEvent
import com.ebay.app.userAccount.register.events.RegistrationStartedEvent
import com.ebay.app.userAccount.register.events.RegistrationActivationRequiredEvent
import com.ebay.app.userAccount.register.fragments.EmailSentFragment
import com.ebay.app.userAccount.register.fragments.RegistrationWebViewFragment
import com.ebay.app.userAccount.UserAccountManager
import com.google.android.material.snackbar.Snackbar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf

class RegistrationActivity : RedirectActivity(), SelectImageSourceDialog.Listener, PermissionsChecker.PermissionListener {

    /**
     * Shared permissions checker; this activity is its listener only between onStart and onStop,
     * so grant and rationale callbacks arrive only while it is visible.
     */
    private var permissionsChecker: PermissionsChecker = PermissionsChecker.getInstance()

    /**
     * Bundle key used both by onSaveInstanceState to write captureUri and by onCreate to read it
     * back.
     */
    private val captureUriKey = "mCaptureUri"

    /**
     * Set in launchCameraCapture and read in onActivityResult for request code 2; it is saved with
     * the instance state so it is still set if the activity is recreated before the result
     * arrives.
     */
    private var captureUri: Uri? = null

    /**
     * Lazy, so AppConfig is read on first use; it supplies the get-started fragment and the tag
     * used to forward unhandled activity results.
     */
    private val getStartedFragmentProvider by lazy { AppConfig.instanceOf().userAccountRegisterCopy }

    /**
     * Launches the camera or the gallery depending on the selected source.
     */
    override fun onImageSourceSelected(selectedSource: ImageSource) {
        // Any ImageSource other than CAMERA or GALLERY does nothing.
        when (selectedSource) {
            ImageSource.CAMERA -> launchCamera()
            ImageSource.GALLERY -> launchGalleryPicker()
            else -> {
            }
        }
    }

    override fun getInitialFragment(): BaseFragment {
        // Strict mode uses the native form; the other branch relies on the test url from config.
        if (AppConfig.instanceOf().isStrict) {
            val fragment = getStartedFragmentProvider.createGetStartedFragment()

            // Intent extras are handed on unchanged as the fragment's arguments; with no extras
            // the arguments stay unset.
            intent?.extras?.let { fragment.arguments = it }

            return fragment
        } else {
            val url = AppConfig.instanceOf().getHackTestBaseUrl()
            // A null or blank test url opens the register url in a browser and closes this
            // activity. An empty BaseFragment is returned only because the method must return a
            // fragment. If the register url is null, nothing opens, but the activity still
            // finishes.
            if (url.isNullOrBlank()) {
                openUrl(AppConfig.instanceOf().getRegisterUrl())
                finish()
                return BaseFragment()
            } else {
                val fragment = RegistrationWebViewFragment()
                // The test url reaches the web view under the "WebViewFragment.url" arguments key.
                fragment.arguments = bundleOf("WebViewFragment.url" to url)

                return fragment
            }
        }
    }

    override fun setupAppBarLayout() {
        super.setupAppBarLayout()

        // Matches getInitialFragment: the strict native form runs without the app bar, the web
        // view with it.
        if (AppConfig.instanceOf().isStrict) {
            hideAppBar()
        } else {
            showAppBar()
        }
    }

    override fun getActivityTitle(): String {
        // The screen shows no title.
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on a first launch, so captureUri starts unset.
        captureUri = savedInstanceState?.getParcelable(captureUriKey)

        // Both events are tracked on every onCreate, including recreation, since
        // savedInstanceState is not checked here.
        AnalyticsBuilder().track("UserRegistrationForm")
        AnalyticsBuilder().useDefaultPageName()
                .setCategoryName("UserRegistrationForm")
                .setLabel("LoginRegChoice")
                .trackSecondaryAction("UserRegistrationBegin")
    }

    override fun onStart() {
        super.onStart()
        // Paired with removeListener in onStop so the shared checker never calls a stopped
        // activity.
        permissionsChecker.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        permissionsChecker.removeListener(this)
        // Whenever the activity stops, even when it only moves to the background, the
        // authentication manager is told to clear its disposables.
        EcgAuthenticationManager.instance.clearDisposables()
    }

    override fun onBackPressed() {
        // Close the activity when the back stack is empty.
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
        } else {
            // Otherwise return to the previous form step.
            supportFragmentManager.popBackStack()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.putParcelable(captureUriKey, captureUri)
    }

    override fun onResume() {
        super.onResume()
        // Guarded because EventBus throws when an already registered subscriber registers again;
        // onPause unregisters, so each resume registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Events posted while paused are not delivered to this activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Registration ended with the user logged in; the result is already set, so the screen closes.
     */
    fun onRegistrationComplete() {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RegistrationFinishedEvent) {
        // Paired with RegistrationStartedEvent, which shows the bar, so a finished registration
        // always clears it.
        hideBlockingProgressBar()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RegistrationStartedEvent) {
        showBlockingProgressBar()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RegistrationActivationRequiredEvent) {
        // The success label is built with a null error message, unlike the failure label below.
        showRegistrationForm()
        AnalyticsBuilder().useDefaultPageName()
                .setCategoryName(RegistrationAnalyticsHelper.getCategoryName(this))
                .setLabel(UserAccountManager.buildMarketingPreference(
                        RegistrationState.isNewsletterOptedIn,
                        AppConfig.instanceOf().isShareAllowed,
                        null
                ))
                .trackSecondaryAction("UserRegistrationSuccess")
    }

    private fun showRegistrationForm() {
        replaceStack(EmailSentFragment())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RegistrationDataHolder) {
        val data = event.data
        val errorCode = data.errorCode
        val registration = data.registration
        // When registration is null, errorMsg falls back to the server_error string and errorField
        // is null too, so the error goes to the UNKNOWN field.
        val errorMsg = if (registration != null) registration.errorMessage else getString(R.string.server_error)
        val errorField = registration?.errorField

        AnalyticsBuilder().useDefaultPageName()
                .setCategoryName(RegistrationAnalyticsHelper.getCategoryName(this))
                .setLabel(
                        UserAccountManager.buildMarketingPreference(
                                RegistrationState.isNewsletterOptedIn, AppConfig.instanceOf().isShareAllowed,
                                errorMsg
                        )
                )
                .trackSecondaryAction("UserRegistrationFail")

        // A network failure only shows the snackbar and leaves the current form as it is.
        if (errorCode === ApiErrorCode.NETWORK_FAILURE_ERROR) {
            showNoNetworkSnackBar()
        } else {
            // Example: errorField EMAIL calls showFieldError(EMAIL, msg) and returns; a null field
            // or any other value reaches the UNKNOWN call below.
            if (errorField != null) {
                when (errorField) {
                    UserRegistration.RegistrationField.EMAIL,
                    UserRegistration.RegistrationField.PASSWORD,
                    UserRegistration.RegistrationField.NAME -> {
                        showFieldError(errorField, errorMsg)
                        return
                    }
                    else -> {
                    }
                }
            }
            showFieldError(UserRegistration.RegistrationField.UNKNOWN, errorMsg)
        }
    }

    /**
     * Nothing happens when the image source dialog is dismissed.
     */
    override fun onDismissed() {
    }

    /**
     * Shows the image source picker dialog.
     */
    private fun showImageSourceDialog() {
        val dialog = SelectImageSourceDialog(
                this,
                getString(R.string.UpdateProfilePicture),
                this
        )
        dialog.show()
    }

    /**
     * Called when the activity returns with a result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An empty path means nothing is stored, so a cancelled capture keeps the image already in
        // RegistrationState.
        var imagePath = ""
        when (requestCode) {
            // Camera capture
            2 -> {
                imagePath = if (resultCode == Activity.RESULT_OK) {
                    getImagePath(captureUri)
                } else {
                    ""
                }
            }

            // Gallery picker
            4 -> {
                // The gallery result is read whatever the resultCode is; getSelectedImagePath
                // decides what path, if any, comes back.
                imagePath = getSelectedImagePath(data)
            }

            else -> {
                // Any other request code goes to the get-started fragment found by its class-name
                // tag; if no such fragment is attached, the result is dropped.
                val fragment = supportFragmentManager.findFragmentByTag(getStartedFragmentProvider.getFragmentClassName())
                fragment?.onActivityResult(requestCode, resultCode, data)
            }
        }

        if (imagePath.isNotEmpty()) {
            // Store the selected image and notify listeners that it changed.
            saveProfileImage(imagePath)

            // Posted sticky, so a subscriber that registers later still receives the latest image
            // change.
            EventBus.getDefault().postSticky(RegistrationEvents())
        }
    }

    /**
     * Stores the selected profile image path in the registration state.
     *
     * @param profileImagePath
     */
    private fun saveProfileImage(profileImagePath: String) {
        // RegistrationState is shared with the form, which reads the path from there.
        RegistrationState.profileImagePath = profileImagePath
    }

    /**
     * Launches the camera and remembers the uri of the captured image.
     */
    private fun launchCameraCapture() {
        // The uri is stored so onActivityResult can turn it into a file path for request code 2.
        captureUri = CameraUtils.getCameraImageUri(this)
        AnalyticsBuilder().useDefaultPageName()
                .setCategoryName(RegistrationAnalyticsHelper.getCategoryName(this))
                .trackSecondaryAction("ProfileCameraBegin")

    }

    /**
     * Launches the camera, verifying the camera permission first when the config requires it.
     */
    private fun launchCamera() {
        // The camera permission is checked only in maintenance mode; otherwise capture proceeds
        // without a check.
        if (AppConfig.instanceOf().isMaintenanceMode) {
            if (permissionsChecker.hasPermission(PermissionsChecker.PermissionType.CAMERA)) {
                launchCameraCapture()
            } else {
                PermissionsChecker.requestCameraPermission(this, true)
            }
        } else {
            launchCameraCapture()
        }
    }

    /**
     * Launches the gallery image picker.
     */
    private fun launchGalleryPicker() {
        // Request code 4 matches the gallery branch of onActivityResult.
        ImagePickerBuilder()
                .setMaxImages(1)
                .setSelectedImages(ArrayList())
                .setMultiSelect(true)
                .start(this, 4)
        AnalyticsBuilder().useDefaultPageName()
                .setCategoryName(RegistrationAnalyticsHelper.getCategoryName(this))
                .trackSecondaryAction("ProfileGalleryBegin")

    }

    /**
     * Shows the image source dialog, requesting the storage permission first if it is missing.
     */
    fun checkStoragePermission() {
        // Entry point of the image flow; if the permission is granted later,
        // onPermissionGranted(STORAGE) opens the dialog.
        if (permissionsChecker.hasPermission(PermissionsChecker.PermissionType.STORAGE)) {
            showImageSourceDialog()
        } else {
            permissionsChecker.requestPermission(this, PermissionsChecker.PermissionType.STORAGE)
        }
    }

    /**
     * Shows a snackbar leading to the system settings when a rationale is required.
     * @param permissionType  The permission type that was requested
     * @param rationale       True, if further user context is required.
     */
    override fun onPermissionResult(permissionType: PermissionType?, rationale: Boolean) {
        // With rationale true a long snackbar offers Settings; with rationale false nothing is
        // shown.
        if (rationale) {
            showPermissionRationale(permissionType, true, Snackbar.LENGTH_LONG)
        }
    }

    /**
     * Explains why the permission is needed and lets the user request it again.
     *
     * @param permissionType The permission that needs a rationale.
     */
    override fun onPermissionRationale(permissionType: PermissionType?) {
        // The indefinite snackbar stays until acted on, and its OK action asks for the permission
        // again.
        showPermissionRationale(permissionType, false, Snackbar.LENGTH_INDEFINITE)
    }

    /**
     * Continues the pending action once the permission has been granted.
     */
    override fun onPermissionGranted(permissionType: PermissionType?) {
        // Resumes the action that was waiting on the permission: camera capture or the image
        // source dialog.
        when (permissionType) {
            PermissionType.CAMERA -> launchCameraCapture()
            PermissionType.STORAGE -> showImageSourceDialog()
            else -> {
                // Nothing to do for other permission types
            }
        }
    }

    /**
     * Shows the ability to allow the user to grant an app permission.
     *
     * @param showActionButton True if the snackbar should contain an action button to open the settings
     * screen, false if the action should be to request system permission via the permission checker.
     * @param length The snackbar duration.
     */
    private fun showPermissionRationale(permissionType: PermissionType?, showActionButton: Boolean, length: Int) {
        // Any type other than CAMERA, null included, uses the storage text; the brand name fills
        // the format placeholder.
        val title = if (permissionType == PermissionType.CAMERA) {
            String.format(getString(R.string.camera_permission_rationale), getString(R.string.brand_name))
        } else {
            String.format(getString(R.string.storage_permission_rationale), getString(R.string.brand_name))
        }
        val snackbar = ViewUtils.makeSnackbar(rootView, title, length)
                .setAction(if (showActionButton) R.string.Settings else R.string.OK) {
                    // Example: from onPermissionResult (true) the action opens system settings;
                    // from onPermissionRationale (false) it re-requests the camera or storage
                    // permission.
                    if (showActionButton) {
                        goToSystemSettings()
                    } else {
                        if (permissionType == PermissionType.CAMERA) {
                            PermissionsChecker.requestCameraPermission(this, false)
                        } else {
                            permissionsChecker.requestSystemPermission(this, PermissionType.STORAGE)
                        }
                    }
                }
        snackbar.show()
    }

    private fun showFieldError(errorField: UserRegistration.RegistrationField, errorMsg: String) {
        // A new get-started fragment is built each time, carrying the error field under
        // "errorType" and the message under "errorMsg", and it replaces the stack.
        val fragment = getStartedFragmentProvider.createGetStartedFragment()
        val bundle = Bundle()
        bundle.putSerializable("errorType", errorField)
        bundle.putString("errorMsg", errorMsg)
        fragment.arguments = bundle
        replaceStack(fragment)
    }

    fun onRegisterClicked() {
        // Button entry from the form; all input is taken from RegistrationState, not from
        // parameters.
        submitRegistration()
    }

    /**
     * Submits the user registration.
     */
    private fun submitRegistration() {
        AnalyticsBuilder().useDefaultPageName()
                .setCategoryName("UserRegistrationForm")
                .setLabel(UserAccountManager.buildMarketingPreference(
                        RegistrationState.isNewsletterOptedIn,
                        AppConfig.instanceOf().isShareAllowed,
                        null
                ))
                .trackSecondaryAction("UserRegistrationAttempt")

        // Email, password, first name, newsletter opt-in and terms acceptance are read at call
        // time, so the form must have written them into RegistrationState first.
        UserAccountManager.getInstance().register(
                RegistrationState.email,
                RegistrationState.password,
                UserProfile(
                        RegistrationState.firstName,
                        RegistrationState.isNewsletterOptedIn,
                        RegistrationState.isTermsAccepted
                )
        )
    }


    private fun openUrl(url: String?) {
        // A null url does nothing, so no browser opens.
        url?.let {
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.data = Uri.parse(it)
            startActivity(browserIntent)
        }
    }
}
