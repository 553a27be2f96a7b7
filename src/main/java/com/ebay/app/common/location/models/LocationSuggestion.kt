/*
 * Immutable suggestion holding the matched keyword, its kind and the resolved location.
 */
package com.ebay.app.common.location.models

data class LocationSuggestion(
    val keyword: String,
    val suggestionType: LocationSuggestionType,
    val location: Location
)
