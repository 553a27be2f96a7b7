/*
 * Coordinates the splash screen's startup work. runStartupTasks starts the category and location
 * refreshes, saves an eligible draft ad, checks Play Services and, with location permission,
 * requests a geolocation; two lazily built streams report the outcome. onStartupTasksComplete
 * emits once category data, location data, Play Services availability and the GDPR step have each
 * emitted, and onStartupTasksError forwards any of their failures. The remaining predicates
 * combine test mode, the Google Play check flag and Play Services availability to decide whether
 * the splash is shown or skipped.
 */
package com.ebay.app.common.startup

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.gdpr.config.GdprConfig
import com.ebay.app.gdpr.repository.GdprRepository
import com.ebay.app.gdpr.repository.GdprRepositoryImpl
import com.ebay.app.permissions.PermissionsChecker
import com.ebay.app.postAd.repositories.DraftAdRepository
import com.ebay.core.logging.Logger
import io.reactivex.Observable

internal class SplashScreenTaskManager(
    private val stateUtils: StateUtils = StateUtils(),
    private val appSettings: AppSettingsManager = AppSettingsManager.getInstance(),
    private val gsManager: GooglePlayServicesHelper = GooglePlayServicesHelper.getInstance(),
    private val categoryRepository: CategoryManager = CategoryManager.getInstance(),
    private val locationRepository: LocationManager = LocationManager.getInstance(),
    private val draftAdRepository: DraftAdRepository = DraftAdRepository.getInstance(),
    private val permissionsChecker: PermissionsChecker = PermissionsChecker.getInstance(),
    private val apiProxy: ApiService = ApiRepositoryImpl.getInstance(),
    private val gdprRepository: GdprRepository = GdprRepositoryImpl.instance,
    private val gdprConfig: GdprConfig = AppConfig.instanceOf().gdprConfig
) {

    /**
     * zip pairs the nth emission of every source, so TaskReady never appears while any one source,
     * the GDPR step included, has not emitted yet.
     */
    internal val onStartupTasksComplete: Observable<SplashTaskEvent.TaskReady> by lazy {
        Observable.zip(
            categoryRepository.dataObservable,
            locationRepository.dataObservable,
            gsManager.availableSubject,
            loadGdprState(),
            { _, _, _, _ -> SplashTaskEvent.TaskReady }
        )
    }

    /**
     * With GDPR enabled, only the first expiry value is used because of take(1). Expired consent
     * leads to a fetch, and valid consent finishes the step at once. With GDPR disabled the step
     * also finishes at once.
     */
    private fun loadGdprState(): Observable<SplashTaskEvent.TaskSkipped> {
        return if (gdprConfig.gdprEnabled) {
            gdprRepository.observeConsentExpired()
                .take(1)
                .flatMap { isConsentExpired ->
                    if (isConsentExpired) {
                        loadGdprAcceptAllState()
                    } else {
                        gdprLoadedState()
                    }
                }
        } else {
            gdprLoadedState()
        }
    }

    /**
     * Fetches consent from the API, stores it, then emits TaskSkipped. A failure in either the
     * fetch or the store also becomes TaskSkipped, so GDPR problems never reach the zip as errors.
     */
    private fun loadGdprAcceptAllState(): Observable<SplashTaskEvent.TaskSkipped> {
        return apiProxy.getGdprConsent()
            .flatMapCompletable { gdprRepository.updateConsentData(it) }
            .andThen(gdprLoadedState())
            .onErrorReturn { SplashTaskEvent.TaskSkipped }
    }

    private fun gdprLoadedState() = Observable.just(SplashTaskEvent.TaskSkipped)

    /**
     * merge passes on each event from the three sources as it arrives, and does not wait for the
     * others as the zip above does.
     */
    internal val onStartupTasksError: Observable<SplashTaskEvent> by lazy {
        Observable.merge(
            gsManager.unavailableSubject,
            categoryRepository.errorObservable,
            locationRepository.errorObservable
        )
    }

    companion object

    fun runStartupTasks() {
        reloadRepositories()
        gsManager.checkAvailability()
        // Without location permission no geolocation is requested, and location data comes only
        // from the refresh above.
        locationRepository.takeIf { permissionsChecker.hasPermission(PermissionsChecker.PermissionType.LOCATION) }?.let {
            Logger.logDebug("SplashScreenTaskManager", "Finding default location")
            locationRepository.requestGeolocation()
        }
    }

    /**
     * @return `true` if Google Play Services are not available and [isDataSaverEnabled] is `false`
     */
    fun shouldShowSplashScreen(): Boolean {
        // This is the negation of isDataSaverEnabled. For example, test mode on with
        // isGooglePlayCheck false gives false here, so the splash is not shown.
        val dataSaverDisabled = !(appSettings.isTestMode() && !stateUtils.isGooglePlayCheck)
        return !gsManager.isAvailable() && dataSaverDisabled
    }

    fun isGooglePlayServicesDisabled(): Boolean {
        Logger.logDebug("SplashScreenViewModel", "Google Play Services Disabled (${gsManager.errorString})")
        return isDataSaverEnabled() && !gsManager.isAvailable()
    }

    fun shouldSkipSplash() = isDataSaverEnabled() || gsManager.isAvailable()

    fun isGooglePlayReady() = gsManager.isAvailable()

    fun isRepositoryLoaded(): Boolean {
        return categoryRepository.hasErrorObservers() || !locationRepository.isEmpty
    }

    private fun isDataSaverEnabled() = appSettings.isTestMode() && !stateUtils.isGooglePlayCheck

    fun reloadRepositories() {
        categoryRepository.refresh()
        locationRepository.refresh()
        draftAdRepository.saveIfEligible()
    }

    fun isGooglePlayServicesAvailable(): Boolean {
        // The check runs again before the flag is read, so the result does not rest on an earlier
        // check.
        gsManager.checkAvailability()
        return gsManager.isAvailable
    }
}
