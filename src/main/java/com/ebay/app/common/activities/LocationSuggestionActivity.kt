/*
 * Lets the user pick a location by typing or by using the device position, acting as the view for
 * LocationSuggestionPresenter. onCreate wires the edit field's text stream into the presenter,
 * which starts observing it in onStart and is disposed in onStop. The "use my location" row checks
 * the location permission, reverse-geocodes the last known position on an IO thread and asks the
 * presenter for suggestions for the first address. A chosen location goes back to the caller as
 * latitude, longitude and location id extras, and then the activity finishes.
 */
package com.ebay.app.common.activities

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.R
import com.ebay.app.common.activities.location.LocationSuggestionPresenter
import com.ebay.app.common.adapters.LocationSuggestionAdapter
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher
import com.ebay.app.common.location.models.LocationSuggestionList
import com.ebay.app.common.utils.LocationService
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.permissions.PermissionsChecker
import com.ebay.app.permissions.PermissionsChecker.PermissionType
import com.ebay.app.permissions.PermissionsChecker.PermissionType.LOCATION
import com.belrevex.messageBox.extensions.addTo
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

@Suppress("IMPLICIT_BOXING_IN_IDENTITY_EQUALS")
class LocationSuggestionActivity : AppCompatActivity(), LocationSuggestionPresenter.LocationSuggestionView, PermissionsChecker.PermissionListener {

    /**
     * Assigned in onCreate, before any click, lifecycle or geocoding callback can use it.
     */
    private lateinit var presenter: LocationSuggestionPresenter
    /**
     * Holds the click and geocoding subscriptions. It is cleared only in onDestroy, so these
     * subscriptions stay alive across stop and start.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.location_suggestion_activity)

        // 0xFF000000 is opaque black. The literal is a Long because it exceeds Int.MAX_VALUE,
        // which is why toInt is needed.
        window.navigationBarColor = 0xFF000000.toInt()

        setupToolbar()
        setupResultList()

        //Setup the input logic
        val autocompleteEdittext = findViewById<EditText>(R.id.locationSuggestionEditText)
        // Each after-change event is mapped to the field's full current text, not to the changed
        // part.
        val textChangeStream = autocompleteEdittext.afterTextChangeEvents().map(TextChangeMapper)

        // Defaults to false when the caller sets no "nearbyLocation" extra.
        val autoSelect = intent.getBooleanExtra("nearbyLocation", false)
        presenter = LocationSuggestionPresenter(this, textChangeStream, autoSelect = autoSelect, nearbyText = this.getString(R.string.stripe_nearby_title))
        // Runs on every creation, including recreation after a configuration change.
        presenter.selectCurrentLocation()

        findViewById<ImageView>(R.id.locationSuggestionInputClear).clicks().subscribe {
            presenter.clearSearch()
        }.addTo(disposables)
        findViewById<LinearLayout>(R.id.locationSuggestionUseMyLocation).clicks().subscribe {
            searchNearbyLocation()
        }.addTo(disposables)
    }

    override fun onPermissionGranted(type: PermissionType) {
        searchNearbyLocation()
    }

    /**
     * The toast text fills the brand name into the location permission education string.
     */
    override fun onPermissionResult(type: PermissionType, granted: Boolean) {
        ViewUtils.showToast(String.format(this.getString(R.string.LocationPermissionEducationFilterDialog), this.getString(R.string.brand_name)), Toast.LENGTH_LONG)
    }

    override fun onPermissionRationale(type: PermissionType) {
        // No rationale is displayed
    }

    /**
     * With permission, it goes on only when the provider is enabled and a last known location
     * exists, and otherwise does nothing. Without permission, it requests one, and a grant comes
     * back through onPermissionGranted, which calls this method again.
     */
    private fun searchNearbyLocation() {
        val permissionsChecker = PermissionsChecker.getInstance()
        if (permissionsChecker.hasPermission(LOCATION)) {
            val lastKnownLocation = LocationService.getInstance().lastKnownLocation
            if (LocationService.getInstance().isProviderEnabled &&
                    lastKnownLocation != null) {
                suggestForLocation(lastKnownLocation)
            }
        } else {
            PermissionsChecker.getInstance().requestSystemPermission(this, LOCATION)
        }
    }

    @SuppressWarnings("deprecation")
    private fun suggestForLocation(location: Location) {
        // The Geocoder lookup blocks, so it runs on Schedulers.io, and asking for one result
        // yields at most one address. The filter turns the Single into a Maybe, so an empty list
        // or a missing locality ends the chain without calling the presenter.
        Single
                .just(location)
                .subscribeOn(Schedulers.io())
                .map {
                    Geocoder(baseContext).getFromLocation(it.latitude, it.longitude, 1)
                }
                .filter(HasLocalityPredicate)
                .flatMapSingle {
                    // The predicate has already checked that index 0 exists and has a locality.
                    presenter.loadSuggestionsForAddress(it[0])
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({list ->
                    presenter.selectFirstSuggestion(list, location)
                }, IgnoreErrorConsumer).addTo(disposables)
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.SelectLocation)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The up arrow arrives as android.R.id.home, which finishes without setting a result, so
        // the caller receives RESULT_CANCELED.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupResultList() {
        findViewById<RecyclerView>(R.id.locationSuggestionResultList).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        findViewById<RecyclerView>(R.id.locationSuggestionResultList).itemAnimator = ChangeAnimationDispatcher()
        val layoutManager = LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.locationSuggestionResultList).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.locationSuggestionResultList).isNestedScrollingEnabled = false
    }

    @SuppressWarnings("deprecation")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            // Saving is handed to the presenter; the result reaches the caller only through
            // setLocation.
            R.id.save -> {
                presenter.saveSelectedLocation()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_bar_suggested_location, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun setSearchText(text: String) {
        findViewById<EditText>(R.id.locationSuggestionEditText).setText(text)
        // Moves the cursor to the end of the new text.
        findViewById<EditText>(R.id.locationSuggestionEditText).setSelection(text.length)
    }

    override fun showSuggestionList(suggestions: LocationSuggestionList) {
        //Adapter
        findViewById<RecyclerView>(R.id.locationSuggestionResultList).visibility = View.VISIBLE
        // A fresh adapter replaces the old one on each call, and a tapped suggestion is passed to
        // presenter.applySuggestion.
        findViewById<RecyclerView>(R.id.locationSuggestionResultList).adapter = LocationSuggestionAdapter(suggestions, R.layout.location_suggestion_item) {
            presenter.applySuggestion(it)
        }
    }

    override fun hideSuggestions() {
        // INVISIBLE keeps the list's layout space, unlike GONE.
        findViewById<RecyclerView>(R.id.locationSuggestionResultList).visibility = View.INVISIBLE
    }

    /**
     * Only hides the no-result label.
     */
    override fun showClearButton() {
        findViewById<TextView>(R.id.locationSuggestionNoResult).visibility = View.INVISIBLE
    }

    override fun showEmptyState() {
        findViewById<TextView>(R.id.locationSuggestionNoResult).visibility = View.VISIBLE
    }

    override fun showSearchHint() {
        findViewById<LinearLayout>(R.id.locationSuggestionUseMyLocation).visibility = View.VISIBLE
    }

    /**
     * GONE removes the "use my location" row from the layout while loading, and showSearchHint
     * makes it visible again.
     */
    override fun showLoading() {
        findViewById<LinearLayout>(R.id.locationSuggestionUseMyLocation).visibility = View.GONE
    }

    override fun setLocation(locationId: String?, latitude: String?, longitude: String?) {
        // Any of the three values may be null and is still put as an extra.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("locationId", locationId))
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Paired with dispose in onStop, so the search text is observed only while the activity is
        // started.
        presenter.observeSearchText()
    }

    override fun onStop() {
        super.onStop()
        presenter.dispose()
    }

    override fun onDestroy() {
        // clear, unlike dispose, leaves the container reusable, and any pending geocoding result
        // is dropped.
        disposables.clear()
        super.onDestroy()
    }

    private object TextChangeMapper : Function<TextViewAfterTextChangeEvent, String> {
        override fun apply(t: TextViewAfterTextChangeEvent): String {
            return t.view().text.toString()
        }
    }

    // Emit only if the first address found has a locality
    private object HasLocalityPredicate : Predicate<List<Address>> {
        override fun test(locations: List<Address>): Boolean {
            return locations.size > 0 && locations[0].locality != null
        }
    }

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        /**
         * Geocoder or suggestion failures end the lookup silently, and the user sees no error.
         */
        override fun accept(t: Throwable) {
            // Errors are ignored
        }
    }
}
