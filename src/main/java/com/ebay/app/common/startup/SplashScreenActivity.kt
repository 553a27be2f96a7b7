/*
 * Shows the launch screen and acts on events from a StartupViewModel that onCreate builds from the
 * incoming intent's extras and a NavigationBarHelper. Four view model streams drive the screen: UI
 * states (progress, error dialogs, the Play services check, a delayed logo animation), ad events,
 * analytics milestones, and navigation events that start the next activity. The lifecycle
 * callbacks forward to the view model: onResume starts the splash, onPause finishes it, and
 * onDestroy also cancels pending delayed work. Error dialog buttons and the back key are routed
 * back to the view model, and the subscriptions are collected in one CompositeDisposable exposed
 * through DisposableOwner.
 */
package com.ebay.app.common.startup

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.TaskStackBuilder
import com.ebay.app.R
import com.ebay.app.common.activities.BaseActivity
import com.ebay.app.common.activities.NavBarTutorialActivity
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.analytics.AnalyticsParams
import com.ebay.app.common.debug.DebugDialogFragment
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.common.utils.AnimationUtils
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.common.views.SplashScreenViewSimpleAnimation
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.userAccount.login.activities.LoginActivity
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.ebay.core.logging.Logger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.material.internal.ScrimInsetsFrameLayout
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

/**
 * The app's splash screen. Also handles startup operations for the app.
 */
class SplashScreenActivity : BaseActivity(), BaseDialogFragment.ButtonClickListener, BaseDialogFragment.KeyEventListener, DisposableOwner {

    /**
     * Stores the start time of [onCreate] for logging purposes.
     */
    private var startTime: Long = 0

    /**
     * Collects each subscription made here through addTo; the DisposableOwner property returns
     * this same instance.
     */
    private val disposables = CompositeDisposable()
    override val disposable: CompositeDisposable get() = disposables

    /**
     * The root view is also the tap target for the hidden debug gesture set up in onCreate.
     */
    override fun getRootView(): View = findViewById<ScrimInsetsFrameLayout>(R.id.splashScreenRootView)

    /**
     * Kept so that a new error dialog replaces a shown one instead of stacking on it, and so the
     * Navigating state can dismiss it.
     */
    private var errorDialog: AlertDialogFragment? = null

    /**
     * Posts the delayed logo animation on the main thread; onDestroy clears it so the animation
     * cannot start after the activity is gone.
     */
    private val delayHandler = Handler(Looper.getMainLooper())

    /**
     * Routes both end and cancel to navigateHome, so a cancelled animation still moves the user
     * on.
     */
    private val animationEndListener = object : AnimationUtils.EmptyAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) = viewModel.navigateHome()
        override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)
    }

    /**
     * Assigned in onCreate; onResume, onPause, onDestroy and every handler depend on it being set
     * first.
     */
    private lateinit var viewModel: StartupViewModel

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.logDebug(TAG, "SplashScreenActivity setup: onCreate() started")
        Logger.logDebug(TAG, "SplashScreenActivity setup, sent Action =  ${intent?.action}")

        startTime = System.currentTimeMillis()
        // Dispatched before super.onCreate, so the measured span includes the base class setup.
        AnalyticsBuilder().dispatchPrimary(SPLASH_SCREEN_ON_CREATE_TO_FINISH)
        AnalyticsBuilder().dispatchPrimary(SPLASH_SCREEN_ON_CREATE)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.splashscreen)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //make the background visible as quickly as possible after setting the content view
        findViewById<ImageView>(R.id.fullBackground).animate().alpha(1.0f).start()

        // VM ---------------------------------------- //
        val helper = NavigationBarHelper(getSystemService(Context.POWER_SERVICE) as PowerManager?, windowManager, contentResolver)
        // Each extra falls back when absent: the activity name to null, and both flags to false.
        // The Elvis operators turn the null Boolean from a null intent into false.
        val splashscreenData = SplashScreenIntent(intent?.getStringExtra("activity"), intent?.getBooleanExtra("com.ebay.app.DeepLink", false)
                ?: false, intent?.getBooleanExtra("isDeeplinkActivity", false)
                ?: false)
        viewModel = StartupViewModel(helper, splashscreenData)
        // All four streams are subscribed before savePhoneClass and onResume's startSplashScreen
        // run, so the handlers are attached by the time those calls lead to emissions.
        viewModel.getUiState()
                .subscribe { handleUiState(it) }
                .addTo(disposable)

        viewModel.getNonUiState()
                .subscribe { handleNonUiState(it) }
                .addTo(disposable)

        viewModel.getAnalyticsState()
                .subscribe { handleAnalytics(it) }
                .addTo(disposable)

        viewModel.getStartActivityState()
                .subscribe { handleStartActivity(it) }
                .addTo(disposable)

        viewModel.savePhoneClass()

        // Clicks are grouped into non-overlapping batches of three, so the third, sixth and ninth
        // taps each emit a batch. The filter passes a batch only in test mode, so six taps in test
        // mode open the debug dialog twice.
        RxView.clicks(getRootView())
                .buffer(3)
                .filter(DebugEnabledFilter)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { showDebugDialog() }
                .addTo(disposable)
        // VM ---------------------------------------- //

        AnalyticsBuilder().dispatchSecondary(SPLASH_SCREEN_ON_CREATE)
    }

    /**
     * Runs on every return to the foreground and is paired with finishSplash in onPause.
     */
    override fun onResume() {
        super.onResume()
        viewModel.startSplashScreen()
    }


    override fun onPause() {
        super.onPause()
        viewModel.finishSplash()
    }

    override fun onDestroy() {
        // Passing null removes every pending callback, including a posted logo animation that has
        // not run yet.
        delayHandler.removeCallbacksAndMessages(null)
        viewModel.onAppResume()
        GlideHelper.getGlide(this).clearMemory()
        super.onDestroy()
    }

    /**
     * Only the Play services recovery request is handled; returning from it asks the view model to
     * check the initial state again, and other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_RECOVER_PLAY_SERVICES -> viewModel.checkInitialState()
        }
    }

    override fun showProgressBar() {
        findViewById<SplashScreenViewSimpleAnimation>(R.id.splashScreenView).show()
    }

    override fun hideProgressBar() {
        findViewById<SplashScreenViewSimpleAnimation>(R.id.splashScreenView).hide()
    }

    /**
     * Reached from the Idle state and from a failed Play services check; analytics tracking is
     * stopped before the activity finishes.
     */
    override fun exitApp() {
        com.ebay.app.common.analytics.AnalyticsTracker.stop()
        finish()
    }

    /**
     * The back key on the error dialog triggers a retry; returning false reports the key as not
     * consumed.
     */
    override fun onKey(dialogName: String, keyCode: Int, event: KeyEvent, data: Bundle?): Boolean {
        if (DIALOG_ERROR == dialogName &&
                keyCode == KeyEvent.KEYCODE_BACK) {
            viewModel.onRetry()
        }
        return false
    }

    /**
     * OK (positive) goes back through the view model and Retry (negative) restarts the splash;
     * other dialogs and buttons are ignored.
     */
    override fun onClick(dialogName: String, which: Int, data: Bundle?) {
        when (dialogName) {
            DIALOG_ERROR -> when (which) {
                DialogInterface.BUTTON_POSITIVE -> viewModel.onBack()
                DialogInterface.BUTTON_NEGATIVE -> viewModel.restartSplash()
            }
        }
    }

    /**
     * Ignores the batch contents and reads the test-mode setting again for each batch, so toggling
     * it takes effect without resubscribing.
     */
    private object DebugEnabledFilter : Predicate<List<Any>> {
        override fun test(it: List<Any>): Boolean = AppSettingsManager.getInstance().isTestMode()
    }

    private object UnitConsumer : Consumer<Unit> {
        override fun accept(t: Unit) {}
    }

    /**
     * With an explicit error consumer, an error from the background Single is swallowed here
     * instead of reaching RxJava's global error handler.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }

    /**
     * Maps each UI state to one screen action: Intro leads to the Play services check, Idle exits,
     * and Delay schedules the logo animation, whose end calls navigateHome through
     * animationEndListener.
     */
    private fun handleUiState(state: StartupUiState) {
        Logger.logDebug(TAG, state.toString())
        when (state) {
            is StartupUiState.Progress -> ViewUtils.showToast(getString(R.string.GooglePlayServicesDebug, GooglePlayServicesHelper.getInstance().getErrorString()), Toast.LENGTH_LONG)
            is StartupUiState.Idle -> exitApp()
            is StartupUiState.Navigating -> {
                // Clears both the progress view and any open error dialog before the next activity
                // appears.
                hideProgressBar()
                dismissErrorDialog()
            }
            is StartupUiState.Loading -> showProgressBar()
            is StartupUiState.GenericError -> showErrorDialog(R.string.server_error)
            is StartupUiState.NetworkError -> showErrorDialog(R.string.NoNetworkError)
            is StartupUiState.Intro -> checkPlayServices()
            is StartupUiState.Splash -> findViewById<SplashScreenViewSimpleAnimation>(R.id.splashScreenView).setLogoBottomMargin(ViewUtils.dpToPx(this, 48))
            is StartupUiState.Delay -> delayHandler.postDelayed({
                // Runs after state.durationMillis; for example, 1500 starts the animation 1.5 s
                // after the Delay state arrives, unless onDestroy removes it first.
                findViewById<SplashScreenViewSimpleAnimation>(R.id.splashScreenView).startAnimation(animationEndListener)
            }, state.durationMillis)
        }
    }

    /**
     * Year class goes to the splash view. AdsInitialized initializes Mobile Ads with the platform
     * id from resources, then subscribes an empty Single on the io scheduler.
     */
    private fun handleNonUiState(state: AdsState) {
        Logger.logDebug(TAG, state.toString())
        when (state) {
            is AdsState.YearClassState -> findViewById<SplashScreenViewSimpleAnimation>(R.id.splashScreenView).setYearClass(state.yearClass)
            is AdsState.AdsInitialized -> {
                MobileAds.initialize(applicationContext, resources.getString(R.string.dfp_platform_id))
                Single.just(Unit)
                        .subscribeOn(Schedulers.io())
                        .subscribe(UnitConsumer, ErrorConsumer)
                        .addTo(disposable)
            }
        }
    }

    /**
     * Turns each milestone into exactly one analytics call; Play services outcomes are tracked as
     * secondary actions on the Startup page, labelled with the build version info.
     */
    private fun handleAnalytics(state: StartupState) {
        Logger.logDebug(TAG, state.toString())
        when (state) {
            is StartupState.FirstAdLoaded -> AnalyticsBuilder().dispatchTertiary(HOME_SCREEN_FIRST_AD_LOADED)
            is StartupState.HomeFeedLoaded -> AnalyticsBuilder().dispatchTertiary(HOME_SCREEN_FEED_LOADED)
            is StartupState.StartupCompleted -> AnalyticsBuilder().dispatchSession()
            is StartupState.ActivityFinished -> AnalyticsBuilder().dispatchSecondary(SPLASH_SCREEN_ON_CREATE_TO_FINISH)
            is StartupState.PlayServicesOk -> AnalyticsBuilder()
                    .setPageName("Startup")
                    .setLabel(AnalyticsParams.buildVersionInfo())
                    .trackSecondaryAction("PlayServicesOk")
            is StartupState.PlayServicesNotRepaired -> AnalyticsBuilder()
                    .setPageName("Startup")
                    .setLabel(AnalyticsParams.buildVersionInfo())
                    .trackSecondaryAction("PlayServicesNotRepaired")
        }
    }

    /**
     * Starts the next screen for the event, then logs the milliseconds elapsed since onCreate
     * recorded startTime.
     */
    private fun handleStartActivity(state: StartupNavigationEvent) {
        Logger.logDebug(TAG, state.toString())
        when (state) {
            is StartupNavigationEvent.ShowOnboarding -> startActivity(Intent(this, NavBarTutorialActivity::class.java))
            is StartupNavigationEvent.ShowHomepageFeed -> startActivity(Intent(this, HomeActivity::class.java))
            is StartupNavigationEvent.ShowHomepage -> startActivity(Intent(this, HomeActivity::class.java))
            is StartupNavigationEvent.ShowIntent -> {
                // Uses the intent carried by the event. A deepLink class name, when present,
                // replaces its target component, and a null intent falls back to the home screen.
                val intent = state.intent
                intent?.apply {
                    val deepLink = state.deepLink
                    deepLink?.let { this.setClassName(this@SplashScreenActivity, it) }
                    startActivity(this)
                } ?: startActivity(Intent(this, HomeActivity::class.java))
            }
            is StartupNavigationEvent.ShowLanding -> {
                // Here intent is the activity's own launch intent, re-targeted to the class named
                // by targetUrl when that is not null.
                val intent = intent
                intent?.apply {
                    val landingRedirect = state.targetUrl
                    landingRedirect?.let { this.setClassName(this@SplashScreenActivity, it) }
                    startActivity(this)
                } ?: startActivity(Intent(this, HomeActivity::class.java))
            }
            is StartupNavigationEvent.ShowSignIn -> {
                val intent = intent
                intent?.apply {
                    val signInRedirect = state.signInRedirect
                    signInRedirect?.let { this.setClassName(this@SplashScreenActivity, it) }
                    // Starts the launch intent together with its parent stack, so back navigation
                    // passes through the parents declared for the target.
                    TaskStackBuilder.create(this@SplashScreenActivity).addNextIntentWithParentStack(this).startActivities()
                } ?: startActivity(Intent(this, HomeActivity::class.java))
            }
            is StartupNavigationEvent.ShowDeepLink -> {
                val intent = intent
                intent?.apply {
                    val deepLinkUrl = state.deepLinkUrl
                    deepLinkUrl?.let { this.setClassName(this@SplashScreenActivity, it) }
                    // setClass replaces any component set from deepLinkUrl, so the login screen
                    // starts, carrying the launch intent's extras and data.
                    this.setClass(this@SplashScreenActivity, LoginActivity::class.java)
                    startActivity(this)
                } ?: startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        //for debugging purposes - we can see the time taken to open the application
        Logger.logDebug(TAG, "SplashScreenActivity end time: ${System.currentTimeMillis() - startTime}, state: $state")
    }

    private fun dismissErrorDialog() {
        // Allowing state loss lets the dismissal run even after the activity has saved its state.
        errorDialog?.dismissAllowingStateLoss()
    }

    private fun showErrorDialog(messageId: Int) {
        // Dismisses any previous dialog first so only one is shown. The listeners are given as
        // this activity's class, and onClick and onKey recognise the dialog by DIALOG_ERROR.
        dismissErrorDialog()
        errorDialog = AlertDialogFragment.Builder(DIALOG_ERROR)
                .setTitle(getString(R.string.Error))
                .setMessage(getString(messageId))
                .setPositiveButton(getString(R.string.OK))
                .setPositiveListener(javaClass)
                .setNegativeButton(getString(R.string.Retry))
                .setNegativeListener(javaClass)
                .setKeyListener(javaClass)
                .build()

        errorDialog?.showDialog(this, supportFragmentManager)
    }

    /**
     * Shows the debug dialog when triggered.
     */
    private fun showDebugDialog() = DebugDialogFragment.newInstance(object : DebugDialogFragment.DebugDialogListener {
        // Any close of the debug dialog finishes this activity, whatever isRestartRequired says.
        override fun onDebugDialogFinished(isRestartRequired: Boolean) {
            finish()
        }
    }).show(this, supportFragmentManager, "DebugDialog")

    /**
     * Shows the Google Play services error dialog, or exits the app if there is none to show.
     */
    private fun checkPlayServices() {
        // Skips the check while the activity is closing, so no dialog is shown on a screen that is
        // going away.
        if (isFinishing) {
            return
        }
        val resultCode = GooglePlayServicesHelper.getInstance().getStatusCode()
        // A bad status is tracked only when Play services offers a dialog for the status code.
        GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_CODE_RECOVER_PLAY_SERVICES)?.apply {
            AnalyticsBuilder()
                    .setPageName("Startup")
                    .setLabel(AnalyticsParams.buildVersionInfo())
                    .trackSecondaryAction("PlayServicesBad")

            // Dismissing the dialog in any way ends the app; the recovery flow reports back
            // through onActivityResult under the request code below.
            setOnDismissListener {
                AnalyticsBuilder()
                        .setPageName("Startup")
                        .setLabel(AnalyticsParams.buildVersionInfo())
                        .trackSecondaryAction("PlayServicesNotRepaired")
                exitApp()
            }
            show()
        } ?: exitApp()
    }

    companion object {
        private const val TAG = "SplashScreenActivity"
        /**
         * Must match between getErrorDialog and onActivityResult for the recheck to happen.
         */
        private const val REQUEST_CODE_RECOVER_PLAY_SERVICES = 999

        /**
         * Used both to name the error dialog and to match its callbacks in onClick and onKey.
         */
        private const val DIALOG_ERROR = "errorDialog"

        /**
         * Sent as primary in onCreate and as secondary on ActivityFinished, so the pair brackets
         * the splash from creation to finish.
         */
        private const val SPLASH_SCREEN_ON_CREATE_TO_FINISH = "splashScreen_createToFinish"
        private const val SPLASH_SCREEN_ON_CREATE = "splashScreen_onCreate"
        /**
         * Home-screen milestones that arrive while the splash runs, sent as tertiary dispatches.
         */
        private const val HOME_SCREEN_FIRST_AD_LOADED = "homeScreen_firstAdLoaded"
        private const val HOME_SCREEN_FEED_LOADED = "homeScreen_homeFeedLoaded"
    }
}
