/*
 * Runs a screen where the user picks a meeting time, date and location, shows the chosen place on
 * a Google map, and submits the request. The fragment is the passive view for
 * MeetMeHubFragmentPresenter: throttled click streams on the four inputs forward taps to the
 * presenter, which calls back into the show, set and error methods here. Click subscriptions live
 * in the composite disposable from onStart until onStop, when the presenter is also released.
 * Request data is held on the hosting MeetMeHubActivity, reached by safe casts, so with any other
 * host those calls do nothing.
 */
package com.belrevex.messageBox.meetme.hub

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.addPinMarker
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.applyDefaultSettings
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.extensions.toLatLng
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.models.Location
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.concurrent.TimeUnit

class MeetMeHubFragment : Fragment(), DisposableOwner, MeetMeHubView {

    /**
     * Stays null until getMapAsync delivers the map, so setMessage and updateMessage do nothing
     * before that.
     */
    private var map: GoogleMap? = null
    private val layout = MeetmeHubUi()
    private val presenter: MeetMeHubFragmentPresenter = MeetMeHubFragmentPresenter(this)
    override val disposable = CompositeDisposable()

    override fun showTimePicker() {
        // The dialog opens at the current local time, and the chosen hour (0–23) and minute go
        // straight to the presenter.
        val calendar = Calendar.getInstance()
        context?.run {
            TimePickerDialog(
                    this,
                    TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        presenter.onTimeChanged(hour, minute)
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(this)
            ).show()
        }
    }

    override fun showDatePicker() {
        // The month is zero-based, as in Calendar, so March reaches the presenter as 2.
        val calendar = Calendar.getInstance()

        context?.run {
            DatePickerDialog(
                    this,
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, month)
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        presenter.onDateChanged(year, month, dayOfMonth)
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }

    /**
     * Evaluates to Unit when the host activity is not a MeetMeHubActivity.
     */
    override fun showLocationPicker() =
            (activity as? MeetMeHubActivity)?.showLocationPicker() ?: Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.setTitle(getString(R.string.mb_string_meetme_hub__title))
        return layout.createView(this)
    }

    override fun onAttach() {
        // Create the map view without saved state, then wait for the map to be ready
        layout.mapView.onCreate(null)
        // The callback arrives asynchronously, and refresh runs only after map is assigned, so
        // pins and camera moves that refresh triggers can reach the map.
        layout.mapView.getMapAsync {
            map = it
            map?.applyDefaultSettings()

            presenter.refresh()
        }
    }

    override fun setMessage(location: Location) {
        // Each call adds another pin, and earlier pins are not removed here.
        map?.addPinMarker(location.toLatLng())
    }

    override fun updateMessage(location: Location) {
        // Jumps the camera to the location at zoom level 15, without animation.
        map?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(location.toLatLng(),
                        15f
                ))
    }

    override fun onStart() {
        super.onStart()

        // Presenter state is subscribed before the click streams so its callbacks are in place
        // when taps start arriving.
        presenter.subscribeState()

        // throttleFirst keeps only the first click in each one-second window, so a quick double
        // tap opens a single picker.
        layout.spokeTime
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeWithErrorLog {
                    presenter.onTimeClick()
                }.addTo(disposable)

        layout.spokeDate
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeWithErrorLog {
                    presenter.onDateClick()
                }.addTo(disposable)

        layout.spokeLocation
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeWithErrorLog {
                    presenter.onLocationClick()
                }.addTo(disposable)

        layout.sendMeetmeButton
                .clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeWithErrorLog {
                    presenter.onSubmit()
                }.addTo(disposable)

    }

    override fun onStop() {
        // clear() disposes the current subscriptions but keeps the composite usable, so the next
        // onStart can add new ones.
        presenter.release()
        disposable.clear()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        layout.mapView.onResume()
    }

    override fun onPause() {
        layout.mapView.onPause()
        super.onPause()
    }


    override fun onDestroy() {
        // Final disposal at destruction, after the per-start subscriptions were already cleared in
        // onStop.
        DisposableOwner.DisposableHelper.dispose(this)
        super.onDestroy()
    }


    override fun close() = (activity as? MeetMeHubActivity)?.sendMessageAndFinish() ?: Unit
    override fun setMeetingTime(timeInMillis: Long) {
        (activity as? MeetMeHubActivity)?.run {
            // If the activity has no meetMeRequest, the time is dropped silently.
            meetMeRequest?.timestamp = timeInMillis
        }
    }

    override fun showLocationError(messageRes: Int?) {
        // An empty string is passed when there is no error; an absent context also leads to an
        // empty string.
        if (messageRes == null) {
            layout.spokeLocation.setError("")
        } else
            layout.spokeLocation.setError(context?.getString(messageRes).orEmpty())
    }

    override fun showDateError(messageRes: Int?) {
        if (messageRes == null) {
            layout.spokeDate.setError("")
        } else
            layout.spokeDate.setError(context?.getString(messageRes).orEmpty())
    }

    override fun showTimeError(messageRes: Int?) {
        if (messageRes == null) {
            layout.spokeTime.setError("")
        } else
            layout.spokeTime.setError(context?.getString(messageRes).orEmpty())
    }

    override fun showLocation(address: String) {
        layout.spokeLocation.setText(address)
    }

    override fun showDate(day: String) {
        layout.spokeDate.setText(day)
    }

    override fun showTime(time: String) {
        layout.spokeTime.setText(time)
    }

    /**
     * Falls back to an empty string if the host, the request or its address is missing.
     */
    override fun getAddress(): String = (activity as? MeetMeHubActivity)?.meetMeRequest?.address.orEmpty()

    override fun onDestroyView() {
        // The map view is destroyed along with the fragment's view, matching the onCreate call in
        // onAttach.
        layout.mapView.onDestroy()
        super.onDestroyView()
    }

    companion object {
        /**
         * Plain factory that takes no arguments and builds no bundle.
         */
        fun create() = MeetMeHubFragment()
    }
}
