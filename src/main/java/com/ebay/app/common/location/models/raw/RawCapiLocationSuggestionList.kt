/*
 * Maps the XML suggestions root to a list of location-suggestion entries. Unknown elements are
 * ignored because strict is false.
 */
package com.ebay.app.common.location.models.raw

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Represents the raw XML list of location suggestions.
 */
@Root(name = "suggestions", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/suggestions/v1", prefix = "sug")
class RawCapiLocationSuggestionList {

    /**
     * Inline with required false, so entries sit straight under the root with no wrapper element,
     * and the list stays null when none appear.
     */
    @field:ElementList(entry="location-suggestion", inline = true, required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/suggestions/v1", prefix = "sug")
    var rawLocationSuggestions: List<RawCapiLocationSuggestion>? = null

}
