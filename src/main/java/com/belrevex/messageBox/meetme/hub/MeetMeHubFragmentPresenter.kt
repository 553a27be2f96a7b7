/*
 * Drives the meet-me hub screen. Every date, time or address change copies the current
 * MeetMeHubViewState and pushes it into a BehaviorSubject, and one main-thread subscription
 * renders all fields from it. A non-empty address also starts a repository lookup, and its result
 * is handed to the view as a message. Submitting checks date, time and address in that order and
 * marks the first missing one as an error; otherwise it converts date and time to epoch millis,
 * passes them to the view and closes it. subscribeState must run before changes appear, and
 * release disposes the subscription and any pending lookups.
 */
package com.belrevex.messageBox.meetme.hub

import com.belrevex.messageBox.R
import com.belrevex.messageBox.analytics.AnalyticsHelper
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.checkReceiver
import com.belrevex.messageBox.extensions.observeOnMain
import com.belrevex.messageBox.extensions.subscribeOnMainSingle
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.meetme.MeetMeTimeFormatter
import com.belrevex.messageBox.models.Location
import com.belrevex.messageBox.repositories.LocationRepository
import com.belrevex.messageBox.utils.MessageLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

internal class MeetMeHubFragmentPresenter(
        private val view: MeetMeHubView,
        private val locationRepository: LocationRepository = LocationRepository.instance,
        private val formatter: MeetMeTimeFormatter = MeetMeTimeFormatter(),
        private val analyticsHelper: AnalyticsHelper = AnalyticsHelper.instance,
        private val logger: MessageLogger = MessageLogger(MeetMeHubFragmentPresenter::class.java.name)
) : DisposableOwner {

    /**
     * Collects the state subscription and every location lookup so that release disposes them
     * together.
     */
    override val disposable = CompositeDisposable()

    /**
     * Holds the latest screen state. It is created with a default, so value is non-null, which the
     * !! reads below rely on. Each change emits a full copied state, not a partial update.
     */
    private val stateSubject = BehaviorSubject.createDefault(MeetMeHubViewState.initial)

    fun subscribeState() {

        // The view is told it is attached before the subscription starts. The BehaviorSubject then
        // replays the current state, so the first render needs no user change.
        view.onAttach()

        stateSubject
                .observeOnMain()
                .subscribeWithErrorLog(::renderState)
                .addTo(disposable)
    }

    fun release() {
        DisposableOwner.DisposableHelper.clear(this)
    }

    /**
     * All three fields are redrawn on every emission, even when only one part of the state
     * changed.
     */
    private fun renderState(state: MeetMeHubViewState) {
        logDebug("updateUI. ${state.addressState}")

        renderTime(state.timeState)
        renderDate(state.dateState)
        renderAddress(state.addressState)
    }

    /**
     * Error only sets the error text and leaves any time already shown. Content and Idle both
     * clear the error by passing null.
     */
    private fun renderTime(timeState: TimeState2) {
        when (timeState) {
            is TimeState2.Content -> {
                view.showTime(formatter.formatTime(timeState.hour, timeState.min))
                view.showTimeError(null)
            }
            is TimeState2.Error -> view.showTimeError(R.string.mb_string_meetme_hub_error_missing_time)
            is TimeState2.Idle -> {
                view.showTime("")
                view.showTimeError(null)
            }
        }
    }

    /**
     * Same pattern as renderTime: an error keeps the shown date, while Content and Unset clear the
     * error.
     */
    private fun renderDate(dateState: DateState) {
        when (dateState) {
            is DateState.Content -> {
                view.showDate(formatter.formatDate(dateState.year, dateState.month, dateState.day))
                view.showDateError(null)
            }
            is DateState.Error -> view.showDateError(R.string.mb_string_meetme_hub_error_missing_date)
            is DateState.Unset -> {
                view.showDate("")
                view.showDateError(null)
            }
        }
    }

    /**
     * Same pattern again: an error keeps the shown address, while Content and Idle clear the
     * error.
     */
    private fun renderAddress(addressState: LocationState) {
        when (addressState) {
            is LocationState.Content -> {
                view.showLocation(addressState.address)
                view.showLocationError(null)
            }
            is LocationState.Error -> view.showLocationError(R.string.mb_string_meetme_hub_error_missing_location)
            is LocationState.Idle -> {
                view.showLocation("")
                view.showLocationError(null)
            }
        }
    }

    /**
     * Empty text resets the address to Idle, so a later submit flags it as missing. Any other text
     * is stored as Content at once, whatever the lookup later returns.
     */
    private fun onAddressChanged(address: String) {
        logDebug("onAddressChanged: $address")

        if (address.isEmpty()) {
            val newState = stateSubject.value!!.copy(addressState = LocationState.Idle)
            stateSubject.onNext(newState)
        } else {
            val newState = stateSubject.value!!.copy(addressState = LocationState.Content(address))
            stateSubject.onNext(newState)
            fetchLocation(address)
        }
    }

    private fun fetchLocation(address: String) {
        // lookup failures are ignored
        locationRepository
                .getLocationByAddress(address)
                .subscribeOnMainSingle()
                .subscribe({ onAddressReceived(it) }, {})
                .addTo(disposable)
    }

    /**
     * Replaces an unset date or a date error with Content, so the next render shows the formatted
     * date and clears the error.
     */
    fun onDateChanged(year: Int, month: Int, day: Int) {
        logDebug("onDateChanged: $day of  month $month")
        trackEvent("MeetMeRequestDateSuccess")

        val state = stateSubject.value!!.copy(dateState = DateState.Content(year = year, month = month, day = day))
        stateSubject.onNext(state)
    }

    /**
     * Replaces an idle time or a time error with Content, so the next render shows the formatted
     * time and clears the error.
     */
    fun onTimeChanged(hour: Int, minute: Int) {
        logDebug("onTimeChanged: $hour: $minute")
        trackEvent("MeetMeRequestTimeSuccess")
        val state = stateSubject.value!!.copy(timeState = TimeState2.Content(hour, minute))
        stateSubject.onNext(state)
    }

    /**
     * Re-reads the address from the view and sends it down the same path as an edit, so each call
     * repeats the lookup for a non-empty address.
     */
    fun refresh() {
        val address = currentAddress()
        onAddressChanged(address)
    }

    private fun currentAddress(): String = view.getAddress()

    /**
     * Reached only for successful lookups. The same Location goes to both view methods.
     */
    private fun onAddressReceived(address: Location) {
        logDebug("onAddressReceived: $address")
        view.updateMessage(address)
        view.setMessage(address)
    }

    fun onTimeClick() {
        view.showTimePicker()
    }

    private fun submitRequest(state: MeetMeHubViewState) {
        // Returns early when a field is missing. validateState has already emitted any new error
        // state.
        if (!validateState(state)) {
            return
        }

        val request = buildRequest(state)

        when (request) {
            is TimeState.Content -> onRequestSent(request.timeInMillis)
            // Reached only if validateState accepted a state without a date and a time, which its
            // checks rule out.
            TimeState.Unset -> throw Exception("Unknown error while input validation, input must be valid")
        }
    }

    /**
     * Checks date, then time, then address, and stops at the first failure, so one submit marks at
     * most one field. Example: with date and time both unset, the date becomes Error and false is
     * returned; the time is flagged only on a later submit, after a date is set. A field already
     * in Error returns false without emitting again.
     */
    private fun validateState(state: MeetMeHubViewState): Boolean {
        when (state.dateState) {
            is DateState.Unset -> {
                stateSubject.onNext(state.copy(dateState = DateState.Error()))
                return false
            }
            is DateState.Content -> state.checkReceiver()
            is DateState.Error -> return false
        }
        when (state.timeState) {
            is TimeState2.Idle -> {
                stateSubject.onNext(state.copy(timeState = TimeState2.Error()))
                return false
            }
            is TimeState2.Content -> state.checkReceiver()
            is TimeState2.Error -> return false
        }
        when (state.addressState) {
            is LocationState.Idle -> {
                stateSubject.onNext(state.copy(addressState = LocationState.Error()))
                return false
            }
            is LocationState.Content -> state.checkReceiver()
            is LocationState.Error -> return false
        }

        return true
    }

    /**
     * Example: a Content date and a Content time send their five values to
     * formatter.toEpochMillis, and the result is wrapped in TimeState.Content. If either value is
     * missing, the result is TimeState.Unset.
     */
    private fun buildRequest(state: MeetMeHubViewState): TimeState {
        val date = state.dateState as? DateState.Content
        val time = state.timeState as? TimeState2.Content

        if (date == null || time == null) return TimeState.Unset

        val timeFrom = formatter.toEpochMillis(date.year, date.month, date.day, time.hour, time.min)
        return TimeState.Content(timeFrom)
    }

    /**
     * Submits the state as it stands at the moment of the click. A null value skips submission.
     */
    fun onSubmit() {
        stateSubject.value?.let { submitRequest(it) }
    }

    fun onLocationClick() {
        view.showLocationPicker()
    }

    fun onDateClick() {
        view.showDatePicker()
    }

    private fun trackEvent(event: String) {
        analyticsHelper.trackEvent(event)
    }

    private fun logDebug(msg: String) {
        logger.log(msg)
    }

    /**
     * timeInMillis is the epoch-millis meeting time from buildRequest.
     */
    private fun onRequestSent(timeInMillis: Long) {
        // The event is tracked first, then the view receives the time, and only then is it closed.
        trackEvent("MeetMeRequestSent")
        view.setMeetingTime(timeInMillis)
        view.close()
    }

}
