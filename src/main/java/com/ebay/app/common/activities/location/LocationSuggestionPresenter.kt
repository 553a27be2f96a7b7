/*
 * Drives a location search field. Typed text is debounced, sent to the suggestion repository on an
 * IO thread, and the results are handed back to the view on the main thread. The fields
 * searchText, locationId and selectedLocation are state shared by every method. searchText also
 * serves as the baseline for the change filter, so after a suggestion is applied the same text
 * does not trigger another lookup. Call observeSearchText to start and dispose to stop;
 * saveSelectedLocation then sends the chosen id to the view and to LocationManager.
 */
package com.ebay.app.common.activities.location

import android.location.Address
import android.location.Location
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.location.LocationSuggestionRepository
import com.ebay.app.common.location.models.LocationSuggestion
import com.ebay.app.common.location.models.LocationSuggestionList
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.permissions.PermissionsChecker
import com.belrevex.messageBox.extensions.addTo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LocationSuggestionPresenter(private val view: LocationSuggestionView,
                                  private val locationEditTextAfterTextChanges: Observable<String>,
                                  private val locationSuggestionRepository : LocationSuggestionRepository = LocationSuggestionRepository.getInstance(),
                                  private val locationRepository: LocationManager = LocationManager.getInstance(),
                                  private val disposable: CompositeDisposable = CompositeDisposable(),
                                  private val locationEnabled: Boolean = StateUtils().isUseGpsLocationOnHomeFeed,
                                  private val permissionGranted: Boolean = PermissionsChecker.getInstance().hasLocationPermission(AppSettingsManager.getInstance()),
                                  private val autoSelect: Boolean = false,
                                  private val nearbyText:String = "") {

    /**
     * This is the last text searched or shown. isTextChanged compares incoming text with it, and
     * showSuggestion uses it to pick a branch.
     */
    private var  searchText: String = ""
    /**
     * It stays null until a suggestion or the current location is chosen, and saveSelectedLocation
     * does nothing while it is null.
     */
    private var locationId: String? = null
    /**
     * These are device coordinates. Only the auto-select path in selectFirstSuggestion sets them,
     * and applySuggestion clears them.
     */
    private var selectedLocation: Location? = null

    fun observeSearchText() {
        // The chain waits for 250 ms without typing before it acts. switchMapSingle drops a lookup
        // that is still running when newer text arrives, so stale results cannot replace newer
        // ones.
        val subscription = locationEditTextAfterTextChanges
                .debounce(250, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter { isTextChanged(it)}
                .observeOn(Schedulers.io())
                .switchMapSingle { loadSuggestions(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { showSuggestion(it) }
        // clear cancels the subscription but leaves the composite usable, so observeSearchText can
        // be called again after dispose.
        subscription.addTo(disposable)
    }

    fun dispose() = disposable.clear()

    fun selectCurrentLocation() {
        // This needs LocationManager to hold at least one selected location, because first()
        // throws on an empty list.
        val location = getSelectedLocation()
        searchText = resolveLocationName()
        locationId = location.id
        view.setSearchText(searchText)
        view.showSearchHint()
        view.hideSuggestions()
        view.showClearButton()
    }

    fun clearSearch() {
        searchText = ""
        view.setSearchText(searchText)
        view.showClearButton()
        view.hideSuggestions()
        view.showSearchHint()
    }

    fun saveSelectedLocation() {
        if (locationId != null) {
            // Latitude and longitude are null unless an auto-selected device location is held.
            view.setLocation(getLocationId(), selectedLocation?.latitude?.toString(), selectedLocation?.longitude?.toString())
            locationRepository.setSelectedLocationIds(listOf(getLocationId()))
        }
    }

    private fun resolveLocationName(): String {
        // The nearby label is used only when all three flags are true. For example, if autoSelect
        // is false, the stored location's name is shown.
        return if (autoSelect && locationEnabled && permissionGranted) {
            nearbyText
        } else {
            getSelectedLocation().name
        }
    }

    private fun getSelectedLocation() = locationRepository.selectedLocations.first()

    // A picked suggestion's id is used only while no device location is set
    private fun getLocationId() = (if (selectedLocation != null || locationId == null) {
        getSelectedLocation()?.id
    } else {
        locationId
    })

    private fun loadSuggestions(it: String): Single<LocationSuggestionList> {
        // Empty text returns an empty list and resets searchText, so showSuggestion hides the
        // list.
        return if (it.isEmpty()) {
            searchText = ""
            Single.just(LocationSuggestionList())
        } else if (it.length > 1){
            searchText = it
            locationSuggestionRepository.getSuggestions(it)
        } else {
            // A single character repeats the previous search
            locationSuggestionRepository.getSuggestions(searchText)
        }
    }

    /**
     * If setting the text feeds back into the observable, the echoed value equals searchText and
     * is filtered out, so no lookup runs.
     */
    fun isTextChanged(text: String) = text != searchText

    /**
     * An empty list does nothing. Otherwise the first suggestion is applied, and with autoSelect
     * the text becomes nearbyText while the device location is kept for coordinates.
     */
    fun selectFirstSuggestion(locations: LocationSuggestionList, location: Location) {
        locations.firstOrNull()?.let {
            applySuggestion(it)
            if (autoSelect) {
                selectedLocation = location
                locationId = it.location.id
                searchText = nearbyText
                view.setSearchText(searchText)
                view.showClearButton()
                view.showSearchHint()
            }
        }
    }

    fun showSuggestion(locations: LocationSuggestionList) {
        // The branch depends on searchText, not on the list, so once the text is empty, results
        // that arrive are still hidden.
        if (searchText.isEmpty()) {
            view.showClearButton()
            view.hideSuggestions()
            view.showSearchHint()
        } else if (!locations.isEmpty()) {
            view.showLoading()
            view.showClearButton()
            view.showSuggestionList(locations)
        } else {
            view.showLoading()
            view.hideSuggestions()
            view.showEmptyState()
        }
    }

    fun applySuggestion(location: LocationSuggestion) {
        selectedLocation = null
        locationId = location.location.id
        searchText = location.location.name
        view.setSearchText(searchText)
        view.showSearchHint()
        view.showClearButton()
        view.hideSuggestions()
    }

    /**
     * This looks up suggestions by the address's locality. The Single goes back to the caller and
     * is not passed to the view here.
     */
    fun loadSuggestionsForAddress(address: Address) =
        locationSuggestionRepository.getSuggestions(address.locality)

    /**
     * The screen implements this so the presenter can control the field, the hint, the clear
     * button and the suggestion list.
     */
    interface LocationSuggestionView {
        fun showLoading()
        fun hideSuggestions()
        fun showClearButton()
        fun showSuggestionList(locations: LocationSuggestionList)
        fun showEmptyState()
        fun showSearchHint()
        fun setSearchText(it: String)
        fun setLocation(selectedLocationId: String?, latitude: String?, longitude: String?)
    }
}
