/*
 * Drives the location section of a refine drawer. It reads the selected location id and any
 * latitude and longitude from SearchParameters, builds rows from that state, and turns row picks
 * back into new SearchParameters. The rows are a header, then either text-search results or the
 * hierarchy: a nearby row, ancestors, the current location and its children. getLocationIdAt maps
 * a row position back to a location by rebuilding the same ordered list that buildList shows.
 * Search results from LocationSearchCache and a background GPS lookup arrive later and are pushed
 * out through notifyOptions. Every builder reads shared fields such as locationId, locationData,
 * query and searchResults, so applyLocationFrom runs before options are built.
 */
package com.ebay.app.search.refine.attributes

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.location.cache.LocationSearchCache
import com.ebay.app.common.location.cache.LocationSearchCache.SearchCallback
import com.ebay.app.common.location.models.Location
import com.ebay.app.common.utils.LocationService
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.search.chips.models.RefineSourceId
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory.Builder
import com.ebay.app.search.refine.events.RefineDrawerAsyncSourceUpdateEvent
import com.ebay.app.search.refine.models.RefineDrawerOptionRow
import com.ebay.app.search.refine.models.RefineDrawerQuickFilterRow
import com.ebay.app.search.refine.models.RefineDrawerRow
import com.ebay.app.search.refine.models.RefineNearbyLocationData
import com.ebay.app.search.views.marker.LocationIndexer
import org.greenrobot.eventbus.EventBus

open class LocationRefineOption(
    private val locationRepository: LocationManager = LocationManager.getInstance(),
    private val locationSearchRepository: LocationSearchCache = LocationSearchCache.getInstance(),
    analyticsBuilder: AnalyticsBuilder = AnalyticsBuilder()
) :
    BaseRefine(analyticsBuilder = analyticsBuilder), SearchCallback {
    /**
     * Holds the id of the first nearby location found by requestGpsLocation. It also decides
     * isCollapsible and whether onItemTapped switches to that location.
     */
    private var gpsLocationId: String? = null
    private var locationId: String? = null
    /**
     * Set only when the search parameters carry both latitude and longitude, and never cleared
     * here. GPS mode therefore also depends on locationId being null or "-1".
     */
    private var locationData: RefineNearbyLocationData? = null
    private var listener: OptionsListener? = null
    /**
     * Set when a row is picked while a text query is active. The next buildList then clears the
     * query and the results.
     */
    private var hasPendingQuery = false
    private var query: String = ""
    private val parentLocations: MutableList<Location> = ArrayList()
    private val childLocations: MutableList<Location> = ArrayList()
    /**
     * Replaced by each matching search answer and capped at MAX_ITEM_COUNT entries.
     */
    private var searchResults: MutableList<Location> = ArrayList()
    /**
     * Starts with empty header text; refreshHeader rebuilds it on every buildOptions call.
     */
    private var headerOption: RefineDrawerQuickFilterRow = RefineDrawerQuickFilterRow(
        sourceId,
        getSearchByLocationName(),
        null,
        hasPendingQuery,
        null,
        isCollapsible()
    )
    /**
     * The full list from the last buildList call; getItemCount uses its size while expanded.
     */
    private var lastOptions: List<RefineDrawerRow> = ArrayList()
    /**
     * The set that LocationIndexer.buildDuplicateNameSet returns for the latest search results.
     * getParentName adds a parent subtitle only for names in it.
     */
    private var locationNames: Set<String> = HashSet()

    fun setGpsLocationId(gpsLocationId: String?) {
        this.gpsLocationId = gpsLocationId
    }

    private fun getSearchByLocationName(): String {
        return context.resources.getString(R.string.SearchByLocationName)
    }

    override fun getTitle(): String {
        return context.resources.getString(R.string.Location)
    }

    /**
     * In GPS mode this shows the nearby title. Otherwise it looks up locationId and casts the
     * result to a non-null Location, so the lookup is expected to find the selected id.
     */
    override fun getSummary(): String =
        if (isGpsMode) {
            context.getString(R.string.stripe_nearby_title)
        } else {
            MiscUtils.joinLocationNames(listOf(locationRepository.getItem(locationId) as Location))
        }

    /**
     * Re-reads the selection from the parameters first. When a nearby id is known, that id becomes
     * the only location id, and the header shows the selected location's name.
     */
    override fun onItemTapped(
        position: Int,
        searchParameters: SearchParameters
    ): Pair<List<RefineDrawerRow>, SearchParameters> {
        applyLocationFrom(searchParameters)
        val gpsLocationId = this.gpsLocationId
        return if (gpsLocationId != null) {
            analyticsBuilder.trackSecondaryAction("RefineDrawerLocationGPSClicked")
            applyLocationId(gpsLocationId, searchParameters)
            val builder = Builder(searchParameters)
            builder.setLocationIds(listOf(gpsLocationId))
            Pair(buildOptionsWithSelection(), builder.build())
        } else {
            Pair(buildOptionsWithSelection(), searchParameters)
        }
    }

    private fun applyLocationId(newLocationId: String, searchParameters: SearchParameters) {
        // An empty id or "-1" means no concrete location. Such ids leave the repository selection
        // unchanged and send nearby analytics built from the previous ids.
        if (newLocationId.isNotEmpty() && newLocationId != "-1") {
            locationRepository.setSelectedLocationIds(listOf(newLocationId))
            // In GPS mode the previous ids are not passed to the query builder; a list holding one
            // empty string is used instead.
            if (isGpsMode) {
                sendParameterChangeAnalytics(
                    "locationId",
                    MiscUtils.buildLocationQuery(mutableListOf(newLocationId), listOf(""))
                )
            } else {
                sendParameterChangeAnalytics(
                    "locationId",
                    MiscUtils.buildLocationQuery(
                        mutableListOf(newLocationId),
                        searchParameters.locationIds
                    )
                )
            }
        } else {
            sendParameterChangeAnalytics(
                "locationId",
                MiscUtils.buildNearbyOldLocation(searchParameters.locationIds)
            )
        }
        // Stored even when the id is "-1" or empty, so isGpsMode can turn true afterwards if
        // coordinates are known.
        locationId = newLocationId
    }

    override val sourceId: RefineSourceId
        get() = RefineSourceId(RefineSourceId.Type.LOCATION, null)

    override fun updateParameters(
        searchParameters: SearchParameters,
        showExpandedSelection: Boolean
    ): List<RefineDrawerRow> {
        super.updateParameters(searchParameters, showExpandedSelection)
        applyLocationFrom(searchParameters)
        // The GPS lookup starts only while no nearby id is known. It may finish later and push
        // refreshed options on its own.
        if (gpsLocationId == null) {
            requestGpsLocation()
        }
        return buildOptions()
    }

    override fun onItemSelected(
        position: Int,
        searchParameters: SearchParameters
    ): Pair<List<RefineDrawerRow>, SearchParameters> {
        // A pick made during a text search marks the query for clearing, so the next build returns
        // to the hierarchy view.
        if (query.isNotEmpty()) {
            hasPendingQuery = true
        }
        val newId = getLocationIdAt(position)
        // Picking the already selected location returns the parameters unchanged.
        return if (locationId != newId) {
            applyLocationId(newId, searchParameters)
            // After picking the nearby row with known coordinates, location ids are emptied and
            // latitude and longitude are added. Otherwise the one chosen id is set and any
            // coordinates are cleared.
            val builder = if (isGpsMode) buildGpsParameters(searchParameters) else Builder(
                searchParameters
            ).setLocationIds(listOf(locationId)).clearLatLong()
            Pair(buildOptions(), builder.build())
        } else {
            Pair(buildOptions(), searchParameters)
        }
    }

    open fun getLocationIdAt(position: Int): String {
        // Matches buildList, which shows results only for queries longer than one character. For
        // example, with coordinates known, position 2 maps to index 0, the nearby location with id
        // "-1".
        val candidateLocations = if (query.length < 2 && searchResults.isEmpty()) {
            buildCandidateLocations()
        } else {
            searchResults
        }
        // the first two rows are not location rows
        return candidateLocations[position - 2].id
    }

    private fun buildGpsParameters(searchParameters: SearchParameters): Builder {
        val builder = Builder(searchParameters).setLocationIds(ArrayList<String>())
        // Needs locationData to be non-null; onItemSelected calls this only when isGpsMode holds,
        // which guarantees that.
        return builder.addExtraParam("latitude", locationData!!.latitude)
            .addExtraParam("longitude", locationData!!.longitude)
    }

    override fun onSearchTextChanged(
        position: Int,
        searchText: String
    ): List<RefineDrawerRow> {
        query = searchText
        // Every branch returns an empty list. Clearing the text instead pushes the hierarchy rows
        // through notifyOptions.
        return if (searchText.isEmpty()) {
            expand()
            notifyOptions(buildOptions())
            ArrayList()
        } else if (searchText.length > 1) {
            requestSearch(searchText)
            ArrayList()
        } else {
            ArrayList()
        }
    }

    open fun expand() {
        searchResults.clear()
    }

    open fun requestSearch(query: String) {
        // Registers as a listener before every search. onSearchComplete removes the listener once
        // an answer for the current query arrives.
        locationSearchRepository.addResultListener(this)
        locationSearchRepository.search(query)
    }

    /**
     * Refreshes the header, parents and children that buildList reads. Unlike
     * buildOptionsWithSelection, it leaves the header text empty.
     */
    fun buildOptions(): List<RefineDrawerRow> {
        refreshHeader(false)
        updateParentLocations()
        updateChildLocations()
        return visibleItems
    }

    private fun buildOptionsWithSelection(): List<RefineDrawerRow> {
        refreshHeader(true)
        updateParentLocations()
        updateChildLocations()
        return visibleItems
    }

    private fun refreshHeader(forcedValue: Boolean) {
        var text: String? = ""
        // The header text stays empty unless forcedValue is true and the location exists with a
        // name.
        val location = locationRepository.getItem(locationId) as Location?
        if (location != null && forcedValue) {
            text = location.name
            if (text == null) text = ""
        }
        headerOption = RefineDrawerQuickFilterRow(
            sourceId,
            getSearchByLocationName(),
            text,
            hasPendingQuery,
            null,
            isCollapsible()
        )
    }

    override fun buildList(): MutableList<RefineDrawerRow> {
        val options = super.buildList()
        options.add(headerOption)
        // Runs before the query-length check, so a pending pick makes this same build show the
        // hierarchy.
        resetPendingQuery()
        // A query of two or more characters shows search results in place of the hierarchy.
        if (query.length > 1) {
            addSearchResults(options)
        } else {
            addAncestorOptions(options)
            addCurrentLocation(options)
            addChildOptions(options)
        }
        lastOptions = options
        return options
    }

    open fun resetPendingQuery() {
        if (hasPendingQuery) {
            hasPendingQuery = false
            query = ""
            expand()
        }
    }

    open fun addSearchResults(options: MutableList<RefineDrawerRow>) {
        // With no results, a single NoResults row is added.
        if (searchResults.size == 0) {
            options.add(
                RefineDrawerOptionRow(
                    sourceId,
                    context.resources.getString(R.string.NoResults),
                    null,
                    null,
                    false,
                    true,
                    false,
                    null,
                    null
                )
            )
        }
        for (locationOption in searchResults) {
            options.add(createOptionRow(locationOption, showFullName = true))
        }
    }

    open fun addAncestorOptions(options: MutableList<RefineDrawerRow>) {
        // The nearby row comes first only when coordinates are known, matching index 0 of
        // buildCandidateLocations.
        if (locationData != null) {
            options.add(createNearbyOption())
        }
        for (parentOption in parentLocations) {
            options.add(createOptionRow(parentOption, true))
        }
    }

    private fun addCurrentLocation(options: MutableList<RefineDrawerRow>) {
        // The current location row is left out in GPS mode, the same as in the candidate list.
        if (!isGpsMode) {
            options.add(createOptionRow(locationRepository.getItem(locationId) as Location, true))
        }
    }

    // "-1" is the id of the nearby (GPS) location
    private val isGpsMode: Boolean
        get() = locationData != null && (locationId == null || locationId == "-1")

    open fun addChildOptions(options: MutableList<RefineDrawerRow>) {
        for (childOption in childLocations) {
            options.add(createOptionRow(childOption))
        }
    }

    /**
     * Walks parent links up from the selected location and stops before the root, the repository's
     * currentId. It then adds the root unless the selection is the root, and reverses the list.
     * Example: selected C, parent B, B's parent root A: the loop adds B and stops at A, A is
     * appended, and the result is [A, B].
     */
    open fun updateParentLocations() {
        parentLocations.clear()
        var currentParent = locationRepository.getItem(locationId) as Location?
        while (currentParent?.parent != null) {
            val parent = currentParent.parent
            if (parent == locationRepository.getItem(locationRepository.currentId) as Location?) break
            parentLocations.add(currentParent.parent!!)
            currentParent = currentParent.parent
        }
        if (locationId != locationRepository.currentId) {
            val rootLocation = locationRepository.getItem(locationRepository.currentId)
            parentLocations.add(rootLocation as Location)
        }
        parentLocations.reverse()
    }

    open fun updateChildLocations() {
        childLocations.clear()
        childLocations.addAll(
            (locationRepository.getItem(locationId) as Location).children
        )
    }

    fun createLocationOption(
        locationName: String,
        locationId: String,
        subtitle: String,
        isParent: Boolean
    ): RefineDrawerOptionRow {
        // A row is marked selected when its id equals the current locationId.
        return RefineDrawerOptionRow(
            sourceId,
            locationName,
            subtitle,
            null,
            isParent,
            false,
            TextUtils.equals(
                this.locationId,
                locationId
            ),
            null,
            null
        )
    }

    private fun createOptionRow(
        location: Location,
        isParent: Boolean = false,
        showFullName: Boolean = false
    ): RefineDrawerOptionRow {
        // Only search results request the full name, so hierarchy rows get an empty subtitle.
        return createLocationOption(
            MiscUtils.joinLocationNames(listOf(location)),
            location.id,
            if (showFullName) getParentName(location) else "",
            isParent
        )
    }

    private fun createNearbyOption(): RefineDrawerRow {
        // Whether this row is checked follows isGpsMode.
        return RefineDrawerOptionRow(
            sourceId,
            context.resources.getString(R.string.stripe_nearby_title),
            null,
            null,
            true,
            false,
            isGpsMode,
            null,
            null
        )
    }

    private fun createGpsLocation(): Location {
        // Uses id "-1", so picking this candidate sends applyLocationId down its nearby branch.
        // Missing coordinates fall back to 0.0.
        return Location(
            null,
            "-1",
            context.resources.getString(R.string.stripe_nearby_title),
            context.resources.getString(R.string.stripe_nearby_title),
            locationData?.latitude?.toDouble() ?: 0.0,
            locationData?.longitude?.toDouble() ?: 0.0
        )
    }

    fun getParentName(location: Location): String {
        // Returns the parent's name only for names in locationNames that also have a named parent;
        // otherwise it returns an empty string.
        return if (locationNames.contains(location.name) && location.parent != null
                && location.parent.name != null
        ) {
            location.parent.name
        } else {
            ""
        }
    }

    /**
     * Must keep the same order as the rows in buildList: nearby, ancestors, the current location
     * outside GPS mode, then children.
     */
    private fun buildCandidateLocations(): List<Location> {
        val candidateLocations: MutableList<Location> = ArrayList()
        if (locationData != null) {
            candidateLocations.add(createGpsLocation())
        }
        candidateLocations.addAll(parentLocations)
        if (!isGpsMode) {
            candidateLocations.add(locationRepository.getItem(locationId) as Location)
        }
        candidateLocations.addAll(childLocations)
        return candidateLocations
    }

    private fun applyLocationFrom(searchParameters: SearchParameters) {
        val ids = searchParameters.searchHistogramParameters.locationIds
        // Only the first location id is used. When there are none, locationId is null, and with
        // known coordinates that makes isGpsMode true.
        locationId = if (ids.size > 0) ids[0] else null
        // Coordinates replace locationData only when both are present; otherwise the previous
        // value stays.
        if (searchParameters.latitude != null && searchParameters.longitude != null) {
            locationData = RefineNearbyLocationData(
                searchParameters.latitude,
                searchParameters.longitude,
                searchParameters.maxDistance
            )
        }
    }

    override fun onSearchComplete(refineQuery: String, results: List<Location>) {
        // Answers for an older query are ignored, and the listener stays registered in that case.
        if (query == refineQuery) {
            locationSearchRepository.removeListener(this)
            // Example: 35 results keep the first 20, while the duplicate-name set is still built
            // from all 35.
            val resultCount = if (results.size <= MAX_ITEM_COUNT) results.size else MAX_ITEM_COUNT
            searchResults = results.toMutableList().subList(0, resultCount)
            val locationIndexer = LocationIndexer<Location>()
            val duplicateLocationNames = locationIndexer.buildDuplicateNameSet(results)
            setLocationNames(duplicateLocationNames)
            notifyOptions(buildOptions())
        }
    }

    fun setLocationNames(locations: Set<String>) {
        locationNames = locations
    }

    /**
     * While expanded, the count comes from the last built list rather than the base class.
     */
    override fun getItemCount(): Int =
            if (isExpanded) lastOptions.size else super.getItemCount()

    open fun requestGpsLocation() {
        val gpsLocations = ArrayList<Location>()
        val lastLocation = LocationService.getInstance().lastKnownLocation
        // The lookup runs only when the provider is enabled and a last known location exists;
        // otherwise gpsLocationId stays null.
        if (LocationService.getInstance().isProviderEnabled && lastLocation != null) {
            // Nearby locations are fetched on a background thread. The list is filled before the
            // result is posted to the main thread with a 500 ms delay.
            val gpsLocationsThread = Thread {
                gpsLocations.addAll(
                    LocationManager.getInstance()
                        .getNearbyLocations(lastLocation.latitude, lastLocation.longitude)
                )
                Handler(Looper.getMainLooper()).postDelayed({
                    // The first nearby location becomes gpsLocationId. An empty result leaves it
                    // null, so the next updateParameters tries again.
                    if (!gpsLocations.isEmpty()) {
                        setGpsLocationId(gpsLocations[0].id)
                        notifyOptions(buildOptions())
                    }
                }, 500)
            }
            gpsLocationsThread.start()
        }
    }

    fun notifyOptions(refreshedOptions: List<RefineDrawerRow>) {
        // Every refresh is posted to the EventBus and is also passed to the listener when one is
        // set.
        EventBus.getDefault().post(RefineDrawerAsyncSourceUpdateEvent(refreshedOptions, null))
        if (listener != null) {
            listener!!.onOptionsChanged(refreshedOptions)
        }
    }

    override fun isCollapsible(): Boolean {
        // The header becomes collapsible only after a nearby id is known, taking effect from the
        // next header rebuild.
        return gpsLocationId != null
    }

    /**
     * While a text query is active, the query is attached as custom dimension 98 before the base
     * call.
     */
    override fun sendParameterChangeAnalytics(attributeType: String, label: String, builder: AnalyticsBuilder) {
        if (query.isNotEmpty()) {
            builder.setDimension(98, query)
        }
        super.sendParameterChangeAnalytics(attributeType, label, builder)
    }

    interface OptionsListener {
        fun onOptionsChanged(optionList: List<RefineDrawerRow>)
    }

    companion object {
        /**
         * The most search results kept from one answer.
         */
        private const val MAX_ITEM_COUNT = 20
    }
}
