/*
 * Converts one raw suggestion into a model: the keyword defaults to empty, the type is parsed by
 * enum name, and the location is taken from the location manager by id rather than from the raw
 * payload. Parsing or lookup failures throw instead of giving a partial result.
 */
package com.ebay.app.common.location.mapper

import com.ebay.app.common.api.Mapper
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.location.models.Location
import com.ebay.app.common.location.models.LocationSuggestion
import com.ebay.app.common.location.models.LocationSuggestionType
import com.ebay.app.common.location.models.raw.RawCapiLocationSuggestion

class LocationSuggestionMapper(
    private val locationRepository: LocationManager = LocationManager.getInstance()
) : Mapper<LocationSuggestion, RawCapiLocationSuggestion> {

    override fun mapFromRaw(o: RawCapiLocationSuggestion): LocationSuggestion {
        return mapSuggestion(o)
    }

    private fun mapSuggestion(rawValue: RawCapiLocationSuggestion): LocationSuggestion {

        val keyword = rawValue.keyword ?: ""
        // A null or unrecognised type name makes valueOf throw IllegalArgumentException.
        val locationSuggestionType = LocationSuggestionType.valueOf(rawValue.suggestionType ?: "")
        // Only the id is passed on; a null or non-Location result from the lookup makes the cast
        // below throw.
        val rawLocation = rawValue.location
        //Only the raw location id is used, the location itself is looked up in the repository
        val location: Location = locationRepository.get(rawLocation?.mId) as Location

        return LocationSuggestion(keyword, locationSuggestionType, location)
    }
}
