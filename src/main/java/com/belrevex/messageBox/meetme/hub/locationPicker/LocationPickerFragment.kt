/*
 * Hosts a map view and a text input for picking a meeting location, and acts as the
 * LocationPickerView that a LocationPickerPresenter drives. Keyboard "done" actions, the
 * set-location and clear buttons, and camera-idle events are sent to the presenter. The presenter
 * answers through view callbacks that move the camera, drop a pin, or set the input and error
 * texts. The fragment's lifecycle calls are passed on to the MapView. The chosen address is
 * written onto the hosting activity's meetMeRequest, and then the fragment goes back.
 */
package com.belrevex.messageBox.meetme.hub.locationPicker

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.extensions.addPinMarker
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.extensions.toLatLng
import com.belrevex.messageBox.extensions.toLocation
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.meetme.hub.MeetMeHubActivity
import com.belrevex.messageBox.models.Location
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.editorActions
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

internal class LocationPickerFragment : Fragment(), DisposableOwner, LocationPickerView {

    companion object {
        fun newInstance(): LocationPickerFragment {
            return LocationPickerFragment()
        }
    }

    /**
     * When false, the next camera-idle event is not reported to the presenter. It starts false, so
     * the idle event after the first map load is skipped, and showLocation clears it again.
     */
    private var cameraReady = false
    private var map: GoogleMap? = null
    private val layout = LocationPickerUi()
    /**
     * Created on first use in onCreate, and it holds this fragment as its view.
     */
    private val presenter: LocationPickerPresenter by lazy { LocationPickerPresenter(this) }

    /**
     * Holds the click and editor subscriptions made in onStart. They are cleared in onStop, so
     * each onStart adds a fresh set instead of stacking a second set.
     */
    override val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeds the presenter with the address already stored on the host activity, or "" when
        // there is none.
        presenter.setInitialAddress(getInitialAddress())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        activity?.setTitle(getString(R.string.mb_string_meetme_hub_spoke_location))
        return layout.createView(
            this
        )
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
        layout.mapView.onStart()
        // Only IME_ACTION_DONE counts as submitting the typed address. throttleFirst passes the
        // first event and drops any others within the next second, so a double submit fires once.
        layout.locationInput.editorActions()
            .filter { it == EditorInfo.IME_ACTION_DONE }
            .throttleFirst(1L, TimeUnit.SECONDS)
            .subscribeWithErrorLog {
                presenter.onAddressEntered(layout.locationInput.text.toString())
            }.addTo(disposable)
        layout.setLocationButton.clicks()
            .throttleFirst(1L, TimeUnit.SECONDS)
            .subscribeWithErrorLog {
                presenter.onSetLocationClick(layout.locationInput.text.toString())
            }
            .addTo(disposable)
        layout.clearInputButton.clicks()
            .throttleFirst(1L, TimeUnit.SECONDS)
            .subscribeWithErrorLog {
                presenter.onAddressCleared()
            }
            .addTo(disposable)
    }

    override fun onAttach() {
        // Creates the MapView with no saved state, so the camera position is not restored from a
        // previous instance.
        layout.mapView.onCreate(null)
        layout.mapView.getMapAsync { googleMap ->
            map = googleMap
            presenter.onMapLoaded()
            map?.let {
                val options = GoogleMapOptions()
                options.liteMode(false)
                it.setMapType(options.mapType)
            }
            map?.uiSettings?.setRotateGesturesEnabled(false)
            map?.uiSettings?.setZoomControlsEnabled(true)
            // Runs after the map is assigned, so enableMyLocation has a map to act on.
            checkPermission()
            map?.setOnCameraIdleListener {
                val target = map?.cameraPosition?.target
                val location = target?.toLocation()
                // Example: showLocation sets cameraReady to false and then moves the camera. The
                // resulting idle event is skipped and sets the flag to true. A later idle event
                // after the user drags the map is reported.
                if (cameraReady && location != null) {
                    presenter.onCameraStopped(location)
                }
                cameraReady = true
            }
        }
    }

    override fun setZoom(zoom: Int?) {
        layout.locationInput.hint =
            "Enter location or move the map"
    }

    override fun setSearchVisible(visible: Boolean) {
        layout.clearInputButton.setVisible(visible)
    }

    override fun setInputEnabled(visible: Boolean) {
        layout.progressBar.setVisible(visible)
    }

    override fun showLocation(zoom: Float, location: Location) {
        // Marks the camera move below as programmatic, so its idle event is not fed back to the
        // presenter as if the user had moved the map.
        cameraReady = false
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(location.toLatLng(), zoom))
    }

    override fun showMap() {
        // Hides the soft keyboard through the input's window token. The safe cast gives null when
        // there is no context, and then nothing happens.
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager?
        imm?.hideSoftInputFromWindow(layout.locationInput.windowToken, 0);
    }

    override fun onDetach() {
        super.onDetach()
        map?.clear()
    }

    override fun setMessage(location: Location) {
        // Removes the earlier markers, so only one pin is shown at a time.
        map?.clear()
        map?.addPinMarker(location.toLatLng())
    }

    override fun setErrorMessage(message: Int?) {
        // Null empties the error text. Any other value is used as a string resource id.
        if (message == null) {
            layout.errorText.text = null
        } else {
            layout.errorText.setText(message)
        }
    }

    /**
     * Stores the address on the host's meetMeRequest, if the host is a MeetMeHubActivity with a
     * request, and then goes back as if the user had pressed Back.
     */
    override fun showAddressText(address: String) {
        (activity as? MeetMeHubActivity)?.meetMeRequest?.address = address
        activity?.onBackPressed()
    }

    override fun setInputText(address: String) {
        layout.locationInput.setText(address)
    }

    override fun onResume() {
        super.onResume()
        layout.mapView.onResume()
    }

    override fun onPause() {
        layout.mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        layout.mapView.onStop()
        // The presenter is cancelled before the subscriptions are cleared, and clear leaves the
        // container usable for the next onStart.
        presenter.onCancel()
        disposable.clear()
        super.onStop()
    }

    override fun onDestroy() {
        layout.mapView.onDestroy()
        // The final release of the disposable happens here, after the MapView is destroyed.
        DisposableOwner.DisposableHelper.dispose(this)
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        layout.mapView.onLowMemory()
    }

    /**
     * Checks if permission is given to use the device's location.
     */
    private fun checkPermission() {
        context?.let {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                requestLocationPermission()
            } else {
                enableMyLocation()
            }
        }
    }

    /**
     * Enables the my-location ui.
     */
    @SuppressLint("MissingPermission")
    fun enableMyLocation() {
        // It is reached from checkPermission and from onRequestPermissionsResult, and both reach
        // it only after fine-location permission has been granted. isMyLocationEnabled needs that
        // permission.
        map?.uiSettings?.setMyLocationButtonEnabled(true)
        map?.isMyLocationEnabled = true
    }

    /**
     * Requests location permission from the user.
     */
    private fun requestLocationPermission() {
        // 458 is the request code checked in onRequestPermissionsResult
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            458
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            458 -> {
                // Only the first result is checked, which matches the single permission requested.
                // If the user denies it, or the result is empty, the my-location layer stays off.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableMyLocation()
                }
            }
        }
    }

    private fun getInitialAddress(): String {
        // Falls back to "" when the host is not a MeetMeHubActivity, or when it has no request or
        // address.
        return (activity as? MeetMeHubActivity)?.meetMeRequest?.address ?: ""
    }

    override fun updateMessage(location: Location) {
    }
}
