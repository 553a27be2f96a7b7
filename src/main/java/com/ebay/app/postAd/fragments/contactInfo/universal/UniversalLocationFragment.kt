/*
 * Runs the location step of posting or editing an ad. It shows a Google map whose camera centre is
 * the chosen spot, drawn as a marker in precise mode or a 400 m circle in fuzzy mode. It also has
 * an address field with debounced suggestions, a precision switch and a my-location button. The
 * fragment passes map, text, EventBus, permission and GPS events to LocationPresenter, which keeps
 * the state and calls back through the LocationView methods here. onCreate must build the
 * presenter before onCreateView wires the views. onResume attaches the map, and onStart/onStop
 * register and unregister the event and permission listeners as a pair.
 */
package com.ebay.app.postAd.fragments.contactInfo.universal

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ebay.app.R
import com.ebay.app.common.activities.BaseActivity
import com.ebay.app.common.adapters.LocationSuggestionAdapter
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.dialogs.LocationFilterDialog
import com.ebay.app.common.location.LocationHelper
import com.ebay.app.common.location.LocationSuggestionRepository
import com.ebay.app.common.location.event.LocationHolder
import com.ebay.app.common.location.models.LocationSuggestion
import com.ebay.app.common.location.models.LocationSuggestionList
import com.ebay.app.common.location.models.LocationSuggestionType
import com.ebay.app.common.utils.AddressValidator
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.LocationService
import com.ebay.app.common.utils.GooglePlayServicesHelper
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.permissions.PermissionRationaleSnackbar
import com.ebay.app.permissions.PermissionsChecker
import com.ebay.app.postAd.config.PostAdConfig2
import com.ebay.app.postAd.events.PostAddressEvent
import com.ebay.app.postAd.events.StringValueEvent
import com.ebay.app.postAd.fragments.PostAdSpokeFragment
import com.ebay.app.postAd.fragments.contactInfo.AddressHandler
import com.ebay.app.postAd.fragments.contactInfo.AddressListener
import com.ebay.app.postAd.fragments.contactInfo.GeocodeTask
import com.ebay.app.postAd.fragments.contactInfo.ReverseGeocodeTask
import com.ebay.app.postAd.transmission.PostAdAnalytics
import com.ebay.app.postAd.utils.LocationViewState
import com.ebay.app.postAd.utils.UniversalLocationMapState
import com.ebay.app.postAd.views.universalLocation.UniversalLocationAddressEditText
import com.ebay.core.logging.Logger
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the presenter's LocationView and also receives GPS fixes, permission changes, geocoder
 * results and location-filter dialog picks, so most overrides below are callbacks that hand work
 * to the presenter or redraw the map.
 */
class UniversalLocationFragment
    : PostAdSpokeFragment(),
        LocationFilterDialog.LocationFilterListener,
        LocationService.LocationCallback,
        PermissionsChecker.PermissionListener,
        AddressListener,
        LocationView {

    companion object {
        private val TAG = Logger.tagFor(UniversalLocationFragment::class.java)
        /**
         * Bundle key under which firstPass survives recreation; onResume treats a restored true
         * like a missing map and reruns the map setup.
         */
        private const val FIRST_PASS_KEY = "mFirstPass"

        /**
         * Alpha 77 of 255 is about 30 percent; showCircleAtCenter ANDs this with the primary
         * colour, so an opaque primary 0xFFrrggbb becomes 0x4Drrggbb, keeping its hue at 30
         * percent opacity.
         */
        private val FILL_COLOR = Color.argb(77, 255, 255, 255)

        /**
         * Circle radius in metres, drawn around the camera centre in fuzzy mode.
         */
        private const val FUZZY_CIRCLE_RADIUS = 400.0
        /**
         * Google Maps zoom doubles the scale per level, so precise view (17) is four times closer
         * than fuzzy view (15).
         */
        private const val PRECISE_ZOOM_LEVEL = 17f
        private const val FUZZY_ZOOM_LEVEL = 15f
        private const val DEFAULT_ZOOM_LEVEL = 11f
    }

    // Presenter
    private var presenter: LocationPresenter? = null

    // Analytics
    private var tracker: PostAdAnalytics? = null

    // View Interactions
    private var geolocation: LocationService? = null
    private var permissionHelper: PermissionRationaleSnackbar? = null
    // Only ever restored from saved state or cleared in onResume; nothing in this class sets it to
    // true.
    private var firstPass: Boolean = false
    // Set by togglePrecisionSwitch just before it flips the switch, so the switch listener knows
    // the change came from the presenter and skips moving the map; the listener resets it.
    private var programmaticMove: Boolean = false
    // Ensures the map-changed analytics event is sent at most once per fragment instance, however
    // many gestures follow.
    private var userMovedMap: Boolean = false

    // Built in onCreate with this fragment as its AddressListener and handed to GeocodeTask, so
    // geocode results come back through onAddressFound or onAddressNotFound.
    private lateinit var lookupHandler: AddressHandler

    // Maps
    private var googleMap: GoogleMap? = null
    // Kept for postDelayed in setupMapReadyCallback and for hiding the keyboard.
    private var rootView: View? = null
    // At most one of marker and circle is non-null: showMarkerAtCenter removes the circle and
    // showCircleAtCenter removes the marker.
    private var marker: Marker? = null
    private var circle: Circle? = null

    // Views
    private var myLocationButton: ImageButton? = null
    private var addressEditText: UniversalLocationAddressEditText? = null
    private var suggestionsRecyclerView: RecyclerView? = null
    private var precisionSwitch: Switch? = null
    private var tooltip: LinearLayout? = null
    private var tooltipOverlay: View? = null

    // Disposed before setupSearch subscribes again and in onDestroy, so only one suggestion stream
    // is live.
    private var addressTextSubscription: Disposable? = null
    // The last list shown; fetchSuggestions reuses it when the keyword shrinks to one character.
    private var lastSuggestions: LocationSuggestionList? = null
    private var overlayTouchListener: View.OnTouchListener? = null

    // Both singletons are fetched on first use rather than at construction.
    private val postConfig by lazy { PostAdConfig2.getInstance() }
    private val locationSuggestionsRepository by lazy { LocationSuggestionRepository.getInstance() }

    // Analytics screen name, chosen by whether an existing ad is being edited.
    override fun getScreenName(): String =
        if (isEditing) {
            "EditAdLocationBrowse"
        } else "PostAdLocationBrowse"

    override fun getActionBarTitle(): String = getString(R.string.Location)

    // Reports invalid while no presenter exists.
    override fun isValid(): Boolean = presenter?.isLocationValid() ?: false

    // Sorts camera moves by cause: gestures and API animations count as user moves, and the
    // remaining reason, moves started by this code's own moveCamera/animateCamera calls, goes to
    // onAppCameraMove.
    private val cameraMoveStartedListener = OnCameraMoveStartedListener { i ->
        when (i) {
            OnCameraMoveStartedListener.REASON_GESTURE, OnCameraMoveStartedListener.REASON_API_ANIMATION -> {
                Log.d(TAG, "User moved the map.")
                // The analytics call runs only on the first user move.
                if (!userMovedMap) {
                    tracker?.sendLocationMapChanged(ad)
                    userMovedMap = true
                }
                presenter?.onCameraMoveStartedByUser()
            }
            else -> {
                Log.d(TAG, "Map moved by the app.")
                presenter?.onAppCameraMove()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        geolocation = LocationService.getInstance()
        lookupHandler = AddressHandler(this)
        tracker = PostAdAnalytics()
        // The tracker must exist first because the presenter receives it here; the presenter must
        // exist before onCreateView, whose setupPrecisionSwitch calls it.
        presenter = LocationPresenter(this, ad, tracker)

        // Only firstPass is restored; presenter state is rebuilt from the ad.
        savedInstanceState?.let {
            firstPass = it.getBoolean(FIRST_PASS_KEY)
        }

        permissionHelper = PermissionRationaleSnackbar()
    }

    // The views are looked up before the setup calls because each setup method reads these fields.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.post_ad_universal_location_fragment, container, false)

        precisionSwitch = root.findViewById(R.id.universal_location_precision_switch)
        myLocationButton = root.findViewById(R.id.universal_location_my_location_button)
        addressEditText = root.findViewById(R.id.univeral_location_address_view)
        suggestionsRecyclerView = root.findViewById(R.id.universal_location_address_suggestion)
        tooltip = root.findViewById(R.id.universal_location_tooltip)
        tooltipOverlay = root.findViewById(R.id.universal_location_tooltip_overlay)

        rootView = root

        setupPrecisionSwitch()
        setupMapFragment()
        setupMyLocationButton()
        setupSearch()

        return root
    }

    // Subscribes to address text only when postConfig.isMultiPhotoEnabled is true. Text is
    // debounced 250 ms, so typing "Lon" quickly yields one keyword "Lon". Keywords the presenter
    // does not call new are dropped. switchMapSingle cancels a fetch still running when a newer
    // keyword arrives, so stale results never overwrite fresh ones. A failed fetch becomes an
    // empty list, which keeps the stream alive, and results are applied on the main thread.
    private fun setupSearch() {
        addressEditText
                ?.takeIf { postConfig.isMultiPhotoEnabled }
                ?.let {
                    // onCreateView can run again for the same fragment instance, so any earlier
                    // subscription is dropped first.
                    addressTextSubscription?.dispose()
                    addressTextSubscription = it.addressTextChanges
                            .debounce(250, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .map { it.toString() }
                            .filter { presenter?.isNewKeyword(it) ?: false }
                            .observeOn(Schedulers.io())
                            .switchMapSingle { keyword -> fetchSuggestions(keyword).onErrorReturn { Pair(keyword, LocationSuggestionList()) } }
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { }
                            .subscribe { (_, suggestions) -> setSuggestions(suggestions) }
                }

        // The list is laid out vertically, never shows overscroll glow and does not take part in
        // nested scrolling.
        suggestionsRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        suggestionsRecyclerView?.itemAnimator = ChangeAnimationDispatcher()
        suggestionsRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        suggestionsRecyclerView?.isNestedScrollingEnabled = false
    }

    // Chooses the source by keyword length: two or more characters query the repository. One
    // character reuses lastSuggestions, so deleting "Lo" back to "L" keeps the "Lo" results. An
    // empty keyword, or one character with nothing shown yet, gives an empty list. The keyword is
    // paired in, but the subscriber ignores it.
    private fun fetchSuggestions(keyword: String): Single<Pair<String, LocationSuggestionList>> =
            if (keyword.length > 1) {
                locationSuggestionsRepository.getSuggestions(keyword).map { Pair(keyword, it) }
            } else if (keyword.length == 1 && lastSuggestions != null) {
                Single.just(Pair(keyword, lastSuggestions!!))
            } else Single.just(Pair(keyword, LocationSuggestionList()))

    // Swaps in a new adapter each time rather than updating the old one, and remembers the list
    // for fetchSuggestions.
    private fun setSuggestions(suggestionList: LocationSuggestionList) {
        lastSuggestions = suggestionList
        suggestionsRecyclerView?.adapter = LocationSuggestionAdapter(suggestionList, R.layout.post_ad_universal_location_suggestion_item) {
            // The suggestion and SUGGESTED state are stored before the field text is replaced;
            // onOptionsItemSelected checks that state so a suggestion's text is saved without
            // another geocode search.
            presenter?.setSelectedSuggestion(it)
            presenter?.setMapState(UniversalLocationMapState.SUGGESTED)
            // Clearing also sets lastSuggestions to an empty list, so a one-character keyword
            // afterwards shows nothing.
            clearSuggestions()
            setAddressFromSuggestion(it)
            presenter?.setLocationIdChanged(it.location.id)
            presenter?.setLocationFromSuggestion(it.keyword)
            // Only postcode suggestions set the postal code; other types leave it as it was.
            if (it.suggestionType == LocationSuggestionType.POSTCODE) {
                presenter?.setPostalCode(it.keyword)
            }
        }
    }

    private fun clearSuggestions() {
        setSuggestions(LocationSuggestionList())
    }

    // Writes into the inner EditText of the custom address view.
    private fun setAddressFromSuggestion(suggestion: LocationSuggestion) {
        addressEditText
                ?.addressEditText
                ?.setText(suggestion.keyword)
    }

    // The starting precision comes from the ad's full address when it has one, judged by
    // AddressValidator, and otherwise from the stored user preference.
    private fun setupPrecisionSwitch() {
        val fullAddress = ad.fullAddress
        val useFullAddress = if (fullAddress?.isNotEmpty() == true) {
            AddressValidator.isPreciseAddress(fullAddress)
        } else {
            StateUtils().isUniversalLocationUseFullAddress
        }

        precisionSwitch?.isChecked = useFullAddress
        presenter?.setPrecise(precisionSwitch?.isChecked ?: false)

        // The listener is attached after the initial isChecked so that setting the starting value
        // does not fire it.
        precisionSwitch?.setOnCheckedChangeListener { _, isChecked ->
            Log.d(TAG, "Precision Switch was pressed")

            // The tooltip appears when precision is turned on and is hidden when it is turned off.
            showTooltip(isChecked)
            presenter?.setPrecise(isChecked)

            // saveAd receives whether the new value differs from the stored preference; e.g.
            // stored false and switched on gives saveAd(true), then the preference becomes true.
            val previousSetting = StateUtils().isUniversalLocationUseFullAddress
            presenter?.saveAd(previousSetting != isChecked)
            StateUtils().isUniversalLocationUseFullAddress = isChecked

            // Redraws the overlay for the new mode, swapping marker and circle as needed.
            updateMarkerAndCircle()
            precisionSwitch?.requestFocus()

            // user triggered toggle, so we need to move map.
            if (programmaticMove) {
                programmaticMove = false
            } else {
                presenter?.setMapState(UniversalLocationMapState.USER_MAP_MOVE)
                presenter?.markMapMoved()
                presenter?.updateMapToCurrent()
            }
        }
    }

    // Flipping isChecked fires the switch listener synchronously, so programmaticMove must be set
    // before the flip for that listener to skip the map move.
    override fun togglePrecisionSwitch() {
        programmaticMove = true
        precisionSwitch?.visibility = View.GONE
        precisionSwitch?.isChecked = !(precisionSwitch?.isChecked ?: false)
        precisionSwitch?.visibility = View.VISIBLE
    }

    // Unhooks the my-location click listener from the map and disposes the suggestion stream if it
    // is still live.
    override fun onDestroy() {
        super.onDestroy()
        googleMap?.setOnMyLocationButtonClickListener(null)
        addressTextSubscription?.takeIf { !it.isDisposed }?.dispose()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putBoolean(FIRST_PASS_KEY, firstPass)
    }

    override fun showPrefilledLocation() {
        updateMarkerAndCircle()
    }

    // Draws the overlay that matches the presenter's view state at the camera target. Fuzzy states
    // use a circle and precise states a marker. If the needed shape is missing, the map is cleared
    // and the shape is created; otherwise the existing one is moved. Any other state, or no
    // presenter, leaves the map unchanged.
    private fun updateMarkerAndCircle() {
        Log.d(TAG, "UI was updated. Current state: ${presenter?.locationViewState?.name}")
        when (presenter?.locationViewState) {
            LocationViewState.FUZZY_WITH_POSTAL, LocationViewState.FUZZY_WITHOUT_POSTAL -> {
                if (circle == null) {
                    // clear removes every overlay from the map, but the stale marker field is only
                    // nulled inside showCircleAtCenter.
                    googleMap?.clear()
                    showCircleAtCenter()
                } else {
                    circle?.center = googleMap?.cameraPosition?.target
                }
            }
            LocationViewState.PRECISE_WITH_POSTAL, LocationViewState.PRECISE_WITHOUT_POSTAL -> {
                if (marker == null) {
                    googleMap?.clear()
                    showMarkerAtCenter()
                } else {
                    marker?.position = googleMap?.cameraPosition?.target
                }
            }
            else -> { /* Do Nothing */ }
        }
    }

    /**
     * Setup the fragment that holds the map. Either add it to the view
     * or remove it from the view based on whether or not google play
     * services are available.
     */
    private fun setupMapFragment() {
        val manager = childFragmentManager
        // The map fragment is tagged with its class name so it can be found again after recreation
        // instead of being added twice.
        var fragment = manager.findFragmentByTag(SupportMapFragment::class.java.name) as SupportMapFragment?
        val helper = GooglePlayServicesHelper.getInstance()
        // Without Play services no map fragment is added (its creation needs them) and one left
        // from before is removed. setupMapReadyCallback then finds nothing, googleMap stays null
        // and bindSaveAction returns false.
        if (fragment == null && helper.isAvailable) {
            fragment = SupportMapFragment()
            val ft = manager.beginTransaction()
            ft.add(R.id.universal_location_map_frame, fragment, SupportMapFragment::class.java.name)
            ft.commit()
        }

        if (!helper.isAvailable && fragment != null) {
            manager.beginTransaction().remove(fragment).commit()
        }
    }

    // Map setup runs when no map has been delivered yet or a saved firstPass asks for it; either
    // way firstPass ends false.
    override fun onResume() {
        super.onResume()
        if (firstPass || googleMap == null) {
            firstPass = false
            setupMapReadyCallback()
        }

    }

    // Does nothing while the fragment is detached from an activity.
    private fun requestLocationPermission(immediateUpdate: Boolean) {
        Log.d(TAG, "RequestLocationPermission")
        activity?.let { LocationHelper.updateLocationPermission(it, immediateUpdate) }
    }

    // Rechecked on every read, so each caller sees the current grant.
    private val hasLocationPermissionCheck: Boolean
        get() = PermissionsChecker.getInstance().hasLocationPermission(AppSettingsManager.getInstance())

    override fun onStart() {
        super.onStart()
        // The presenter is cleared before events start flowing again; onStop undoes each of these
        // registrations in the same order.
        presenter?.clear()
        EventBus.getDefault().register(this)
        addressEditText?.observeTextChanges()
        PermissionsChecker.getInstance().addListener(this)
    }

    override fun onStop() {
        super.onStop()
        presenter?.dispose()
        EventBus.getDefault().unregister(this)
        addressEditText?.clearAddress()
        PermissionsChecker.getInstance().removeListener(this)
    }

    // The listener fires for any permission type, so geolocation starts only if location access is
    // actually held now.
    override fun onPermissionGranted(type: PermissionsChecker.PermissionType) {
        Log.d(TAG, "onPermissionGranted")
        if (hasLocationPermissionCheck) {
            presenter?.onGeolocationStarted()
        }
    }

    // A rationale is shown only while location permission is still missing.
    override fun onPermissionResult(type: PermissionsChecker.PermissionType, permissionGranted: Boolean) {
        Log.d(TAG, "onPermissionDenied")
        if (!hasLocationPermissionCheck) {
            permissionHelper?.showRationale(activity as BaseActivity?, type, permissionGranted)
        }
    }

    override fun onPermissionRationale(type: PermissionsChecker.PermissionType) {
        if (!hasLocationPermissionCheck) {
            permissionHelper?.showRationale(activity as BaseActivity?, type, false)
        }
    }

    // No location access is used here; the built-in my-location layer is turned off and this
    // screen's own button drives geolocation.
    @SuppressLint("MissingPermission")
    private fun setupMapReadyCallback() {
        val manager = childFragmentManager
        val mapFragment = manager.findFragmentByTag(SupportMapFragment::class.java.name) as SupportMapFragment?

        if (mapFragment != null) {
            val helper = GooglePlayServicesHelper.getInstance()
            if (helper.isAvailable) {
                // Async call back for when the map is setup and ready to go.
                mapFragment.getMapAsync { map ->
                    googleMap = map

                    googleMap?.let {
                        it.isMyLocationEnabled = false
                        it.setMyLocationEnabled(false)
                        it.uiSettings.isMyLocationButtonEnabled = true
                        it.uiSettings.isZoomControlsEnabled = false
                        it.uiSettings.isMapToolbarEnabled = false
                        it.uiSettings.isIndoorLevelPickerEnabled = false

                        // Runs after googleMap is set, so isMapReady is true and camera calls
                        // during initialisation reach the map.
                        presenter?.initializeLocation()

                        // The camera listeners are attached 100 ms later, so moves made while the
                        // location is first set up reach neither listener and are not treated as
                        // user moves.
                        rootView?.postDelayed({
                            it.setOnCameraIdleListener(cameraIdleListener)
                            it.setOnCameraMoveStartedListener(cameraMoveStartedListener)
                        }, 100)
                    }
                }
            }
        }
    }

    // Has no thread mode, so EventBus delivers it on the thread that posted it. Typed text
    // replaces any chosen suggestion and puts the map in USER_ENTRY state before the presenter
    // handles the entry.
    @Subscribe
    fun onEvent(event: StringValueEvent) {
        presenter?.setSelectedSuggestion(null)
        presenter?.setMapState(UniversalLocationMapState.USER_ENTRY)
        presenter?.onUserEnteredAddress(event)
    }

    // Marks that a save is pending; the presenter decides when to act on it.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PostAddressEvent) {
        presenter?.markPendingSave()
    }

    // With permission the presenter starts geolocation; without it a permission request is made
    // with immediate update. In both cases the keyboard is hidden.
    private fun setupMyLocationButton() {
        if (myLocationButton != null) {
            myLocationButton?.visibility = View.VISIBLE
            myLocationButton?.setOnClickListener {
                Logger.logDebug(TAG, "My Location button clicked")
                if (hasLocationPermissionCheck) {
                    presenter?.onGeolocationStarted()
                } else {
                    requestLocationPermission(true)
                }

                addressEditText?.let {
                    ViewUtils.hideKeyboard(activity, it)
                }
            }
        }
    }

    // Requests a fix with this fragment as callback; the GPS analytics event is sent only when the
    // location provider is enabled.
    override fun startGeolocation() {
        Log.d(TAG, "requesting LastKnownLocation...")
        geolocation?.requestLocation(activity, this, true, false)

        if (LocationService.getInstance().isProviderEnabled) {
            tracker?.sendLocationEvent(ad, "LocationGPSSelected")
        }
    }

    // Detaches this fragment from LocationService, so a fix arriving afterwards no longer reaches
    // onLocation and cannot move the map.
    private fun removeGeolocationListener() {
        geolocation?.removeCallback(this)
    }

    override fun onDisabled() {
        showErrorSnackBar(R.string.GPSSearchError)
    }

    override fun onTooSlow() {
        showErrorSnackBar(R.string.GPSTooSlow)
    }

    // A null fix is ignored; otherwise the presenter decides where the camera goes.
    override fun onLocation(location: Location?) {
        Log.d(TAG, "Geolocation was found!")
        location?.let {
            presenter?.moveMapTo(location.latitude, location.longitude)
        }
    }

    override fun onFailure() {
        showErrorSnackBar(R.string.SearchingForGPSLocationFailed)
    }

    // Places a fixed, non-draggable marker at the camera target and drops any circle so only one
    // overlay shows.
    private fun showMarkerAtCenter() {
        googleMap?.let {
            marker = it.addMarker(
                    MarkerOptions()
                            .draggable(false)
                            .position(it.cameraPosition.target)
            )
        }

        circle?.remove()
        circle = null
    }

    // The stroke is 1 dp converted to pixels; the fill is the 30 percent primary colour described
    // at FILL_COLOR.
    private fun showCircleAtCenter() {
        googleMap?.let {
            circle = it.addCircle(CircleOptions()
                    .strokeWidth(ViewUtils.dpToPx(1, resources).toFloat())
                    .strokeColor(getColor(R.color.primaryDark))
                    .fillColor(FILL_COLOR and getColor(R.color.primary))
                    .center(googleMap?.cameraPosition?.target)
                    .radius(FUZZY_CIRCLE_RADIUS))
        }

        marker?.remove()
        marker = null
    }

    // Results are ignored once the fragment is no longer attached.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LocationHolder) {
        if (isAdded) presenter?.onLocationResult(event)
    }

    // Any menu tap dismisses the tooltip first. On save, an edited address that did not come from
    // a suggestion is searched again via onEditorDone, and that tap saves nothing; otherwise the
    // location is saved and the screen closed.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        stopTooltipDismissListeningInternal()

        return if (item.itemId == R.id.save) {
            if (addressEditText?.hasAddressChanged() == true && !isSuggestedState) {
                Log.d(TAG, "Address String Has Changed. Doing search again")
                addressEditText?.onEditorDone()
            } else {
                saveAndCloseLocation()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private val isSuggestedState: Boolean
        get() = presenter?.mapState == UniversalLocationMapState.SUGGESTED


    private fun saveAndCloseLocation() {
        // isValid is the presenter's validity check. A valid location is committed and
        // the screen is closed; otherwise validateLocation runs and the screen stays.
        if (isValid()) {
            clearErrors()
            presenter?.refreshLocation()
            // The location is refreshed before the draft is saved, so the draft holds the final
            // value when the screen closes.
            saveDraft()
            activity?.onBackPressed()
        } else {
            highlightErrors()
        }
    }

    // Error display is left to the presenter's validation.
    override fun highlightErrors() {
        presenter?.validateLocation()
    }

    // Delegates to the presenter, which may in turn call showLocationPrompt on this view.
    override fun clearErrors() {
        presenter?.showLocationPrompt()
    }

    fun showErrorMessage(errorText: Int) {
        showErrorSnackBar(errorText)
    }

    /**
     * The location is complete: the keyboard goes away before the screen closes.
     */
    override fun showLocationPrompt() {
        hideKeyboard()
    }

    // Focus is cleared as well, so the address field stops holding the cursor.
    private fun hideKeyboard() {
        rootView?.let {
            ViewUtils.hideKeyboard(context, it)
        }
        addressEditText?.clearFocus()
    }

    override fun showMissingLocationError() {
        showErrorMessage(R.string.SelectLocation)
    }

    override fun hideSuggestions() {
        clearSuggestions()
    }

    // Called by LocationFilterDialog; only the location id goes to the presenter, and the
    // selection analytics is sent with a null second argument.
    override fun onLocationPicked(locationId: String, lastSearchQuery: String) {
        presenter?.setLocationIdChanged(locationId)
        tracker?.sendLocationSelected(ad, null)
    }

    // Animates to precise zoom 17; skipped while detached, and a no-op before the map is ready.
    fun moveCameraToPrecise(locationCoordinates: LatLng) {
        if (isAdded) {
            val toLocation = CameraUpdateFactory.newLatLngZoom(locationCoordinates, PRECISE_ZOOM_LEVEL)
            googleMap?.animateCamera(toLocation)
        }
    }

    // Animates to fuzzy zoom 15 under the same conditions as moveCameraToPrecise.
    fun moveCameraToFuzzy(locationCoordinates: LatLng) {
        if (isAdded) {
            val toLocation = CameraUpdateFactory.newLatLngZoom(locationCoordinates, FUZZY_ZOOM_LEVEL)
            googleMap?.animateCamera(toLocation)
        }
    }

    // Looks up an address for coordinates on a ReverseGeocodeTask that reports back to this
    // fragment as AddressListener.
    override fun reverseGeocode(currentLocation: Location) {
        Log.d(TAG, "looking up address by coordinates: " + currentLocation.latitude + ", " + currentLocation.longitude)
        val task = ReverseGeocodeTask(activity, this)
        task.execute(currentLocation)
    }

    // GPS updates are detached before the search so a late fix cannot move the map away from the
    // typed address; results return through lookupHandler.
    override fun geocode(fullAddress: String) {
        Log.d(TAG, "looking up address by user input: $fullAddress")
        tracker?.sendLocationEvent(ad, "LocationSearchBegin")
        removeGeolocationListener()

        val task = GeocodeTask(fullAddress, activity, lookupHandler, mProgressBarInterface)
        Logger.logDebug(TAG, "Searching for Address: $fullAddress")
        task.execute()
    }

    // The draft and the typed address are kept even when lookup fails; the field error and overlay
    // refresh happen only while attached.
    override fun onAddressNotFound() {
        Logger.logDebug(TAG, "Address lookup error")
        presenter?.saveDraft()
        presenter?.setLocationAddress(addressEditText?.addressString)
        if (isAdded) {
            addressEditText?.setError(getString(R.string.post_ad_universal_location_address_location_not_found))
            updateMarkerAndCircle()
        }
    }

    override fun onAddressFound(address: Address) {
        Logger.logDebug(TAG, "Address found: $address")
        presenter?.onGeocodeResult(address)
    }

    // Picks the zoom from the view state, e.g. FUZZY_WITH_POSTAL animates to zoom 15 and
    // PRECISE_WITHOUT_POSTAL to 17; any other state, or no presenter, leaves the camera where it
    // is.
    override fun animateCameraTo(latitude: Double, longitude: Double) {
        when (presenter?.locationViewState) {
            LocationViewState.FUZZY_WITH_POSTAL, LocationViewState.FUZZY_WITHOUT_POSTAL ->
                moveCameraToFuzzy(LatLng(latitude, longitude))
            LocationViewState.PRECISE_WITH_POSTAL, LocationViewState.PRECISE_WITHOUT_POSTAL ->
                moveCameraToPrecise(LatLng(latitude, longitude))
            else -> { /* Do nothing */ }
        }
    }

    // Asks for a postal code in a dialog whose field starts with the given value, cursor at its
    // end; nothing is shown while detached.
    override fun showPostalCodeError(originalPostalCode: String) {
        if (activity != null) {
            val alertBuilder = AlertDialog.Builder(activity!!)
            val postalCode = EditText(activity)
            postalCode.maxWidth = ViewUtils.dpToPx(100, resources)
            // Input is single-line text with capital letters forced on.
            postalCode.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            postalCode.setLines(1)
            postalCode.imeOptions = EditorInfo.IME_ACTION_DONE
            postalCode.setText(originalPostalCode)
            postalCode.setSelection(originalPostalCode.length)
            // Returning false lets the editor action keep its default handling after the keyboard
            // is hidden.
            postalCode.setOnEditorActionListener { v, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    ViewUtils.hideKeyboard(activity, v)
                }
                false
            }
            alertBuilder.setTitle(R.string.PostalCodeEmptyError)
                    .setView(postalCode)
                    .setPositiveButton(R.string.OK, null)
                    .setNegativeButton(R.string.Cancel, null)

            // Show the dialog
            val dialog = alertBuilder.show()
            // The click listener is replaced after show, so the dialog no longer closes on its
            // own; it closes only when the code is valid, and otherwise stays open with an error
            // message.
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setOnClickListener { alertView ->
                ViewUtils.hideKeyboard(activity, alertView)

                val postalCodeStr = postalCode.text.toString()
                // A valid code is stored and the location saved before the dialog closes.
                if (AddressValidator.isPostalCode(postalCodeStr)) {
                    presenter?.setPostalCode(postalCodeStr)
                    saveAndCloseLocation()
                    dialog.dismiss()
                } else {
                    showErrorMessage(R.string.PostPostalCodeInvalidMessage)
                }
            }

            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negativeButton.setOnClickListener { dialog.dismiss() }
        }
    }


    // Jumps without animation to the configured default coordinates at zoom 11; the config values
    // are strings parsed with Double.valueOf, which throws NumberFormatException on text that is
    // not a number.
    override fun resetMapPosition() {
        val latitude = java.lang.Double.valueOf(AppConfig.instanceOf().latitudeValue)
        val longitude = java.lang.Double.valueOf(AppConfig.instanceOf().longitudeValue)

        val zoomLevel = DEFAULT_ZOOM_LEVEL
        val defaultLatitudeLongitude = CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoomLevel.toFloat())
        googleMap?.moveCamera(defaultLatitudeLongitude)
    }

    // Jumps without animation, at FUZZY_ZOOM_LEVEL.
    override fun showPreciseLocation(latLng: LatLng) {
        val toLocation = CameraUpdateFactory.newLatLngZoom(latLng, FUZZY_ZOOM_LEVEL)
        googleMap?.moveCamera(toLocation)
    }

    // Jumps without animation at DEFAULT_ZOOM_LEVEL, the widest of the three zooms.
    override fun showApproximateLocation(latLng: LatLng) {
        val toLocation = CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL)
        googleMap?.moveCamera(toLocation)
    }

    // A null address line leaves the field unchanged.
    override fun setSearchText(addressLine: String?) {
        addressLine?.let {
            Log.d(TAG, "New view value (addressLine): $addressLine")
            addressEditText?.setAddress(addressLine)
        }
    }

    override fun setLocationViewState(locationViewState: LocationViewState) {
        Log.d(TAG, "New view state: ${locationViewState.name}")
        addressEditText?.setLocationViewState(locationViewState)
    }

    // When the camera stops, the presenter is told first, and then the overlay is moved to the
    // final camera target.
    private val cameraIdleListener = OnCameraIdleListener {
        Log.d(TAG, "Map's Camera is Idle")
        presenter?.onCameraMoveEnded()
        updateMarkerAndCircle()
    }

    // The overlay is shown and hidden together with the tooltip; showing it also arms the dismiss
    // listener.
    fun showTooltip(show: Boolean) {
        if (show) {
            Log.d(TAG, "showing tooltip...")
            tooltip?.visibility = View.VISIBLE
            tooltipOverlay?.visibility = View.VISIBLE
            startTooltipDismissListening()
        } else {
            Log.d(TAG, "hiding tooltip...")
            tooltip?.visibility = View.GONE
            tooltipOverlay?.visibility = View.GONE
        }
    }

    // The first touch on the overlay hides the tooltip; returning false leaves the touch
    // unconsumed so it still reaches what lies beneath.
    private fun startTooltipDismissListening() {
        Log.d(TAG, "Listen For Tooltip Dismiss Event...")
        overlayTouchListener = View.OnTouchListener { _, _ ->
            Log.d(TAG, "Hidden overlay onTouch event...")
            stopTooltipDismissListeningInternal()
            false
        }
        tooltipOverlay?.setOnTouchListener(overlayTouchListener)
    }

    // Only the field is nulled; the listener object stays set on the overlay view.
    private fun stopTooltipDismissListeningInternal() {
        Log.d(TAG, "Stop Listening For Tooltip Dismiss Event...")
        showTooltip(false)
        overlayTouchListener = null
    }

    override fun showAddressError(addressErrorString: Int) {
        addressEditText?.setError(getString(addressErrorString))
    }

    override fun showEmptyLocationHint() {
        addressEditText?.clearError()
    }

    // True once getMapAsync has delivered a map.
    override fun isMapReady(): Boolean = googleMap != null

    // Falls back to latitude and longitude 0.0 while there is no map.
    override fun getMapCenter(): LatLng = googleMap?.cameraPosition?.target ?: LatLng(0.0, 0.0)

    // Required by LocationFilterDialog.LocationFilterListener; dismissal needs no action here.
    override fun onDialogDismissed() { /* Do Nothing */ }

}
