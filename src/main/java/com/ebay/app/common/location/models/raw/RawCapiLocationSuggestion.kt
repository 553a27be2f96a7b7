package com.ebay.app.common.location.models.raw

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Contains the raw XML of a single location suggestion. The members in this object match the XML elements exactly, so there is no remapping here.
 */
@Root(name="location-suggestion", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/suggestions/v1", prefix = "sug")
class RawCapiLocationSuggestion {

    /**
     * All three elements are required by Simple XML default, so a suggestion missing one fails to
     * parse; the non-strict root ignores extra elements.
     */
    @field:Element(name = "suggestion-type")
    @Namespace(reference = "http://www.belrevex.com/schema/suggestions/v1")
    var suggestionType: String? = null

    @field:Element(name = "keyword")
    @Namespace(reference = "http://www.belrevex.com/schema/suggestions/v1")
    var keyword: String? = null

    @field:Element(name = "location")
    @Namespace(reference = "http://www.belrevex.com/schema/suggestions/v1")
    var location: RawCapiLocation? = null
}
