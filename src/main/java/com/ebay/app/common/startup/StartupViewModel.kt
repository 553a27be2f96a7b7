/*
 * Drives the startup screen: it starts the startup tasks, reacts to their error and completion
 * streams, and decides which screen to open next. Results leave through four BehaviorSubjects for
 * UI state, ads state, analytics state and navigation events, so a late subscriber still receives
 * the most recent value. uiState also serves as shared memory: isSplashVisible, handleTaskError
 * and navigateHome read its current value to decide whether to act. Task events are only handled
 * after startSplashScreen has subscribed to them, and finishSplash disposes every subscription
 * held in the composite disposable.
 */
package com.ebay.app.common.startup

import com.ebay.app.abTesting.HomeFeedAbTest
import com.ebay.app.common.anko.observeOnMain
import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.common.push.NotificationTracker
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.login.LoginTrackingHelper
import com.belrevex.messageBox.extensions.addTo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Date

/**
 * shouldShowSplash is computed once, at construction, from whether firstTimeAppUsed was still
 * null, so it stays fixed for this instance's lifetime. delayMillis is the overlay wait used by
 * startHomepageWithTimeout.
 */
internal class StartupViewModel(
    private val splashScreenUtils: NavigationBarHelper,
    private val splashScreenIntent: SplashScreenIntent,
    private val splashScreenTaskManager: SplashScreenTaskManager = SplashScreenTaskManager(),
    private val appSettings: AppSettingsManager = AppSettingsManager.getInstance(),
    private val appInstance: AppInstance = AppInstance.getInstance(),
    private val userManager: UserAccountManager = UserAccountManager.getInstance(),
    private val homepageFeedAbTest: HomeFeedAbTest = HomeFeedAbTest(),
    private val firstTimeUseDate: Date = Date(),
    private val uiState: BehaviorSubject<StartupUiState> = BehaviorSubject.create(),
    private val nonUiState: BehaviorSubject<AdsState> = BehaviorSubject.create(),
    private val analyticsState: BehaviorSubject<StartupState> = BehaviorSubject.create(),
    private val startActivityState: BehaviorSubject<StartupNavigationEvent> = BehaviorSubject.create(),
    private val disposable: CompositeDisposable = CompositeDisposable(),
    private val shouldShowSplash: Boolean = appSettings.firstTimeAppUsed == null,
    private val delayMillis: Long = 500L
) {

    /**
     * Each subject is returned typed as Observable, so callers can subscribe but cannot push
     * values.
     */
    fun getUiState(): Observable<StartupUiState> = uiState

    fun getNonUiState(): Observable<AdsState> = nonUiState

    fun getAnalyticsState(): Observable<StartupState> = analyticsState

    fun getStartActivityState(): Observable<StartupNavigationEvent> = startActivityState

    /**
     * Stores the first-use date only when none existed at construction. It then reads yearClass on
     * the IO scheduler and saves it as the nav bar state. An error reaches the empty handler and
     * changes nothing.
     */
    fun savePhoneClass() {
        if (shouldShowSplash) {
            appSettings.firstTimeAppUsed = firstTimeUseDate
        }
        // The subscription is added to disposable, so finishSplash's clear() stops it if it is
        // still running.
        splashScreenUtils.yearClass
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { splashScreenUtils.updateNavBarState(it) },
                {}
            )
            .addTo(disposable)
    }

    /**
     * Emits Loading first, then the ads year-class state read from the nav bar helper. It moves to
     * Splash only when the nav bar is hidden.
     */
    fun startSplashScreen() {
        uiState.onNext(StartupUiState.Loading)
        nonUiState.onNext(
            AdsState.YearClassState(yearClass = splashScreenUtils.getNavBarState())
        )
        if (!splashScreenUtils.isNavBarVisible()) {
            uiState.onNext(StartupUiState.Splash)
        }
        // Task events are acted on only while isSplashVisible is false. For example, once startApp
        // has emitted Navigating, a late TaskFailed is dropped.
        splashScreenTaskManager.runStartupTasks()
        splashScreenTaskManager.onStartupTasksError
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (!isSplashVisible()) {
                    // TaskFailed leads to an error screen and TaskFinished re-evaluates the
                    // startup screen. Started, Ready, Skipped and Cancelled fall into the empty
                    // else branch.
                    when (event) {
                        is SplashTaskEvent.TaskFailed -> handleTaskError(event)
                        is SplashTaskEvent.TaskFinished -> checkStartup()
                        else -> {}
                    }

                }
            }.addTo(disposable)
        // Unlike the error stream, completion is not gated by isSplashVisible, so it calls
        // startApp even while the state is Idle, Delay or Navigating.
        splashScreenTaskManager.onStartupTasksComplete
            .observeOnMain()
            .subscribe {
                startApp()
            }.addTo(disposable)
        appSettings.requestMachineIdRefresh()
        NotificationTracker.trackNotificationSettings()
    }

    /**
     * Reports ActivityFinished if uiState is Idle, Delay or Navigating, otherwise
     * StartupCompleted. It then disposes all subscriptions. clear() leaves the CompositeDisposable
     * reusable, so later subscriptions can still be added.
     */
    fun finishSplash() {
        val state = if (isSplashVisible()) {
            StartupState.ActivityFinished
        } else {
            StartupState.StartupCompleted
        }
        analyticsState.onNext(state)
        disposable.clear()
    }

    fun onAppResume() {
        appInstance.unregisterLeakedCallbacks()
    }

    /**
     * When Play Services are missing, it sets Idle instead of signalling ads. Idle makes
     * isSplashVisible true, so later task events are ignored.
     */
    fun checkInitialState() {
        if (splashScreenTaskManager.isGooglePlayServicesAvailable()) {
            analyticsState.onNext(StartupState.PlayServicesOk)
            nonUiState.onNext(AdsState.AdsInitialized)
        } else {
            analyticsState.onNext(StartupState.PlayServicesNotRepaired)
            uiState.onNext(StartupUiState.Idle)
        }
    }

    /**
     * Idle makes isSplashVisible true, so task events are dropped until another state replaces it.
     */
    fun onRetry() {
        uiState.onNext(StartupUiState.Idle)
    }

    /**
     * Has the same effect on uiState as onRetry.
     */
    fun onBack() {
        uiState.onNext(StartupUiState.Idle)
    }

    /**
     * Shows Loading again and reloads repositories. It navigates immediately only when the task
     * manager says the splash can be skipped; otherwise it waits for the task streams subscribed
     * in startSplashScreen.
     */
    fun restartSplash() {
        uiState.onNext(StartupUiState.Loading)
        splashScreenTaskManager.reloadRepositories()
        if (splashScreenTaskManager.shouldSkipSplash()) {
            startApp()
        }
    }

    /**
     * The guard means a second call while Navigating emits nothing, so the home screen is not
     * opened twice.
     */
    fun navigateHome() {
        if (uiState.value == StartupUiState.Navigating) return

        uiState.onNext(StartupUiState.Navigating)
        // Variant one opens the feed with FirstAdLoaded; every other case opens the classic
        // homepage with HomeFeedLoaded.
        if (homepageFeedAbTest.isVariantOne()) {
            analyticsState.onNext(StartupState.FirstAdLoaded)
            startActivityState.onNext(
                StartupNavigationEvent.ShowHomepageFeed
            )
        } else {
            analyticsState.onNext(StartupState.HomeFeedLoaded)
            startActivityState.onNext(
                StartupNavigationEvent.ShowHomepage
            )
        }
    }

    /**
     * Chooses one destination in priority order: launch intent, onboarding, callback deep link,
     * deep-link landing, then homepage. Unlike navigateHome it has no Navigating guard, so
     * repeated calls emit again.
     */
    fun startApp() {
        uiState.onNext(StartupUiState.Navigating)
        val launchIntent =splashScreenUtils.getLaunchIntent()
        if (launchIntent != null) {
            startActivityState.onNext(
                StartupNavigationEvent.ShowIntent(
                    intent = launchIntent
                )
            )
            // A launch intent was found so we won't start any further activities.
            return
        }

        // Onboarding takes precedence over deep links and the homepage
        if (splashScreenUtils.isNavBarAbTestEnabled() && !shouldShowSplash) {
            // Onboarding needs the nav bar A/B test to be enabled and shouldShowSplash to be
            // false, meaning a first-use date already existed when this instance was built.
            startActivityState.onNext(
                StartupNavigationEvent.ShowOnboarding
            )
        } else {
            val callbackActivity = splashScreenIntent.callbackActivity
            // A non-empty callbackActivity wins over the isDeeplinkActivity flag. The landing
            // event in the next branch carries no target URL.
            if (!callbackActivity.isNullOrEmpty()) {
                startDeepLink()
            } else if (splashScreenIntent.isDeeplinkActivity) {
                startActivityState.onNext(
                    StartupNavigationEvent.ShowLanding()
                )
            } else {
                // In both homepage paths, the nav bar overlay mode can replace navigation with a
                // Delay state.
                if (homepageFeedAbTest.isVariantOne()) {
                    startHomepage()
                } else {
                    startHomepageWithTimeout()
                }
            }
        }
    }

    /**
     * The branches are tested top to bottom: treatAsDeeplink, then the logged-in check, then the
     * login helper's redirect list, with landing as the fallback. Every branch passes
     * callbackActivity as its payload.
     */
    fun startDeepLink() {
        val redirectActivityClass = splashScreenIntent.callbackActivity
        when {
            splashScreenIntent.treatAsDeeplink -> {
                startActivityState.onNext(
                    StartupNavigationEvent.ShowLanding(redirectActivityClass)
                )
            }

            userManager.isLoggedIn -> {
                startActivityState.onNext(
                    StartupNavigationEvent.ShowSignIn(redirectActivityClass)
                )
            }

            // Redirect targets known to the login helper open as a deep link
            LoginTrackingHelper.getRedirectActivityNames().contains(redirectActivityClass) -> {
                startActivityState.onNext(
                    StartupNavigationEvent.ShowDeepLink(redirectActivityClass)
                )
            }

            else -> {
                startActivityState.onNext(
                    StartupNavigationEvent.ShowLanding(redirectActivityClass)
                )
            }
        }
    }

    /**
     * Only the first failure is shown: once NetworkError or GenericError is current, later
     * failures leave it unchanged. A null apiResponse gives a null errorCode, which maps to
     * GenericError; only NETWORK_FAILURE_ERROR yields NetworkError.
     */
    private fun handleTaskError(e: SplashTaskEvent.TaskFailed) {
        val state = uiState.value
        if (state == StartupUiState.NetworkError || state == StartupUiState.GenericError) return

        val errorCode = e.apiResponse?.errorCode
        uiState.onNext(
            if (ApiErrorCode.NETWORK_FAILURE_ERROR == errorCode) {
                StartupUiState.NetworkError
            } else {
                StartupUiState.GenericError
            }
        )
    }

    /**
     * In overlay mode it emits Delay with the default 0 ms instead of navigating. Otherwise it
     * opens the feed and reports FirstAdLoaded.
     */
    fun startHomepage() {
        if (splashScreenUtils.isNavBarOverlayMode()) {
            uiState.onNext(StartupUiState.Delay())
        } else {
            analyticsState.onNext(StartupState.FirstAdLoaded)
            startActivityState.onNext(
                StartupNavigationEvent.ShowHomepageFeed
            )
        }
    }

    /**
     * Has the same shape as startHomepage, but the overlay Delay uses delayMillis (500 ms by
     * default) and the target is the classic homepage.
     */
    fun startHomepageWithTimeout() {
        if (splashScreenUtils.isNavBarOverlayMode()) {
            uiState.onNext(StartupUiState.Delay(delayMillis))
        } else {
            analyticsState.onNext(StartupState.HomeFeedLoaded)
            startActivityState.onNext(
                StartupNavigationEvent.ShowHomepage
            )
        }
    }

    /**
     * Runs after TaskFinished. In test mode with repositories not loaded, it also calls startApp
     * after updating the state.
     */
    private fun checkStartup() {
        handleTaskState()
        if (appSettings.isTestMode && !splashScreenTaskManager.isRepositoryLoaded()) {
            startApp()
        }
    }

    /**
     * If the task manager asks for the splash screen, it shows Intro. Otherwise, if Play Services
     * are disabled, it shows Progress, reports PlayServicesOk only when isGooglePlayReady, and
     * signals ads initialization. When neither condition holds, nothing is emitted.
     */
    fun handleTaskState() {
        if (splashScreenTaskManager.shouldShowSplashScreen()) {
            analyticsState.onNext(StartupState.StartupCompleted)
            uiState.onNext(StartupUiState.Intro)
        } else if (splashScreenTaskManager.isGooglePlayServicesDisabled()) {
            analyticsState.onNext(StartupState.StartupCompleted)
            uiState.onNext(StartupUiState.Progress)
            if (splashScreenTaskManager.isGooglePlayReady()) {
                analyticsState.onNext(StartupState.PlayServicesOk)
            }
            nonUiState.onNext(AdsState.AdsInitialized)
        }
    }

    /**
     * Returns true for Idle, Delay and Navigating. It returns false for every other state,
     * including Loading, Splash, the error states, and no value yet, since a null value matches
     * none of the is checks.
     */
    private fun isSplashVisible() =
        when (uiState.value) {
            is StartupUiState.Idle -> true
            is StartupUiState.Delay -> true
            is StartupUiState.Navigating -> true
            else -> false
        }

    companion object
}
