package com.ebay.app.search.refine.attributes

import android.text.InputType
import com.ebay.app.R
import com.ebay.app.common.models.AttributeData
import com.ebay.app.common.models.AttributeData.AttributeType
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.utils.ParseUtils
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.search.refine.models.RefineDrawerRow
import com.ebay.app.search.refine.models.RefineDrawerTextEntryRow

/**
 * A [AttributeRefineRow] that displays its option as a single or range of text values.
 */
class AttributeRangeRefineRow(attributeData: AttributeData) : AttributeRefineRow(attributeData) {

    /**
     * @property pendingUpdate Since this row can be modified via text updates, the value should
     * only be updated when a row is selected.
     */
    private var pendingUpdate = false

    /**
     * Separates the min and max values of a range
     */
    private val separator: String = ","

    /**
     * -1 means no bound; unparsable input also falls back to it.
     */
    private var minValue: Int = -1
    private var maxValue: Int = -1

    override fun updateParameters(searchParameters: SearchParameters, withTransition: Boolean): List<RefineDrawerRow> {

        super.updateParameters(searchParameters, withTransition)
        // Runs after super, reloading min and max from the parameters.
        parseFromParameters(searchParameters)

        return visibleItems
    }

    override fun onSearchTextChanged(lastFieldChanged: Int, text: String): List<RefineDrawerRow> {

        // Allow reset when String is empty
        pendingUpdate = true
        // Field 1 is the min entry; any other field number updates the max. Empty or non-numeric
        // text sets the bound to -1, and pendingUpdate is still set so clearing a field can reset
        // the attribute.
        if (lastFieldChanged == 1) {
            minValue = text.toIntOrNull() ?: -1
        } else {
            maxValue = text.toIntOrNull() ?: -1
        }

        return visibleItems
    }

    override fun selectItem(selectedItem: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        // Only want to modify parameters if values have changed
        val params = if (pendingUpdate) {
            val newParameters = SearchParametersFactory.Builder(searchParameters)
            applyToBuilder(newParameters)
            newParameters.build()
        } else {
            searchParameters
        }
        return super.selectItem(selectedItem, params)
    }

    override fun normalizeParameters(searchParameters: SearchParameters): SearchParameters {
        // Only want to modify parameters if values have changed
        return if (pendingUpdate) {
            val newParameters = SearchParametersFactory.Builder(searchParameters)
            applyToBuilder(newParameters)
            newParameters.build()
        } else {
            searchParameters
        }
    }

    private fun applyToBuilder(newParameters: SearchParametersFactory.Builder) {
        // Cleared first so the same edits are not applied again on the next select or normalize.
        pendingUpdate = false

        val newValue = buildValueString()
        // Example: a range with min 5 and max -1 gives "5,". A stored null or empty value matches
        // "," or "", so clearing both bounds is not a change.
        val hasChanged = !valuesMatch(expand().selectedOption, newValue)

        if (hasChanged) {
            // Updates the shared AttributeData before analytics and the builder read it.
            expand().selectedOption = newValue
            sendParameterChangeAnalytics(expand().name, expand().selectedOption)
            newParameters.updateAttribute(expand())
        }
    }

    /**
     * Keeps empty the same as comma separated values. E.g. "," is the same as ""
     *
     * @param first First String to check
     * @param second Second String to check
     * @return true if first is equivalent to second
     */
    private fun valuesMatch(first: String?, second: String): Boolean {
        // Only ranges treat "," as equal to empty; single values compare exactly.
        return if (isRange) {
            when {
                first.isNullOrEmpty() -> second == separator || second.isEmpty()
                else -> first == second
            }
        } else {
            first == second
        }
    }

    override fun buildList(): MutableList<RefineDrawerRow> {
        val rows = super.buildList()

        // For a single value the min row has an empty label and is the last row in the selection.
        rows.add(
            RefineDrawerTextEntryRow(
                sourceId, if (isRange)
                    context.resources.getString(R.string.min)
                else
                    "", if (minValue > -1) minValue.toString() else "",
                getInputType(),
                isLastInSelection = !isRange
            )
        )
        if (isRange) {
            rows.add(
                RefineDrawerTextEntryRow(
                    sourceId,
                    context.resources.getString(R.string.max),
                    if (maxValue > -1) maxValue.toString() else "",
                    getInputType(),
                    isLastInSelection = true
                )
            )
        }

        return rows
    }

    override fun getSummary(): String {

        // Zero counts as unset here and in formatBound, even though a min of 0 can be parsed and
        // shown in the entry row.
        return when {
            (minValue > 0 || maxValue > 0) -> {
                if (isRange) {
                    MiscUtils.formatRange(minValue, maxValue)
                } else {
                    minValue.toString()
                }
            }
            else -> ""
        }
    }

    /**
     * @return The value of the attribute from the parameters passed in
     */
    override fun computeValue(searchParameters: SearchParameters): String {
        return searchParameters.attributes?.get(expand().name) ?: ""
    }

    private fun getInputType(): Int {
        return when (expand().type) {
            // STRING and UNKNOWN get a text keyboard, FLOAT allows decimals, every other type gets
            // a plain number keyboard.
            AttributeData.AttributeType.STRING, AttributeType.UNKNOWN -> InputType.TYPE_CLASS_TEXT
            AttributeData.AttributeType.FLOAT -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            else -> InputType.TYPE_CLASS_NUMBER
        }
    }

    /**
     * @return true if this [AttributeRefineRow] accepts a range input.
     */
    private val isRange: Boolean
        get() = AttributeType.RANGE.name == expand().subType ||
                AttributeType.RANGE.name.equals(
                    expand().searchStyle,
                    true
                )

    /**
     * Using [parameters] parse the min and max values and store them locally.
     *
     * @param parameters Parameters to update from
     */
    private fun parseFromParameters(parameters: SearchParameters) {
        val attValue: String? = parameters.attributes[expand().name]
        minValue = -1
        maxValue = -1
        if (attValue != null) {
            val splitValue = attValue.split(separator)
            if (!splitValue.isEmpty()) {
                // "10,20" gives min 10 and max 20; "10" sets only the min and leaves the max
                // at -1; non-numeric parts become -1.
                minValue = ParseUtils.parseIntOrDefault(splitValue[0], -1)

                if (splitValue.size > 1) {
                    maxValue = ParseUtils.parseIntOrDefault(splitValue[1], -1)
                }
            }
        }
    }

    /**
     * Build a String using the rows from the local storage.
     *
     * @return Range query that represents this
     */
    private fun buildValueString(): String {
        // Example: min 100 and max -1 give "100,"; min -1 and max 200 give ",200".
        return if (isRange) {
            String.format(
                "%s,%s",
                formatBound(minValue), formatBound(maxValue)
            )
        } else {
            formatBound(minValue)
        }
    }

    /**
     * @param bound Number to format as a String
     * @return A String that will represent [bound] and be used in the conversion to the query
     * String. If [bound] is below or equal to 0 then its represented as an empty String.
     */
    private fun formatBound(bound: Int) = if (bound > 0) bound.toString() else ""

    override fun getItemCount(): Int {
        if (isExpanded) {
            // A range shows an extra row for its max value
            return if (isRange) 3 else 2
        }
        return super.getItemCount()
    }
}
