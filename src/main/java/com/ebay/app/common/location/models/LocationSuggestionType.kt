/*
 * Suggestion kinds; raw type strings must match these names exactly for valueOf.
 */
package com.ebay.app.common.location.models

enum class LocationSuggestionType {
    OUTCODE,
    LOCATION,
    POSTCODE
}
