/*
 * Holds the shared expand and collapse state and the row-building logic for one section of the
 * refine drawer; subclasses supply a title, summary and source id and may override the row
 * builders. Callers feed in events such as parameter updates, row selections, taps, search text,
 * metadata and histogram changes, and each handler returns the rows to show, usually through
 * visibleItems. visibleItems chooses between the collapsed list from buildDefaultList and the
 * expanded list from buildList, based on isExpanded and isHidden. Row 0 acts as the header:
 * selectItem toggles expansion for it and forwards every other position to onItemSelected.
 */
package com.ebay.app.search.refine.attributes

import android.content.Context

import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.search.chips.models.RefineSourceId
import com.ebay.app.search.models.SearchHistogram
import com.ebay.app.search.models.SearchMetaData
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.refine.models.RefineDrawerLabelRow
import com.ebay.app.search.refine.models.RefineDrawerRow

abstract class BaseRefine(
    val context: Context = AppInstance.getInstance().applicationContext,
    val analyticsBuilder: AnalyticsBuilder = AnalyticsBuilder()
) {
    /**
     * Formats the SearchHint resource with the lowercased title, so a title of "Category" is
     * inserted as "category".
     */
    protected val searchHint :String get() = context.getString(R.string.SearchHint, getTitle().lowercase())

    companion object

    /**
     * Changes only through expand, collapse and updateParameters, so visibleItems and
     * getRefineItems can treat it as the single expansion flag.
     */
    var isExpanded: Boolean = false; private set

    var isHidden: Boolean = false

    open fun normalizeParameters(searchParameters: SearchParameters): SearchParameters = searchParameters

    /**
     * The base behaviour only resets expansion when more items are being loaded, and it returns no
     * rows; subclasses call it first and then build their own result.
     */
    open fun updateParameters(searchParameters: SearchParameters, loadMoreItems: Boolean): List<RefineDrawerRow> {
        if (loadMoreItems) {
            isExpanded = false
        }
        return mutableListOf()
    }

    /**
     * A collapsed refine is expanded as a side effect. An already expanded one returns buildList
     * directly, without the isHidden check that visibleItems applies.
     */
    fun getRefineItems() =  if (!isExpanded) expand() else buildList()

    protected open val visibleItems: List<RefineDrawerRow>
        get() =
            when {
                // Hidden takes priority over expansion, so a hidden refine yields an empty list
                // even while isExpanded is true.
                isHidden -> mutableListOf()
                isExpanded -> buildList()
                else -> buildDefaultList()
            }

    abstract val sourceId: RefineSourceId

    abstract fun getTitle(): String

    abstract fun getSummary(): String

    open fun reset() { /* Override on refines with state */ }

    private fun expand(): List<RefineDrawerRow> {
        isExpanded = true
        return visibleItems
    }

    fun collapse(): List<RefineDrawerRow> {
        isExpanded = false
        return visibleItems
    }

    /**
     * Content for the expanded refine.
     */
    protected open fun buildList(): MutableList<RefineDrawerRow> = mutableListOf(buildDefaultItem())

    /**
     * The collapsed (and/or default) version of the refine.
     */
    protected open fun buildDefaultList(): MutableList<RefineDrawerRow> = mutableListOf(buildDefaultItem())

    /**
     * Position 0 is the header row and toggles between collapse and expand without touching the
     * parameters; positions from 1 up are passed to onItemSelected.
     */
    open fun selectItem(position: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        return if (position == 0) {
            if (isExpanded) {
                collapse() to searchParameters
            } else {
                expand() to searchParameters
            }
        } else {
            onItemSelected(position, searchParameters)
        }
    }

    /**
     * The header was 'not' selected.
     */
    protected open fun onItemSelected(position: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        return pairWith(searchParameters)
    }

    /**
     * The drawer has been tapped
     */
    open fun onItemTapped(position: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        return pairWith(searchParameters)
    }

    /**
     * Pairs the current rows with the given parameters unchanged, which is the default result for
     * the selection and tap handlers.
     */
    protected fun pairWith(searchParameters: SearchParameters) = visibleItems to searchParameters

    open fun onSearchTextChanged(position: Int, newText: String): List<RefineDrawerRow> {
        return visibleItems
    }

    open fun onMetaDataChanged(data: SearchMetaData?): List<RefineDrawerRow> {
        return visibleItems
    }

    open fun updateHistogram(histogram: SearchHistogram?): List<RefineDrawerRow> {
        return visibleItems
    }

    /**
     *  The total number of refine items.
     *
     *  This should be the value returned by [buildDefaultList] if the refine is not [isExpanded],
     *  or the value returned by [buildList] if the refine [isExpanded]
     */
    open fun getItemCount(): Int =
        if (!isHidden && !isExpanded) 1 + if (hasHeader()) 1 else 0
        else 0

    /**
     * Copies isExpanded into the label row so the header reflects the current state, with the
     * summary as its value.
     */
    protected open fun buildDefaultItem(): RefineDrawerRow =
        RefineDrawerLabelRow(
            sourceId,
            label = getTitle(),
            value = getSummary(),
            isExpanded = isExpanded
        )

    /**
     * Records a secondary action named RefineDrawerParameterChanged, with the attribute type as
     * the category name and the chosen value as the label; another builder can be passed in place
     * of the shared analyticsBuilder.
     */
    protected open fun sendParameterChangeAnalytics(attributeType: String, label: String, builder: AnalyticsBuilder = analyticsBuilder) {
        builder.setCategoryName(attributeType)
            .setLabel(label)
            .trackSecondaryAction("RefineDrawerParameterChanged")
    }

    protected open fun isCollapsible(): Boolean = false

    open fun hasHeader() = false

}
