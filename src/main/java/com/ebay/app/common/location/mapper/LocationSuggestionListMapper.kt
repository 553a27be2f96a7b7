/*
 * Maps the raw suggestion-list response into a suggestion list by passing each raw item to a
 * single-item mapper, by default the one from app config. Items whose mapping throws are dropped,
 * and a null response or null item list yields an empty list, so this never returns null.
 */
package com.ebay.app.common.location.mapper

import com.ebay.app.common.api.Mapper
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.location.models.LocationSuggestion
import com.ebay.app.common.location.models.LocationSuggestionList
import com.ebay.app.common.location.models.raw.RawCapiLocationSuggestion
import com.ebay.app.common.location.models.raw.RawCapiLocationSuggestionList

class LocationSuggestionListMapper(
    private val locationSuggestionMapper: Mapper<LocationSuggestion, RawCapiLocationSuggestion> = AppConfig.instanceOf().locationSuggestionProvider
) : Mapper<LocationSuggestionList, RawCapiLocationSuggestionList> {

    override fun mapFromRaw(o: RawCapiLocationSuggestionList?): LocationSuggestionList? {
        return mapList(o)
    }

    private fun mapList(list: RawCapiLocationSuggestionList?): LocationSuggestionList {
        return LocationSuggestionList(list?.rawLocationSuggestions?.map {
            var locationSuggestion: LocationSuggestion? = null
            // Any Throwable, such as an unknown type name or a failed location lookup, leaves this
            // item null so filterNotNull removes it.
            try {
                locationSuggestion = locationSuggestionMapper.mapFromRaw(it)
            } catch (t: Throwable) {
                //If if doesn't work the not add the location suggestion
            }
            return@map locationSuggestion
        }?.filterNotNull() ?: emptyList())
    }
}
