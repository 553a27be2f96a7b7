/*
 * Lets the user pick a price type for the search from the refine drawer, with minimum and maximum
 * price entries under the price-range type. Price types arrive through onMetaDataChanged, the
 * selected key lives in value, and the min and max prices live in fields where -1 means unset.
 * Typing a price only marks the range as pending; selectItem or normalizeParameters later write
 * the type and range into the search parameters. buildList, expand and positionToPriceIndex must
 * count rows the same way, with the range type taking three rows.
 */
package com.ebay.app.search.refine.attributes

import android.text.InputType
import com.ebay.app.R
import com.ebay.app.common.models.PriceType
import com.ebay.app.common.utils.PriceFormatter
import com.ebay.app.search.chips.models.RefineSourceId
import com.ebay.app.search.models.SearchMetaData
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory.Builder
import com.ebay.app.search.refine.models.RefineDrawerOptionRow
import com.ebay.app.search.refine.models.RefineDrawerRow
import com.ebay.app.search.refine.models.RefineDrawerTextEntryRow

class PriceRefinement : TextRefineOption() {

    /**
     * Sentinel for an unset price, used in both the text rows and the parameters; empty or
     * non-numeric input also becomes -1.
     */
    private val unsetValue = -1

    private var priceTypes: List<PriceType> = ArrayList()

    private var minPrice: Int = unsetValue
    private var maxPrice: Int = unsetValue

    /**
     * Positions of the min and max text rows, reset and reassigned by every buildList so
     * onSearchTextChanged can tell which field was edited; both stay -1 when there is no range
     * type.
     */
    private var minPriceItemPosition = -1
    private var maxPriceItemPosition = -1

    // When the user edits the minimum or maximum price, this will be true.
    private var pendingPriceRange = false

    override fun getTitle(): String =
            context.resources.getString(R.string.Price)

    /**
     * 'ALL' shows no summary and 'PRICE_RANGE' shows the formatted range; any other key shows that
     * type's label, or nothing when the key isn't among the loaded types.
     */
    override fun getSummary(): String =
            if (value == "ALL") "" else
            if (value == "PRICE_RANGE")
                PriceFormatter.getPriceRangeLabel(value, minPrice, maxPrice, priceTypes)
            else if (value.isNotEmpty())
                // Show the label of the selected price type.
                priceTypes.firstOrNull { value == it.key }?.run { value}
                    ?: ""
            else ""

    override val sourceId: RefineSourceId
        get() = RefineSourceId(RefineSourceId.Type.PRICE, null)

    /**
     * The prices are copied first, so they are already current when the super call returns its
     * rows.
     */
    override fun updateParameters(searchParameters: SearchParameters, refresh: Boolean): List<RefineDrawerRow> {
        minPrice = searchParameters.minPrice
        maxPrice = searchParameters.maxPrice
        return super.updateParameters(searchParameters, refresh)
    }

    override fun computeValue(searchParameters: SearchParameters) = searchParameters.priceType ?: ""

    override fun selectItem(position: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        // The min and max prices aren't applied to the search parameters when we update them.
        // When selectItem() gets called, we'll ensure that they're applied, if necessary.
        return if (pendingPriceRange)  {
            val factory = Builder(searchParameters).setPriceType(value)
            applyPriceRange(factory)
            val parameters = factory.build()
            super.selectItem(position, parameters)
        } else super.selectItem(position, searchParameters)
    }

    override fun onItemSelected(position: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        val index = positionToPriceIndex(position)
        // An index on the range type covers its option row and both text rows, so these leave the
        // parameters unchanged and the typed prices wait for selectItem or normalizeParameters.
        return if (priceTypes[index].key != "PRICE_RANGE") {
            pendingPriceRange = false
            selectPriceType(index, searchParameters)
        } else pairWith(searchParameters)
    }

    private fun selectPriceType(position: Int, parameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        value = priceTypes[position].key
        sendParameterChangeAnalytics("price", describeChange(parameters))

        val builder = Builder(parameters).setPriceType(value)
        applyPriceRange(builder)
        return pairWith(builder.build())
    }

    /**
     * Every path that builds parameters calls this, so it also clears the pending flag; for any
     * type but the range, both prices are reset to -1 before being written.
     */
    private fun applyPriceRange(builder: Builder) {
        pendingPriceRange = false

        // If we're not searching for a range, clear the min and max prices.
        if (value != "PRICE_RANGE") {
            minPrice = unsetValue
            maxPrice = minPrice
        }

        builder.setMinPrice(minPrice)
            .setMaxPrice(maxPrice)
    }

    override fun onSearchTextChanged(position: Int, newText: String): List<RefineDrawerRow> {
        pendingPriceRange = true

        if (position == minPriceItemPosition) {
            minPrice = newText.toIntOrNull() ?: unsetValue
        } else if (position == maxPriceItemPosition) {
            maxPrice = newText.toIntOrNull() ?: unsetValue
        }

        // If the user set either a min or max price, compute it the price type now if necessary, so
        // that we can highlight the correct row in the refine drawer.
        if (minPrice != unsetValue || maxPrice != unsetValue) {
            // Example with types [FIXED, PRICE_RANGE] and FIXED selected: price is 0 and range 1,
            // so typing a price moves the selection to PRICE_RANGE. When PRICE_RANGE is already
            // selected, the first branch matches it, range stays -1 and value is left as it is.
            var price = -1
            var range = -1
            priceTypes.forEachIndexed { index, priceType ->
                if (priceType.key == value) {
                    price = index
                } else if (priceType.key == "PRICE_RANGE") {
                    range = index
                }
            }

            if (range > -1 && price > -1) {
                value = priceTypes[range].key
            }
        }

        return visibleItems
    }

    /**
     * When a range is pending, the current type is reselected so the typed prices get applied; if
     * value isn't among the types, indexOfPriceType falls back to the first type.
     */
    override fun normalizeParameters(searchParameters: SearchParameters): SearchParameters {
        // If nothing has changed, we can skip reselecting the price type.
        return if (!pendingPriceRange) super.normalizeParameters(searchParameters)
            else selectPriceType(indexOfPriceType(value), searchParameters).second
    }

    private fun indexOfPriceType(string: String): Int {
        val index = priceTypes.indices.firstOrNull {
            priceTypes[it].key == string
        }

        return index ?: 0
    }

    override fun onMetaDataChanged(data: SearchMetaData?): List<RefineDrawerRow> {
        // An unchanged list keeps the selection; with two or more types and nothing selected, the
        // first type becomes the default.
        if (data != null && priceTypes != PriceFormatter.buildPriceTypes(data)) {
            priceTypes = PriceFormatter.buildPriceTypes(data)
            if (hasMultiplePriceTypes() && value.isEmpty()) {
                value = priceTypes[0].key
            }
        }
        return visibleItems
    }

    override val visibleItems: List<RefineDrawerRow>
        get() {
            // Hidden is recomputed on each read, so with fewer than two price types no rows show
            // and getItemCount returns 0.
            isHidden = !hasMultiplePriceTypes()
            return super.visibleItems
        }

    override fun buildList(): MutableList<RefineDrawerRow> {
        val list = super.buildList()
        minPriceItemPosition = -1
        maxPriceItemPosition = -1

        // Starts at 1, matching the leading row counted by expand. With [FIXED, PRICE_RANGE,
        // SWAP], FIXED is row 1, the range option row 2, min row 3, max row 4 and SWAP row 5.
        var resolvedPosition = 1
        priceTypes.forEach { priceType ->
            val selected = priceType.key == value
            list += RefineDrawerOptionRow(sourceId, priceType.value, isChecked = selected)
            resolvedPosition ++
            if (priceType.key == "PRICE_RANGE") {
                minPriceItemPosition = resolvedPosition
                list += RefineDrawerTextEntryRow(sourceId, context.resources.getString(R.string.MinimumPrice),
                        if (minPrice == unsetValue) "" else minPrice.toString(), InputType.TYPE_CLASS_NUMBER, false,
                        contentDescription = context.getString(R.string.PriceItemPositionMin))
                resolvedPosition++
                maxPriceItemPosition = resolvedPosition
                list += RefineDrawerTextEntryRow(sourceId, context.resources.getString(R.string.MaximumPrice),
                        if (maxPrice == unsetValue) "" else maxPrice.toString(), InputType.TYPE_CLASS_NUMBER, false,
                        contentDescription = context.getString(R.string.PriceItemPositionMax), isLastInSelection = true)
                resolvedPosition ++
            }
        }
        return list
    }

    /**
     * Expanded row total: one leading row, one per price type and two more for the range text
     * rows; the example above gives 1 + 1 + 3 + 1 = 6.
     */
    private fun expand(): Int {
        var count = 1

        priceTypes.forEach { priceType ->
            count += if (priceType.key == "PRICE_RANGE") {
                3
            } else 1
        }

        return count
    }

    /**
     * Subtracts each type's row count until the countdown reaches zero. With [FIXED, PRICE_RANGE,
     * SWAP], position 4 gives 4 - 1 - 3 = 0, index 1, and position 5 gives 5 - 1 - 3 - 1 = 0,
     * index 2. Position 0, or one past all rows, returns -1.
     */
    private fun positionToPriceIndex(position: Int): Int {
        var countdown = position
        if (countdown > 0) {
            priceTypes.forEachIndexed { index, priceType ->
                countdown -= if (priceType.key == "PRICE_RANGE") {
                    3
                } else 1

                if (countdown <= 0) {
                    return index
                }
            }
        }

        return -1
    }

    override fun getItemCount(): Int =
            if (isHidden) 0 else if (isExpanded) expand() else super.getItemCount()

    // Only show the price refine UI if more than one price type is returned.
    private fun hasMultiplePriceTypes() = priceTypes.size > 1

    private fun describeChange(parameters: SearchParameters) =
            String.format("PriceType: [ old:%s, new:%s ] MinPrice: [ old:%d, new:%d ] MaxPrice: [ old:%d, new:%d ]",
                parameters.priceType, value, parameters.minPrice, minPrice, parameters.maxPrice,
                maxPrice)
}
