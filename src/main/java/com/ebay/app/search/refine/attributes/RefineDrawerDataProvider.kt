/*
 * Turns the search parameters, category metadata and histogram into the rows of a refine drawer,
 * and turns taps and text edits on those rows back into new search parameters.
 * RefineDrawerDataProvider keeps an ordered list of refine sources; each event runs that list
 * through a synchronous Rx chain. The chain merges the rows that come out, passes them through the
 * configured interaction rules, stores them, and posts them on the EventBus. Parameter changes are
 * normalized by every source in turn and broadcast later through a Handler. registerListeners must
 * run before any event is handled, because it loads the sources and rules that every chain reads.
 */
package com.ebay.app.search.refine.attributes

import android.os.Handler
import android.text.TextUtils
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.events.LocationEvent
import com.ebay.app.common.models.AttributeData
import com.ebay.app.common.models.AttributeMapper
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.utils.PriceFormatter
import com.ebay.app.search.cache.SearchHistogramCache
import com.ebay.app.search.cache.SearchMetaDataCache
import com.ebay.app.search.chips.models.RefineSourceId
import com.ebay.app.search.parameters.SearchParametersBroadcaster
import com.ebay.app.search.parameters.SearchParametersListener
import com.ebay.app.search.holders.RefineDrawerClosedEvent
import com.ebay.app.search.models.SearchHistogram
import com.ebay.app.search.models.SearchHistogramParameters
import com.ebay.app.search.models.SearchMetaData
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.search.refine.events.RefineChipClickedEvent
import com.ebay.app.search.refine.events.RefineDrawerAsyncSourceUpdateEvent
import com.ebay.app.search.refine.events.RefineDrawerEmptyEvent
import com.ebay.app.search.refine.events.RefineDrawerListUpdateEvent
import com.ebay.app.search.refine.events.RefineDrawerRowClickedEvent
import com.ebay.app.search.refine.events.RefineDrawerRowExtraIconClickedEvent
import com.ebay.app.search.refine.events.RefineDrawerRowTextChangedEvent
import com.ebay.app.search.refine.events.RefineDrawerRowTextFieldFocusedEvent
import com.ebay.app.search.refine.events.ScrollToRefinePositionEvent
import com.ebay.app.search.refine.models.RefineDrawerBlankSpaceRow
import com.ebay.app.search.refine.models.RefineDrawerRow
import com.ebay.app.search.refine.models.RefineNearbyLocationData
import com.ebay.app.search.refine.models.RefineRowProcessor
import com.ebay.core.logging.Logger
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each subscribe helper builds its chain on Flowable.just or fromIterable, so the whole chain runs
 * inside subscribe on the caller's thread, and the dispose that follows only releases the finished
 * subscription.
 */
class RefineDrawerDataProvider(
    var searchParameters: SearchParameters,
    private val appConfig: AppConfig = AppConfig.instanceOf()
) : SearchParametersListener, SearchHistogramCache.HistogramListener, SearchMetaDataCache.MetaDataListener {
    /**
     * The last metadata that was applied, kept so that a repeated delivery of equal metadata is
     * ignored.
     */
    private var searchMetaData: SearchMetaData? = null
    /**
     * Centre and maximum distance passed to every interaction rule; null until the parameters
     * carry both latitude and longitude.
     */
    private var distanceRange: RefineNearbyLocationData? = null
    /**
     * Bound to the looper of the thread that builds this provider; parameter dispatch is posted
     * through it.
     */
    private val handler = Handler()
    /**
     * Applied in list order, and each rule receives the rows and parameters returned by the rule
     * before it.
     */
    private var interactionRules: List<RefineRowProcessor> = emptyList()
    /**
     * The last non-empty row list that was posted, without the trailing blank row, so adapter
     * positions of real rows index into it directly.
     */
    private var currentRefineItems: List<RefineDrawerRow> = mutableListOf()
    /**
     * Always either empty or a single emission of the whole source list; its order sets the order
     * of sources in the drawer.
     */
    private var dataSourceList: Flowable<MutableList<BaseRefine>> = Flowable.empty()

    /**
     * Undoes registerListeners and then resets every source.
     */
    fun unregisterListeners() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        val broadcaster = SearchParametersBroadcaster.getInstance()
        broadcaster.removeListener(this)

        SearchHistogramCache.getInstance().removeListener(this)
        SearchMetaDataCache.getInstance().removeListener(this)

        disposeSources()
    }

    fun registerListeners() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val broadcaster = SearchParametersBroadcaster.getInstance()
        broadcaster.addListener(this)

        SearchHistogramCache.getInstance().addListener(this)
        SearchMetaDataCache.getInstance().addListener(this)

        // Order matters: sources and rules must exist before refreshDataSources builds rows from
        // them, and defaults load only while the list is still empty, so a second registration
        // keeps the sources that metadata added.
        reloadDefaultSources()
        loadInteractionRules()
        updateDistanceRange()

        // force is false here, unlike a parameter change; this call also requests metadata and a
        // histogram for the current parameters.
        refreshDataSources(false)
    }

    /**
     * Only fills a missing range; onSearchParametersChanged replaces it whenever the new
     * parameters have coordinates.
     */
    private fun updateDistanceRange() {
        if (distanceRange == null && searchParameters.latitude != null && searchParameters.longitude != null) {
            distanceRange = RefineNearbyLocationData(
                searchParameters.latitude,
                searchParameters.longitude,
                searchParameters.maxDistance
            )
        }
    }

    @Subscribe
    fun onEvent(locationEvent: LocationEvent) {
        // Goes through onSearchParametersChanged, so location ids that leave the parameters equal
        // cause no refresh.
        onSearchParametersChanged(
            SearchParametersFactory.Builder(searchParameters)
                .setLocationIds(locationEvent.locationIds)
                .build()
        )
    }

    override fun onSearchParametersChanged(newSearchParameters: SearchParameters?) {
        // Null or equal parameters are ignored, which also stops a rebuild when
        // dispatchSearchParameters hands back values this provider already holds.
        if (newSearchParameters != null && searchParameters != newSearchParameters) {
            searchParameters = newSearchParameters

            if (searchParameters.latitude != null && searchParameters.longitude != null) {
                distanceRange = RefineNearbyLocationData(
                    searchParameters.latitude,
                    searchParameters.longitude,
                    searchParameters.maxDistance
                )
            }

            // force is true because the parameters really changed.
            refreshDataSources(true)
        }
    }

    override fun onMetaDataLoaded(catId: String?, metadata: SearchMetaData?) {
        // Metadata for another category, or equal to what was last applied, is dropped.
        if (TextUtils.equals(catId, searchParameters.categoryId) && metadata != null && metadata != searchMetaData) {
            // fetchMetaDataRefineItems rebuilds the source list and updates searchParameters when
            // it is called, before the returned chain is subscribed.
            subscribeRefineItems(fetchMetaDataRefineItems(metadata))
            // Every source normalizes the parameters in turn; with no sources nothing is emitted
            // and the current parameters are used.
            val blockingLast =
                createSearchParamsFlowable(searchParameters).blockingLast(searchParameters)
            dispatchSearchParameters(blockingLast)
        }
    }

    override fun onHistogramLoaded(param: SearchHistogramParameters?, histogram: SearchHistogram?) {
        // Only a histogram for exactly the current histogram parameters updates the rows.
        if (searchParameters.searchHistogramParameters == param && histogram != null) {
            subscribeRefineItems(fetchHistogramRefineItems(histogram))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefineDrawerClosedEvent(event: RefineDrawerClosedEvent) {
        // Normalizes the current parameters through all sources and dispatches the result when the
        // drawer closes.
        val blockingLast =
            createSearchParamsFlowable(searchParameters).blockingLast()
        dispatchSearchParameters(blockingLast)
    }

    @Subscribe
    fun onRowExtraIconClickedEvent(event: RefineDrawerRowExtraIconClickedEvent) {
        // A negative adapter position means the row is no longer bound, so the event is ignored.
        if (event.adapterPosition > -1) {
            subscribeAsyncResults(
                createRowDeselectionFlowable(event.adapterPosition)
            )
        }
    }

    @Subscribe
    fun onRowTextChangedEvent(event: RefineDrawerRowTextChangedEvent) {
        if (event.adapterPosition > -1) {
            // Finds the source that owns the row and the position of that source's first row.
            val blockingFirst =
                findSourceByPosition(event.adapterPosition).blockingFirst()
            // Falls back to a plain object so that the type check below is false.
            val source =
                blockingFirst?.first
                    ?: Any()
            // Location options get the text pushed straight in and return no rows here; every
            // other source returns rows that replace its block.
            if (source is LocationRefineOption) {
                propagateTextChange(event.adapterPosition, event.newText)
            } else {
                subscribeRefineItems(
                    textChangeFlowable(event.adapterPosition, event.newText)
                )
            }
        }
    }

    @Subscribe
    fun onChipClickedEvent(event: RefineChipClickedEvent) {
        // Expands the chip's source, collapses all others, and scrolls to the first row of the
        // expanded source.
        subscribeSelectedIndex(
            fetchSourceSelection(event.chipId)
        )
        // Runs after the rows are updated, so any change the sources made to the parameters is
        // dispatched too.
        val blockingLast =
            createSearchParamsFlowable(searchParameters).blockingLast(searchParameters)
        dispatchSearchParameters(blockingLast)
    }

    @Subscribe
    fun onRowClickedEvent(event: RefineDrawerRowClickedEvent) {
        if (event.adapterPosition > -1) {
            subscribeAsyncResults(createRowSelectionFlowable(event.adapterPosition))
        }
    }

    @Subscribe
    fun asyncResultsDelivered(event: RefineDrawerAsyncSourceUpdateEvent) {
        // Without parameters, only the rows are updated. With them, the rows pass the rules
        // against the event's parameters and the result is dispatched.
        if (event.searchParameters == null) {
            subscribeRefineItems(Flowable.just(event.list))
        } else {
            subscribeAsyncResults(Flowable.just(Pair(event.list, event.searchParameters!!)))
        }
    }

    @Subscribe
    fun textFieldFocused(event: RefineDrawerRowTextFieldFocusedEvent) {
        if (event.adapterPosition > -1) {
            // Scrolls to the first row of the source whose text field got focus.
            subscribeSelection(findSourceByPosition(event.adapterPosition))
        }
    }

    private fun subscribeSelection(flowable: Flowable<Pair<BaseRefine, Int>>) {
        flowable
            .subscribe { results -> postSelectionEvent(results.second) }
            .dispose()
    }

    /**
     * The rules may change both rows and parameters here, and both results are kept.
     */
    private fun subscribeAsyncResults(flowable: Flowable<Pair<List<RefineDrawerRow>, SearchParameters>>) {
        flowable
            .map { result -> Pair(collapseSingleSource(result.first), result.second) }
            .map { rowsIn -> applyInteractionRules(rowsIn.first, rowsIn.second) }
            .doOnError(ErrorLogConsumer2)
            .subscribe { subRefineItems ->
                updateRefineItems(subRefineItems.first)
                // Posted, so the broadcast happens after this chain has finished.
                dispatchSearchParameters(subRefineItems.second)
            }
            .dispose()
    }

    /**
     * The rules run against the current parameters; any parameters they return are dropped and
     * only the rows are kept.
     */
    private fun subscribeRefineItems(flowable: Flowable<List<RefineDrawerRow>>) {
        flowable
            .map { result -> collapseSingleSource(result) }
            .map { rowsIn -> applyInteractionRules(rowsIn, searchParameters) }
            .doOnError(ErrorLogConsumer3)
            .subscribe { sendData -> updateRefineItems(sendData.first) }
            .dispose()
    }

    /**
     * A list whose rows all share one source is taken as an update for that source alone and
     * spliced into the current rows; a mixed list replaces them whole.
     */
    private fun collapseSingleSource(refineList: List<RefineDrawerRow>): List<RefineDrawerRow> {
        var list = refineList
        if (refineList.isNotEmpty()) {
            val commonSourceId = commonSourceId(refineList)
            if (commonSourceId != null) {
                list = replaceSourceItems(refineList, commonSourceId)
            }
        }
        return list
    }

    /**
     * Like subscribeRefineItems, but carries the scroll index through untouched.
     */
    private fun subscribeSelectedIndex(flowable: Flowable<Pair<List<RefineDrawerRow>, Int>>) {
        flowable
            .map { fullResults -> Pair(collapseSingleSource(fullResults.first), fullResults.second) }
            .map { rowsIn -> Pair(applyInteractionRules(rowsIn.first, searchParameters).first, rowsIn.second) }
            .doOnError(ErrorLogConsumer1)
            .subscribe { res -> handleSelectionResult(res) }
            .dispose()
    }

    /**
     * The comparison runs when the posted block executes, against whatever searchParameters holds
     * then.
     */
    private fun dispatchSearchParameters(newSearchParameters: SearchParameters) {
        handler
            .post {
                // The field is set before notifying, so a notification that comes back into
                // onSearchParametersChanged compares equal and starts no refresh.
                if (searchParameters != newSearchParameters) {
                    searchParameters = newSearchParameters
                    SearchParametersBroadcaster
                        .getInstance()
                        .setAndNotify(this, searchParameters)
                }
                // Posted every time, whether or not the parameters changed.
                EventBus
                    .getDefault()
                    .post(RefineDrawerEmptyEvent())
            }
    }

    private fun updateRefineItems(refineItems: List<RefineDrawerRow>) {
        // An empty result keeps the previous rows, both on screen and for position lookups.
        if (refineItems.isNotEmpty()) {
            currentRefineItems = refineItems
            // The posted list gets a trailing blank row, while currentRefineItems keeps the list
            // without it.
            val itemsWithUnknown = withUnknownItem(
                currentRefineItems
            )
            EventBus
                .getDefault()
                .post(RefineDrawerListUpdateEvent(itemsWithUnknown))
        }
    }

    private fun applyInteractionRules(
        rowRdr: List<RefineDrawerRow>,
        searchParams: SearchParameters
    ): Pair<List<RefineDrawerRow>, SearchParameters> {
        // Updates the range's max distance before any rule reads it.
        updateDistanceFilter(searchParams)

        var res = Pair(rowRdr, searchParams)

        // Example: with rules R1 and R2, R2 gets R1's rows and parameters; every rule also sees
        // the full source list and the distance range.
        interactionRules.forEach { rdr ->
            res = rdr.applyRefine(
                res.first,
                res.second,
                dataSourceList.blockingFirst(),
                distanceRange
            )
        }

        return res
    }

    private fun updateDistanceFilter(searchParameters: SearchParameters) {
        // A null or "0" max distance leaves the previous range untouched; "25" sets it to 25.
        if (searchParameters.maxDistance != null && searchParameters.maxDistance != "0") {
            distanceRange?.setMaxDistance(searchParameters.maxDistance)
        }
    }

    private fun handleSelectionResult(results: Pair<List<RefineDrawerRow>, Int>) {
        updateRefineItems(results.first)

        // Scroll to the selected row.
        if (results.second >= 0) {
            // An index of -1, when the chip's source has no rows, causes no scroll.
            EventBus.getDefault().post(ScrollToRefinePositionEvent(results.second))
        }
    }

    private fun withUnknownItem(list: List<RefineDrawerRow>): List<RefineDrawerRow> {
        // A copy, so currentRefineItems never holds the blank row.
        val res = mutableListOf<RefineDrawerRow>()
        res.addAll(list)

        val item = RefineDrawerBlankSpaceRow(
            RefineSourceId(
            RefineSourceId.Type.UNKNOWN,
            null)
        )

        return addItem(res, item)
    }

    private fun postSelectionEvent(position: Int) {
        EventBus.getDefault().post(ScrollToRefinePositionEvent(position))
    }

    /**
     * The row's index inside its source is its adapter position minus the source's first-row
     * position; for example, position 6 in a source starting at 4 is index 2.
     */
    private fun propagateTextChange(position: Int, text: String) {
        val blockingFirst =
            findSourceByPosition(position).blockingFirst()
        // The returned rows are ignored on this path.
        blockingFirst?.first?.onSearchTextChanged(position - blockingFirst.second, text)
    }

    /**
     * Same offset as propagateTextChange, but the returned rows are used as the source's new rows.
     */
    private fun textChangeFlowable(position: Int, text: String): Flowable<List<RefineDrawerRow>> =
        findSourceByPosition(position)
            .map { result -> result.first.onSearchTextChanged(position - result.second, text) }

    /**
     * The source selects the row on a copy of the parameters, and the parameters it returns are
     * normalized by all sources; with no sources, the current parameters are used.
     */
    private fun createRowSelectionFlowable(position: Int): Flowable<Pair<List<RefineDrawerRow>, SearchParameters>> =
        findSourceByPosition(position)
            .map { result ->
                result.first.selectItem(
                    position - result.second,
                    SearchParametersFactory.Builder(searchParameters).build()
                )
            }
            .flatMap { subRes ->
                Flowable.just(
                    Pair(
                        subRes.first,
                        createSearchParamsFlowable(subRes.second).blockingLast(searchParameters)
                    )
                )
            }

    /**
     * Same as createRowSelectionFlowable, but asks the source to handle a tap with onItemTapped
     * instead of selectItem.
     */
    private fun createRowDeselectionFlowable(position: Int): Flowable<Pair<List<RefineDrawerRow>, SearchParameters>> =
        findSourceByPosition(position)
            .map { result ->
                result.first.onItemTapped(
                    position - result.second,
                    SearchParametersFactory.Builder(searchParameters).build()
                )
            }
            .flatMap { subRes ->
                Flowable.just(
                    Pair(
                        subRes.first,
                        createSearchParamsFlowable(subRes.second).blockingLast(searchParameters)
                    )
                )
            }

    /**
     * Each source updates from the histogram, and the rows are joined in source order; with no
     * sources, reduce emits nothing and no update follows.
     */
    private fun fetchHistogramRefineItems(histogram: SearchHistogram): Flowable<List<RefineDrawerRow>> =
        dataSourceList
            .concatMap (SourceListSpreaderForHistogram)
            .map { source -> source.updateHistogram(histogram) }
            .reduce { list, items -> appendAll(list, items) }
            .toFlowable()

    /**
     * Example: attributes make with a dependent model and price as a range give two new sources,
     * make with model as its child, then price.
     */
    private fun fetchMetaDataRefineItems(metaData: SearchMetaData): Flowable<List<RefineDrawerRow>> {
        // Stored first, so a repeat of this metadata is recognized.
        searchMetaData = metaData
        val attributeDataList = AttributeMapper().map(metaData)
        // Called on the old parameters before they are rebuilt with the same attribute list.
        searchParameters.updateAttributeDataSelections(attributeDataList)

        // Price type becomes "ALL" when the metadata has no price filter, and null otherwise.
        searchParameters = SearchParametersFactory.Builder(searchParameters)
            .setAttributes(attributeDataList)
            .setPriceType(
                if (!PriceFormatter.hasAnyPriceFilter(metaData))
                    "ALL"
                else
                    null
            )
            .build()

        // Keeps only sources that are not AttributeRefineRow, in a new list that the sources added
        // below are appended to.
        collectNonEmptySources()

        // Maps a parent attribute's name to its dependent attribute; if two attributes share a
        // parent, the later one wins.
        val childList = mutableMapOf<String, AttributeData>()
        for (attr in attributeDataList) {
            // Dependent attributes get no source of their own; they travel with their parent.
            if (attr.hasDependentParent()) {
                childList[attr.dependentParent] = attr
            }
        }

        for (attr in attributeDataList) {
            if (!attr.hasDependentParent()) {
                addAttributeSource(attr, childList[attr.name])
            }
        }

        // Each source, old and new, turns the metadata into rows, which are then joined in source
        // order.
        return dataSourceList
            .concatMap (SourceListSpreaderForMetaData)
            .map { source -> source.onMetaDataChanged(metaData) }
            .reduce { list, items -> appendAll(list, items) }
            .toFlowable()
    }

    /**
     * Only the source with the matching id gives its full rows; the rest give their collapsed
     * rows. The index is that source's first row in the new list, or -1.
     */
    private fun fetchSourceSelection(id: RefineSourceId?): Flowable<Pair<List<RefineDrawerRow>, Int>> =
        dataSourceList
            .concatMap (SourceListSpreaderForSource)
            .map { source -> if (id == source.sourceId) source.getRefineItems() else source.collapse() }
            .reduce { list, items -> appendAll(list, items) }
            .map { items -> Pair(items, indexOfSource(id, items)) }
            .toFlowable()

    /**
     * Threads one parameter object through the sources: S1 turns copy P0 into P1, then S2 turns P1
     * into P2, and so on. There is one emission per source, so the last emission holds every
     * source's changes.
     */
    private fun createSearchParamsFlowable(searchParameters: SearchParameters): Flowable<SearchParameters> {
        // A copy, so the sources never modify the caller's object.
        var newSearchParameters = SearchParametersFactory.Builder(searchParameters).build()
        return dataSourceList
            .concatMap (SourceListSpreaderForSearchParams)
            .map { source -> source.normalizeParameters(newSearchParameters) }
            .flatMap { searchParams ->
                newSearchParameters = searchParams
                // Stores each result so the next source's map step starts from it; this works
                // because each item passes both steps before the next one enters.
                Flowable.just(newSearchParameters)
            }
    }

    /**
     * Requires that position lies within currentRefineItems and that a source with that row's id
     * exists. Returns the first such source and the position of its first row.
     */
    private fun findSourceByPosition(position: Int): Flowable<Pair<BaseRefine, Int>> =
        dataSourceList.blockingFirst()
            .first { source -> currentRefineItems[position].sourceId == source.sourceId }
            .run { Flowable.just(Pair(this, indexOfSource(this.sourceId))) }

    /**
     * Returns -1 for a null id or when no row has it.
     */
    private fun indexOfSource(
        id: RefineSourceId?,
        items: List<RefineDrawerRow> = currentRefineItems
    ): Int {
        var index = -1

        if (id != null) {
            index = items.indexOfFirst { refinItem -> refinItem.sourceId == id }
        }

        return index
    }

    /**
     * Rebuilds every source's rows for the current parameters, then asks the caches for metadata
     * and a histogram. Their results are handled in onMetaDataLoaded and onHistogramLoaded when
     * the caches report them.
     */
    private fun refreshDataSources(force: Boolean) {
        val sourceFlowable = dataSourceList
            .concatMap (SourceListSpreaderForRefresh)
            .map { source -> source.updateParameters(searchParameters, force) }
            .reduce { list, items -> appendAll(list, items) }
            .toFlowable()
        subscribeRefineItems(sourceFlowable)

        SearchMetaDataCache.getInstance().loadMetaData(searchParameters.categoryId)
        SearchHistogramCache.getInstance().requestHistogram(searchParameters)
    }

    override fun onLoadingChanged(loading: Boolean) {
        // Not implemented.
    }

    override fun onError(error: ApiError?) {
        // Not implemented.
    }

    /**
     * Resets every source in the list; the list itself is kept.
     */
    private fun disposeSources() {
        dataSourceList
            .concatMap (SourceListSpreaderForClose)
            .map(DisposeSourceConsumer)
            .subscribe()
    }

    /**
     * Example: rows from B and B give B; rows from B and C give null.
     */
    private fun commonSourceId(list: List<RefineDrawerRow>): RefineSourceId? {
        if (list.isEmpty()) return null

        val source = list[0].sourceId
        val count = list
            .filter { it.sourceId == source }
            .count()

        return if (count == list.size) source else null
    }

    private fun addAttributeSource(attribute: AttributeData, child: AttributeData?) {
        // Attributes not supported for search add no source.
        if (!attribute.isSupportedForSearch) {
            return
        }

        // Boolean and enum attributes get a dependent source, with their child when one exists;
        // every other type gets a range source.
        val attrRow = if (attribute.type === AttributeData.AttributeType.BOOLEAN
            || attribute.type === AttributeData.AttributeType.ENUM) {
            if (child != null) {
                DependentAttributeRefine(attribute, child)
            } else {
                DependentAttributeRefine(attribute)
            }
        } else {
            AttributeRangeRefineRow(attribute)
        }

        // Appended after the existing sources, so attribute rows follow the non-attribute ones.
        addDataSource(attrRow)
    }

    private fun reloadDefaultSources() {
        // Only an empty list is replaced, so sources loaded earlier stay.
        if (dataSourceList.isEmpty().blockingGet()) {
            dataSourceList = Flowable.just(appConfig.refineFilters)
        }
    }

    private fun loadInteractionRules() {
        interactionRules = appConfig.refineModels
    }

    private fun addDataSource(refine: BaseRefine) {
        // Appends to the list the current emission holds and wraps that same list again.
        val list = if (dataSourceList.isEmpty().blockingGet()) mutableListOf() else dataSourceList.blockingLast()

        list.run {
            add(refine)
            dataSourceList = Flowable.just(this)
        }

        // Primes the new source with the current parameters; its rows are ignored here and built
        // later by the metadata chain.
        refine.updateParameters(searchParameters, false)
    }

    private fun collectNonEmptySources() {
        if (dataSourceList.isEmpty().blockingGet()) {
            return
        }

        // Collected into a new list by toList rather than edited in place.
        dataSourceList = Flowable.just(
            dataSourceList
                .concatMap (SourceListSpreaderForRowClick)
                .filter(NonAttributeSourceFilter)
                .toList()
                .blockingGet()
        )
    }

    /**
     * Assumes a source's rows sit together: count rows are removed from its first index. Example:
     * current rows A1, A2, B1, C1 with replacement B1', B2' give A1, A2, B1', B2', C1. If the
     * source has no rows, the current list comes back unchanged.
     */
    private fun replaceSourceItems(
        replacement: List<RefineDrawerRow>,
        source: RefineSourceId
    ): MutableList<RefineDrawerRow> {
        val res = mutableListOf<RefineDrawerRow>()
        res.addAll(currentRefineItems)

        var count = 0
        var index = -1

        for (i in res.indices) {
            if (res[i].sourceId == source) {
                if (index == -1) {
                    index = i
                }
                count++
            }
        }

        if (index != -1) {
            for (i in 0 until count) {
                res.removeAt(index)
            }
            res.addAll(index, replacement)
        }

        return res
    }

    /**
     * Appends in place and returns the same list.
     */
    private fun <T> addItem(list: MutableList<T>, item: T): MutableList<T> =
        list.run {
            add(item)
            this
        }

    /**
     * Appends into the first list in place, so in each reduce the first source's returned list
     * grows and must support addAll.
     */
    private fun <T> appendAll(list: List<T>, items: List<T>): List<T> =
        (list as MutableList<T>).run {
            addAll(items)
            this
        }

    /**
     * Each spreader turns the single emitted source list into one emission per source, in order.
     */
    private object SourceListSpreaderForHistogram : Function<MutableList<BaseRefine>, Flowable<BaseRefine>> {
        override fun apply(t: MutableList<BaseRefine>): Flowable<BaseRefine> = Flowable.fromIterable(t)
    }

    private object SourceListSpreaderForMetaData : Function<MutableList<BaseRefine>, Flowable<BaseRefine>> {
        override fun apply(t: MutableList<BaseRefine>): Flowable<BaseRefine> = Flowable.fromIterable(t)
    }

    private object SourceListSpreaderForSource : Function<MutableList<BaseRefine>, Flowable<BaseRefine>> {
        override fun apply(t: MutableList<BaseRefine>): Flowable<BaseRefine> = Flowable.fromIterable(t)
    }

    private object SourceListSpreaderForRefresh : Function<MutableList<BaseRefine>, Flowable<BaseRefine>> {
        override fun apply(t: MutableList<BaseRefine>): Flowable<BaseRefine> = Flowable.fromIterable(t)
    }

    private object SourceListSpreaderForClose : Function<MutableList<BaseRefine>, Flowable<BaseRefine>> {
        override fun apply(t: MutableList<BaseRefine>): Flowable<BaseRefine> = Flowable.fromIterable(t)
    }

    /**
     * Resets one source; the Unit result is discarded.
     */
    private object DisposeSourceConsumer : Function<BaseRefine, Unit> {
        override fun apply(source: BaseRefine) = source.reset()
    }

    private object SourceListSpreaderForSearchParams : Function<MutableList<BaseRefine>, Flowable<BaseRefine>> {
        override fun apply(t: MutableList<BaseRefine>): Flowable<BaseRefine> = Flowable.fromIterable(t)
    }

    /**
     * Keeps sources that are not AttributeRefineRow, so the next metadata load can add a fresh set
     * of attribute sources.
     */
    private object NonAttributeSourceFilter : Predicate<BaseRefine> {
        override fun test(t: BaseRefine): Boolean = t !is AttributeRefineRow
    }

    private object SourceListSpreaderForRowClick : Function<MutableList<BaseRefine>, Flowable<BaseRefine>> {
        override fun apply(t: MutableList<BaseRefine>): Flowable<BaseRefine> = Flowable.fromIterable(t)
    }

    /**
     * Each error logger logs under the provider's tag and handles nothing else.
     */
    private object ErrorLogConsumer3 : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Logger.logErrorWithThrowable(
                TAG,
                "Error in RefineDrawerDataProvider flowable: ",
                t
            )
        }
    }

    private object ErrorLogConsumer2 : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Logger.logErrorWithThrowable(
                TAG,
                "Error in RefineDrawerDataProvider flowable: ",
                t
            )
        }
    }

    private object ErrorLogConsumer1 : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Logger.logErrorWithThrowable(
                TAG,
                "Error in RefineDrawerDataProvider flowable: ",
                t
            )
        }
    }

    companion object {
        private val TAG = Logger.tagFor(RefineDrawerDataProvider::class.java)
    }
}
