/*
 * Row view for a meet-me message that shows a map with a pin, status text, address, time and
 * answer buttons, all set by a lazily created MeetMeMessageViewHolderPresenter. At construction
 * the holder binds its button clicks and registers itself on its own lifecycle. It collects the
 * click subscriptions in one CompositeDisposable, which onDestroy disposes. onAttach creates the
 * map view and tells the presenter once the map is ready asynchronously. Until then, map calls do
 * nothing because map is null.
 */
package com.belrevex.messageBox.adapters.viewHolders

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.belrevex.messageBox.extensions.addPinMarker
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.extensions.applyDefaultSettings
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.extensions.toLatLng
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.meetme.MeetMeComponent
import com.belrevex.messageBox.meetme.hub.MeetMeHubActivity
import com.belrevex.messageBox.models.Location
import com.belrevex.messageBox.models.MessageBoxItem
import com.belrevex.messageBox.views.LifecycleContextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.textColor
import java.util.concurrent.TimeUnit

class MeetMeMessageViewHolder(
    private val layout: MeetMeComponent,
    private val context: Context
) : MessageViewHolder(layout.createView(context)),
    ImageViewContract,
    DisposableOwner,
    LifecycleContextView {

    override fun getContext(): Context = context

    private var map: GoogleMap? = null
    override val disposable = CompositeDisposable()
    /**
     * Lazy, so the presenter is built on first access, such as the first click or bind, not while
     * the holder is being constructed.
     */
    private val presenter by lazy { MeetMeMessageViewHolderPresenter(this) }

    init {
        bindClicks()
        lifecycle.addObserver(this)
    }

    override fun onAttach() {
        layout.mapView.onCreate(null)
        // The map is stored and given default settings before the presenter is notified, so work
        // that onMapLoaded triggers finds a usable map.
        layout.mapView.getMapAsync {
            this.map = it
            this.map?.applyDefaultSettings()
            presenter.onMapLoaded()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        super<LifecycleContextView>.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onResume() = super<LifecycleContextView>.onResume()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() = super<LifecycleContextView>.onStart()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() = super<LifecycleContextView>.onStop()

    override fun onDestroy() {
        // The presenter is stopped first, then the click subscriptions are disposed, and then the
        // parent LifecycleContextView handling runs.
        presenter.onDestroy()
        DisposableOwner.DisposableHelper.dispose(this)
        super<LifecycleContextView>.onDestroy()
    }

    override fun onDetach() {
        // Removes pins and other drawings, so a reused row does not show a previous location's
        // marker.
        map?.clear()
    }

    override fun setMapVisible(visible: Boolean) {
        layout.mapView.setVisible(visible)
    }

    override fun setStatusText(stringRes: Int) {
        layout.subTitle.text = context.resources.getString(stringRes)
    }

    override fun setStatusColor(colorRes: Int) {
        layout.subTitle.textColor = ContextCompat.getColor(context, colorRes)
    }

    override fun setAddress(location: String) {
        layout.location.text = location
    }

    override fun setTimestamp(dayAndTime: String) {
        layout.dayTime.text = dayAndTime
    }

    override fun setCancelVisible(visible: Boolean) {
        layout.buttonCancel.setVisible(visible)
    }

    /**
     * The accept, decline and new-time buttons always share one visibility.
     */
    override fun setAnswerButtonsVisible(visible: Boolean) {
        layout.buttonAccept.setVisible(visible)
        layout.buttonDecline.setVisible(visible)
        layout.buttonNewTime.setVisible(visible)
    }

    override fun setRetryVisible(visible: Boolean) {
        layout.buttonRetry.setVisible(visible)
    }

    override fun setMessage(location: Location) {
        map?.addPinMarker(location.toLatLng())
    }

    override fun updateMessage(location: Location) {
        // Moves the camera to the location at zoom 15 without animation. Like setMessage, this is
        // skipped while map is null.
        map?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(location.toLatLng(), 15f)
        )
    }

    override fun openMeetMeHub(addressString: String) {
        MeetMeHubActivity.start(context, addressString)
    }

    /**
     * Each button reacts only to the first click in any one-second window, so a double tap reaches
     * the presenter once. Decline and cancel both call onDeclineClicked, and retry calls
     * onActionClicked.
     */
    private fun bindClicks() {
        layout.buttonAccept.clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeWithErrorLog { presenter.onAcceptClicked() }
            .addTo(disposable)

        layout.buttonDecline.clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeWithErrorLog { presenter.onDeclineClicked() }
            .addTo(disposable)

        layout.buttonCancel.clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeWithErrorLog { presenter.onDeclineClicked() }
            .addTo(disposable)

        layout.buttonNewTime.clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeWithErrorLog { presenter.onNewTimeClicked() }
            .addTo(disposable)

        layout.buttonRetry.clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeWithErrorLog { presenter.onActionClicked() }
            .addTo(disposable)
    }

    override fun <T : MessageBoxItem> bind(data: T) {
        // Passes the item on unchecked, since this holder does no type check of its own.
        presenter.display(data)
    }

    companion object
}
