/*
 * Base for refine options whose state is a single string: each updateParameters call runs the base
 * update, sets value from the subclass's computeValue for the new parameters, then returns
 * visibleItems.
 */
package com.ebay.app.search.refine.attributes

import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.refine.models.RefineDrawerRow

abstract class TextRefineOption : BaseRefine() {
    protected var value: String = ""

    override fun updateParameters(
        searchParameters: SearchParameters,
        showExpandedSelection: Boolean
    ): List<RefineDrawerRow> {
        super.updateParameters(searchParameters, showExpandedSelection)
        updateValue(searchParameters)
        return visibleItems
    }

    open fun updateValue(searchParameters: SearchParameters) {
        value = computeValue(searchParameters)
    }

    abstract fun computeValue(searchParameters: SearchParameters): String
}
