/*
 * Offers the search's sort order as choices in the refine drawer: a header row, one option row per
 * supported sort type and a trailing divider. The supported types come from search metadata, the
 * selected sort key lives in value, and choosing a row writes that key into the search parameters
 * through a builder and reports it to analytics.
 */
package com.ebay.app.search.refine.attributes

import com.ebay.app.R
import com.ebay.app.common.models.ad.SupportedValuesContainer
import com.ebay.app.search.chips.models.RefineSourceId
import com.ebay.app.search.models.SearchMetaData
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory.Builder
import com.ebay.app.search.refine.models.RefineDrawerDividerRow
import com.ebay.app.search.refine.models.RefineDrawerOptionRow
import com.ebay.app.search.refine.models.RefineDrawerRow

class SortRefinement : TextRefineOption() {

    override fun getTitle(): String =
            context.resources.getString(R.string.SortByLabel)

    override fun getSummary(): String =
            sortTypes.getLabelForValue(value)

    override val sourceId: RefineSourceId
        get() = RefineSourceId(RefineSourceId.Type.SORT_TYPE, null)

    private var sortTypes = SupportedValuesContainer()

    override fun computeValue(searchParameters: SearchParameters) = searchParameters.sortType

    override fun hasHeader() = true

    override fun onItemSelected(position: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        // Row 0 is the header and the last row is the divider, so row p maps to supportedValues[p
        // - 1]; with three sort types, rows 1 to 3 pick a type and row 4 returns the parameters
        // unchanged.
        return if (position < getItemCount() - 1) {
            value = getSortTypeValueFromViewPosition(position)
            sendParameterChangeAnalytics("sortType", value)
            val parameters = Builder(searchParameters).setSortType(value).build()
            pairWith(parameters)
        } else pairWith(searchParameters);
    }

    private fun getSortTypeValueFromViewPosition(position: Int) =
            getSortTypeValueAtPosition(position - 1/* -1 for header */)

    private fun getSortTypeValueAtPosition(position: Int) = sortTypes.supportedValues[position].value

    override fun onMetaDataChanged(data: SearchMetaData?): List<RefineDrawerRow> {
        // Null metadata or an identical list of supported values leaves the current sort types and
        // selection alone.
        if (data != null && sortTypes.supportedValues != data.sortTypes?.supportedValues) {
            applySortTypes(data)
        }

        return visibleItems
    }

    private fun applySortTypes(data: SearchMetaData) {
        ensureSelectedValue(data.sortTypes)
        sortTypes = data.sortTypes
    }

    private fun ensureSelectedValue(container: SupportedValuesContainer) {
        // The current key is kept only if the new container has a label for it; otherwise the
        // first supported value is chosen, or an empty string when there are none.
        if (container.getLabelForValue(value).isNullOrEmpty() ) {
            value = container.supportedValues.firstOrNull()?.value ?: ""
        }
    }

    override val visibleItems: List<RefineDrawerRow>
        get() {
            // The divider is added to the base list, which together with the header gives the +2
            // in getItemCount.
            val list = super.visibleItems as MutableList
            if (!isHidden) {
                list.add(RefineDrawerDividerRow(sourceId))
            }

            return list
        }

    override fun buildList(): MutableList<RefineDrawerRow> {
        val list = super.buildList()
        for (i in 0 until sortTypes.supportedValues.size) {
            // Each option's content description ends with its 0-based index, so the option at row
            // 1 carries index 0.
            list.add(RefineDrawerOptionRow(
                    sourceId,
                    sortTypes.getLabelForValue(getSortTypeValueAtPosition(i)),
                    isChecked = value == getSortTypeValueAtPosition(i),
                    contentDescription = context.getString(R.string.SortByItemPosition) + i
            ))
        }
        return list
    }

    override fun getItemCount(): Int =
            if (isExpanded) sortTypes.supportedValues.size + 2 else super.getItemCount()
}
