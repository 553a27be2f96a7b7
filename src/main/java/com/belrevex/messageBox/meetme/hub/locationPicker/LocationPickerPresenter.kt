/*
 * Drives a map-based location picker as a one-way state loop. View callbacks push events into
 * presenterActionsSubject, and scan folds each event into a new UiModel on a background thread.
 * Inside scan, routeAction forwards events that carry input to locationInputSubject. Its
 * switchMapSingle runs repository lookups and feeds each result back as LocationReceived or
 * FinalLocationReceived. Each model then goes to the main thread through handleUiModel and
 * updateUi, which render it into the view. setInitialAddress must run before start(), because
 * start() reads initialUiModel, which reads the lateinit initialSearchQuery.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.analytics.AnalyticsHelper
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.checkReceiver
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.meetme.config.InitialCameraOptions
import com.belrevex.messageBox.models.Location
import com.belrevex.messageBox.repositories.LocationRepository
import com.belrevex.messageBox.repositories.LocationRepository.LocationResult
import com.belrevex.messageBox.utils.MessageLogger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

//
//    State = UiModel
//
//    Action = LocationPickerEvent
//
//    Input state is one of: Empty, Content, Validated or Error
//
//    Actions:
//       LocationPickerEvent.Idle - address cleared by user.
//       LocationPickerEvent.AddressChanged - address changed by user.
//       LocationPickerEvent.LocationChanged - user panned/zoomed out/in
//       LocationPickerEvent.LocationReceived - network respond
//
//    Action channel
//       All incoming actions are put into a single queue.
//
@Suppress("FunctionName", "LocalVariableName")
internal class LocationPickerPresenter(
    private val view: LocationPickerView,
    private val locationRepository: LocationRepository = LocationRepository.instance,
    private val initialCameraOptions: InitialCameraOptions = MessageBox.instance.provider.config.meetMeConfig.getCameraOptions(),
    private val analyticsHelper: AnalyticsHelper = AnalyticsHelper.instance,
    private val logger: MessageLogger = MessageLogger(LocationPickerPresenter::class.java.name)
) : DisposableOwner {

    /**
     * Holds both subscriptions made in start(); onCancel passes this owner to
     * DisposableHelper.clear.
     */
    override val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Read by computeMapState, computeZoomLevel and computeInitialAddress; reading it before
     * setInitialAddress throws UninitializedPropertyAccessException.
     */
    private lateinit var initialSearchQuery: String

    /**
     * Computed once, when start() passes it to scan. An empty query gives INITIAL_WITHOUT_PIN with
     * the configured zoom, and a non-empty one gives INITIAL_WITH_PIN at 18f.
     */
    private val initialUiModel: UiModel by lazy {
        UiModel(computeZoomLevel(), MapUpdate.Reset, computeMapState())
    }

    /**
     * The single queue for all events; as a BehaviorSubject it replays only the latest event sent
     * before start() subscribes.
     */
    private val presenterActionsSubject = BehaviorSubject.create<LocationPickerEvent>()

    /**
     * Carries lookup requests from routeAction; as a PublishSubject it does not replay requests
     * sent before its subscription.
     */
    private val locationInputSubject = PublishSubject.create<SelectedLocation>()

    fun start() {

        // scan first emits initialUiModel, then one reduced model per event, computed off the main
        // thread.
        val uiObservable = presenterActionsSubject
            .subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.newThread())
            .scan(initialUiModel, { prev: UiModel, action: LocationPickerEvent ->
                val reduceState = reduce(prev, action)
                // Runs after reduce, so the state change for an event is computed before its
                // lookup is requested.
                routeAction(action)
                // Logs each reduced model before it moves to the main thread.
                logDebug("New UI model: $reduceState")
                reduceState
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { handleUiModel(it) }

        // Each model reaches updateUi only after handleUiModel has run on it through doOnNext.
        uiObservable
            .subscribeWithErrorLog({ state -> updateUi(state) })
            .addTo(disposable)

        // switchMap -> when a new location input comes, the previous lookup is cancelled
        locationInputSubject.switchMapSingle {location ->
            fetchLocationInput(location)
                .map { locationWithAddress -> locationWithAddress to location}
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (locationWithAddress, input)  ->
            logDebug("locationWithAddress received")
            // Each result is paired with the input that produced it, so a FinalAddress input from
            // onSetLocationClick routes to reduceFinalLocation and every other input routes to
            // reduceLocationReceived. Lookup errors reach the empty error handler.
            if (input is SelectedLocation.FinalAddress) {
                presenterActionsSubject.onNext(LocationPickerEvent.FinalLocationReceived(locationWithAddress))
            } else {
                presenterActionsSubject.onNext(LocationPickerEvent.LocationReceived(locationWithAddress))
            }
        }, {})
            .addTo(disposable)

        // Called only after both subscriptions exist.
        view.onAttach()
    }

    /**
     * Last Validated instance handled; copy() calls that change other fields keep the same
     * inputModel reference, so the identity check below skips it.
     */
    private var handledValidatedInput: InputState? = null

    /**
     * Runs on the main thread before updateUi. The event is tracked once per Validated input,
     * although later copies keep inputModel.
     */
    private fun handleUiModel(uiModel: UiModel) {
        when (val inputModel = uiModel.inputModel) {
            is InputState.Validated -> {
                // Reference equality, not ==, so a new Validated with the same address is still
                // handled.
                if (inputModel === handledValidatedInput) return
                handledValidatedInput = inputModel
                showPickedAddress(inputModel.address)
                logRequestSuccess()
            }
            else -> {}
        }
    }

    private fun logRequestSuccess() {
        analyticsHelper.trackEvent("MeetMeRequestLocationSuccess")
    }

    private fun showPickedAddress(address: String) {
        view.showAddressText(address)
    }

    /**
     * Disposing the switchMap subscription also cancels any lookup still in flight.
     */
    fun onCancel() {
        DisposableOwner.DisposableHelper.clear(this)
    }

    // Network

    private fun fetchLocationInput(loc: SelectedLocation): Single<LocationResult> {
        // Address and FinalAddress use the same search-query lookup; they differ only in the event
        // their result becomes.
        return when (loc) {
            is SelectedLocation.Address -> locationRepository.getLocationAndFullAddressBySearchQuery(loc.address)
            is SelectedLocation.Coordinates -> locationRepository.getLocationAndFullAddressByCoordinates(loc.location)
            is SelectedLocation.FinalAddress -> locationRepository.getLocationAndFullAddressBySearchQuery(loc.address)
        }
    }

    // Reducer
    private fun routeAction(action: LocationPickerEvent) {
        // Only four user-driven events start lookups. Result events and Idle fall to
        // checkReceiver, so a result never starts another lookup.
        when (action) {
            is LocationPickerEvent.AddressChanged -> {
                locationInputSubject.onNext(SelectedLocation.Address(action.address))
            }
            is LocationPickerEvent.LocationChanged -> {
                locationInputSubject.onNext(SelectedLocation.Coordinates(action.location))
            }
            is LocationPickerEvent.InitialAddressChanged -> {
                locationInputSubject.onNext(SelectedLocation.Address(action.address))
            }
            is LocationPickerEvent.OnLocationSetWithInput -> {
                locationInputSubject.onNext(SelectedLocation.FinalAddress(action.latestInput))
            }
            else -> checkReceiver()
        }
    }

    /**
     * Returns a modified copy for every event type. For example, AddressChanged sets zoom to 18f,
     * clears the map update to Idle and sets mapState OTHER, so its later result takes the else
     * branch of reduceCoordinatesLookup.
     */
    private fun reduce(uiModel: UiModel, action: LocationPickerEvent): UiModel {
        return when (action) {
            is LocationPickerEvent.AddressChanged -> {
                logDebug("Action: AddressChanged to ${action.address}")
                uiModel.copy(zoomLevel = 18f, locationModel = MapUpdate.Idle,
                    mapState = MapState.OTHER
                )
            }
            is LocationPickerEvent.LocationChanged -> {
                logDebug("Action: LocationChanged to ${action.location}")
                uiModel.copy(
                    locationModel = MapUpdate.Idle, mapState = MapState.OTHER
                )
            }
            is LocationPickerEvent.LocationReceived -> {
                logDebug("Action: LocationReceived.")
                reduceLocationReceived(uiModel, action)
            }
            is LocationPickerEvent.Idle -> {
                logDebug("Action: AddressCleared")
                // Reset leads updateUi to showEmptyState, and Empty input clears any pending
                // Validated state.
                uiModel.copy(locationModel = MapUpdate.Reset, mapState = MapState.OTHER,
                    inputModel = InputState.Empty
                )
            }
            is LocationPickerEvent.InitialAddressChanged -> {
                logDebug("Action: InitialAddressChanged to ${action.address}")
                // Leaves mapState as computed at start, so the first result still reaches an
                // INITIAL_* branch.
                uiModel.copy(locationModel = MapUpdate.Idle, inputModel  = InputState.Empty)
            }
            is LocationPickerEvent.OnLocationSetWithInput -> {
                logDebug("Action: OnLocationSetWithInput")
                // Shows the submitted text as input; the FinalAddress lookup started by
                // routeAction then yields FinalLocationReceived.
                uiModel.copy(locationModel = MapUpdate.Idle, mapState = MapState.OTHER, inputModel = InputState.Content(action.latestInput))
            }
            is LocationPickerEvent.FinalLocationReceived -> {
                logDebug("Action: FinalLocationReceived")
                reduceFinalLocation(uiModel, action)
            }
        }
    }

    private fun reduceLocationReceived(
        uiModel: UiModel,
        action: LocationPickerEvent.LocationReceived
    ): UiModel {
        // A failed lookup during typing or panning is reported as INVALID_INPUT.
        return when (val locationWithAddress = action.locationWithAddress) {
            is LocationResult.Address -> {
                reduceAddress(uiModel, locationWithAddress)
            }
            is LocationResult.Coordinates -> {
                reduceCoordinatesLookup(uiModel, locationWithAddress)
            }
            is LocationResult.Error -> {
                uiModel.copy(
                    locationModel = MapUpdate.Other, inputModel = InputState.Error(InputError.INVALID_INPUT)
                )
            }
        }
    }

    private fun reduceFinalLocation(
        uiModel: UiModel,
        action: LocationPickerEvent.FinalLocationReceived
    ): UiModel {
        // Only a Coordinates result validates the input; an Address result leaves the model
        // unchanged, and an error is reported as MISSING_REQUIRED_FIELD.
        return when (val locationWithAddress = action.locationWithAddress) {
            is LocationResult.Address -> {
                uiModel
            }
            is LocationResult.Coordinates -> {
                reduceCoordinatesResult(uiModel, locationWithAddress)
            }
            is LocationResult.Error -> {
                uiModel.copy(
                    locationModel = MapUpdate.Other, inputModel = InputState.Error(InputError.MISSING_REQUIRED_FIELD)
                )
            }
        }
    }

    private fun reduceAddress(
        uiModel: UiModel,
        locationWithAddress: LocationResult.Address
    ): UiModel {
        logDebug("LocationReceived (reduceAddress) -> ${locationWithAddress.address}")
        // ADDRESS_FROM_COORDINATES makes renderLocatedState write only the address text, without
        // moving the camera.
        return uiModel.copy(
            locationModel = MapUpdate.Content(locationWithAddress.address, locationWithAddress.location), mapState = MapState.ADDRESS_FROM_COORDINATES, inputModel = InputState.Content(locationWithAddress.address))
    }

    private fun reduceCoordinatesResult(uiModel: UiModel, locationWithAddress: LocationResult.Coordinates): UiModel {
        // Validated input makes handleUiModel show the address and track success once; mapState
        // OTHER keeps renderLocatedState from moving the map.
        return uiModel.copy(locationModel = MapUpdate.Content(
            locationWithAddress.address, locationWithAddress.location), mapState = MapState.OTHER, inputModel = InputState.Validated(
            locationWithAddress.address)
        )
    }

    private fun reduceCoordinatesLookup(
        uiModel: UiModel,
        locationWithAddress: LocationResult.Coordinates
    ): UiModel {
        logDebug("LocationReceived (reduceCoordinates) -> ${locationWithAddress.location}")
        // Example: with a non-empty initial query, mapState stays INITIAL_WITH_PIN after
        // InitialAddressChanged, so the result fills both map and input. Without a pin only the
        // map updates. After any event that sets OTHER, the camera moves and the input is filled.
        return when (uiModel.mapState) {
            MapState.INITIAL_WITH_PIN -> {
                uiModel.copy(locationModel = MapUpdate.Content(locationWithAddress.address, locationWithAddress.location),
                    inputModel = InputState.Content(locationWithAddress.address)
                )
            }
            MapState.INITIAL_WITHOUT_PIN -> {
                uiModel.copy(locationModel = MapUpdate.Content(
                    locationWithAddress.address, locationWithAddress.location)
                )
            }
            else -> {
                uiModel.copy(locationModel = MapUpdate.Content(
                    locationWithAddress.address, locationWithAddress.location), mapState = MapState.COORDINATES_FROM_ADDRESS,
                    inputModel = InputState.Content(locationWithAddress.address)
                )
            }
        }
    }

    // UI MODEL
    private fun updateUi(uiModel: UiModel) {
        logDebug("updateUI")
        // Validated only reaches persistAddress, which logs the address.
        when(val locationModel = uiModel.locationModel) {
            is MapUpdate.Idle -> showInitialState()
            is MapUpdate.Content -> {
                renderLocatedState(uiModel, locationModel)
                renderInputModel(uiModel.inputModel)
            }
            MapUpdate.Reset -> showEmptyState()
            is MapUpdate.Validated -> persistAddress(locationModel.address)
            MapUpdate.Other -> {
                showNoPinState()
                renderInputModel(uiModel.inputModel)
            }
        }
    }

    /**
     * Only Content writes to the input field; Empty and Validated only log.
     */
    private fun renderInputModel(inputModel: InputState) {
        when (inputModel) {
            InputState.Empty -> {
                logDebug("setInputUiWithContent. InputModel.Empty")
            }
            is InputState.Error -> {
                renderInputError(inputModel)
            }
            is InputState.Content -> {
                view.setInputText(inputModel.inputText)
                logDebug("setInputUiWithContent. InputModel.Content")
            }
            is InputState.Validated -> {
                logDebug("setInputUiWithContent. InputModel.Validated")
            }
        }
    }

    private fun renderInputError(inputModel: InputState.Error) {
        // Every error other than INVALID_INPUT shows the missing-location message.
        when (inputModel.inputError) {
            InputError.INVALID_INPUT -> {
                view.setErrorMessage(R.string.mb_string_meetme_hub_error_invalid_location)
                logDebug("setInputUiWithContent. InputModel.Error.INVALID_INPUT")
            }
            else -> {
                view.setErrorMessage(R.string.mb_string_meetme_hub_error_missing_location)
                logDebug("setInputUiWithContent. InputModel.Error.MISSING_REQUIRED_FIELD")
            }
        }
    }

    private fun persistAddress(address: String) {
        logDebug("Persisting address and finishing this fragment. Picked address: $address")
    }

    /**
     * Differs from showNoPinState only by also clearing the error and the input text.
     */
    private fun showEmptyState() {
        view.setErrorMessage(null)
        view.setInputText("")
        view.onDetach()
        view.setInputEnabled(false)
        view.setSearchVisible(true)
        view.setZoom(0)
    }

    private fun showNoPinState() {
        view.onDetach()
        view.setInputEnabled(false)
        view.setSearchVisible(true)
        view.setZoom(0)
    }

    /**
     * Shown for Idle: the input stays enabled and search is hidden while the user types or pans.
     */
    private fun showInitialState() {
        view.showMap()
        view.setErrorMessage(null)
        view.setInputEnabled(true)
        view.setSearchVisible(false)
    }

    private fun renderLocatedState(
        uiModel: UiModel,
        locationModel: MapUpdate.Content
    ) {
        view.setErrorMessage(null)
        view.setInputEnabled(false)
        view.setSearchVisible(true)
        // Example: with INITIAL_WITHOUT_PIN the camera moves to the location and then setZoom(0)
        // is called, and no address text is written.
        when (uiModel.mapState) {
            MapState.INITIAL_WITH_PIN -> {
                view.showLocation(uiModel.zoomLevel, locationModel.location)
                view.showAddressText(locationModel.address)
            }
            MapState.INITIAL_WITHOUT_PIN -> {
                view.showLocation(uiModel.zoomLevel, locationModel.location)
                view.setZoom(0)
            }
            MapState.ADDRESS_FROM_COORDINATES -> {
                view.showAddressText(locationModel.address)
            }
            MapState.COORDINATES_FROM_ADDRESS -> {
                view.showLocation(uiModel.zoomLevel, locationModel.location)
                view.showAddressText(locationModel.address)
            }
            else -> {}
        }
    }

    // Clients

    fun onSetLocationClick(input: String) {
        logDebug("View: onSetLocationClick: $input")
        // The submitted text becomes a FinalAddress lookup whose result decides between Validated
        // and MISSING_REQUIRED_FIELD.
        presenterActionsSubject.onNext(LocationPickerEvent.OnLocationSetWithInput(input))
    }

    fun onCameraStopped(location: Location) {
        logDebug("View: onCameraStoppedAtLocation $location")
        presenterActionsSubject.onNext(
            LocationPickerEvent.LocationChanged(location)
        )
    }

    /**
     * Starts the first lookup, so it needs start() to have subscribed for the result to be
     * reduced.
     */
    fun onMapLoaded() {
        logDebug("View: onMapLoaded")
        presenterActionsSubject.onNext(
            LocationPickerEvent.InitialAddressChanged(computeInitialAddress())
        )
    }

    fun onAddressEntered(text: String) {
        logDebug("View: onAddressEntered $text")
        presenterActionsSubject.onNext(LocationPickerEvent.AddressChanged(text))
    }

    fun onAddressCleared() {
        logDebug("View: onAddressCleared")
        // Idle produces Reset and Empty input and starts no lookup.
        presenterActionsSubject.onNext(LocationPickerEvent.Idle)
    }

    // Data Helpers

    private fun computeMapState() =
        if (initialSearchQuery.isEmpty()) {
            MapState.INITIAL_WITHOUT_PIN
        } else {
            MapState.INITIAL_WITH_PIN
        }

    /**
     * Example: an empty query uses the configured initialZoomLevel, while any non-empty query uses
     * 18f.
     */
    private fun computeZoomLevel() =
        if (initialSearchQuery.isEmpty()) {
            initialCameraOptions.initialZoomLevel
        } else {
            18f
        }

    /**
     * Falls back to the configured search query when no initial address was set.
     */
    private fun computeInitialAddress() =
        if (initialSearchQuery.isEmpty()) {
            initialCameraOptions.initialSearchQuery
        } else {
            initialSearchQuery
        }

    /**
     * Must run before start(); start() reads the value once to build initialUiModel.
     */
    fun setInitialAddress(initialAddress: String) {
        initialSearchQuery = initialAddress
    }

    private fun logDebug(message: String) {
        logger.log(message)
    }
}
