/*
 * Read-only list view that delegates to the list given at construction.
 */
package com.ebay.app.common.location.models

data class LocationSuggestionList(var suggestionList: List<LocationSuggestion> = emptyList()) : List<LocationSuggestion> by suggestionList
