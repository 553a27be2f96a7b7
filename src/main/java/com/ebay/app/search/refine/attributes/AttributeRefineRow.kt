package com.ebay.app.search.refine.attributes

import com.ebay.app.common.models.AttributeData
import com.ebay.app.search.chips.models.RefineSourceId
import com.ebay.app.search.models.SearchParameters

/**
 * An abstract base class that can be use to create [TextRefineOption] children for attributes. To
 * define a custom child to handle different [AttributeData.AttributeType], just extend this class
 * and the [TextRefineOption]
 *
 * @property attributeData The [AttributeData] whose values can be used to manipulate and
 * parameterize the [TextRefineOption].
 */
abstract class AttributeRefineRow(protected val attributeData: AttributeData) : TextRefineOption() {
    /**
     * Gives subclasses access to [attributeData]
     */
    protected fun expand(): AttributeData {
        // Returns the same instance, so changes made by subclasses alter this row's data.
        return attributeData
    }

    override val sourceId: RefineSourceId get() {
        // Rows for the same attribute share a sourceId keyed by the attribute name; the diff
        // callback matches rows by it.
        return RefineSourceId(RefineSourceId.Type.ATTRIBUTE, attributeData.name)
    }

    override fun getTitle(): String {
        return attributeData.displayString ?: ""
    }

    /**
     * @return The value of the attribute from the parameters passed in
     */
    override fun computeValue(searchParameters: SearchParameters): String {
        // A missing attribute yields "".
        return searchParameters.attributes[attributeData.name] ?: ""
    }
}
