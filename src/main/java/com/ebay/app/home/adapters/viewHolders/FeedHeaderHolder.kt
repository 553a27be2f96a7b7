/*
 * Renders the home feed header: an info icon whose tap posts its position and size on EventBus,
 * and a location line whose taps post a retry event. The location text comes from the selected
 * search locations, from a nearby title, or from a location resolved on a worker thread. That
 * worker uses the last GPS fix or else the first search location id, and the result is set back on
 * the main looper. Click subscriptions collect in disposables and are cleared in onRecycle. Each
 * refresh of the text also posts a HomeFeedScrollEvent.
 */
package com.ebay.app.home.adapters.viewHolders

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.location.models.Location
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.LocationService
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.common.utils.extensions.setVisible
import com.ebay.app.home.events.HomeFeedHeaderClickedEvent
import com.ebay.app.home.events.HomeFeedRetryEvent
import com.ebay.app.home.events.HomeFeedScrollEvent
import com.ebay.app.home.models.HomeFeedHeaderWidget
import com.ebay.app.permissions.PermissionsChecker
import com.belrevex.messageBox.extensions.addTo
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class FeedHeaderHolder(private val rootView: View, private val showIcon: Boolean) : WidgetViewHolder<HomeFeedHeaderWidget>(rootView) {
    private val headerIcon: ImageView = rootView.findViewById(R.id.home_feed_header_icon)
    private val locationText: TextView = rootView.findViewById(R.id.home_feed_location_text)
    /**
     * Each bind adds one more click subscription here; only onRecycle clears them.
     */
    private val disposables = CompositeDisposable()

    override fun bind(widget: HomeFeedHeaderWidget?) {
        headerIcon.setVisible(showIcon)
        headerIcon.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.icon_info, R.color.home_feed_search_hint_text))
        headerIcon.setOnClickListener { postIconPosition() }

        refreshLocationText()
        // Taps are debounced on the main thread, so a burst of taps less than 400 ms apart posts
        // one retry event, 400 ms after the last tap. The subscription lives in disposables until
        // onRecycle.
        RxView.clicks(locationText)
                .debounce(400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { postLocationClick() }
                .addTo(disposables)
    }

    private fun postIconPosition() {
        // getLocationInWindow fills this array with the icon's top-left x and y in window
        // coordinates.
        val location = IntArray(2)
        headerIcon.getLocationInWindow(location)
        EventBus.getDefault().post(
                HomeFeedHeaderClickedEvent(
                        location[0],
                        location[1],
                        headerIcon.measuredWidth,
                        headerIcon.measuredHeight
                )
        )
    }

    private fun postLocationClick() {
        EventBus.getDefault().post(HomeFeedRetryEvent())
    }

    override fun onRecycle() {
        super.onRecycle()
        disposables.clear()
    }

    private fun refreshLocationText() {
        if (StateUtils().isUseGpsLocationOnHomeFeed) {
            // The nearby title needs both the config flag and the permission; if either is
            // missing, a real place name is resolved instead.
            if (AppConfig.instanceOf().isNearbyTitleEnabled() && hasLocationPermission()) {
                locationText.text = getString(R.string.stripe_nearby_title)
            } else {
                resolveLocation()
            }
        } else {
            val locationRepository = LocationManager.getInstance()
            locationText.text = MiscUtils.joinLocationNames(locationRepository.selectedLocations)
        }
        // Posted at the end of every refresh, whichever branch set the text.
        EventBus.getDefault().post(HomeFeedScrollEvent())
    }

    private fun hasLocationPermission(): Boolean {
        return PermissionsChecker.getInstance().hasLocationPermission(AppSettingsManager.getInstance())
    }


    private fun showLocationName(location: Location) {
        // resolveLocation calls this from its worker thread, so the text change is posted to the
        // main thread, where views must be updated.
        Handler(Looper.getMainLooper()).post { locationText.text = MiscUtils.joinLocationNames(listOf(location)) }
    }

    private fun resolveLocation() {
        val geolocation = LocationService.getInstance()
        // The fix and the ids are read on the calling thread, and the worker uses these captured
        // values.
        val location = geolocation.lastKnownLocation
        val locationRepository = LocationManager.getInstance()
        val currentSearchLocationIds = locationRepository.currentSearchLocationIds
        // A new single-thread executor is made on each call; shutdown lets the submitted task
        // finish and then ends the thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.submit(Runnable {
            if (location != null) {
                val list = LocationManager.getInstance()
                        .getNearbyLocations(location.latitude, location.longitude)
                // Only the first nearby result is used; an empty list leaves the text unchanged.
                val nearestLocation = list.firstOrNull()
                if (nearestLocation != null) showLocationName(nearestLocation)
            } else {
                // Without a GPS fix, the first current search location id is used; with no ids the
                // text stays as it was.
                val firstId = currentSearchLocationIds.firstOrNull()
                if (firstId != null) {
                    val item = LocationManager.getInstance().getItem(firstId)
                    // getItem's result is cast to Location, so this path relies on it being one.
                    showLocationName(item as Location)
                }
            }
        })
        executor.shutdown()
    }
}
