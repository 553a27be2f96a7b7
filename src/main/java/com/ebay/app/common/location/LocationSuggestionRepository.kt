package com.ebay.app.common.location

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.location.models.LocationSuggestionList
import com.nytimes.android.external.store3.base.c
import com.nytimes.android.external.store3.base.impl.b
import com.nytimes.android.external.store3.base.impl.g
import com.nytimes.android.external.store3.base.impl.h
import io.reactivex.v
import java.util.concurrent.TimeUnit

/**
 * The default ApiService is the shared singleton; passing another one also gives this instance its
 * own separate cache.
 */
class LocationSuggestionRepository(private val apiProxy: ApiService = ApiRepositoryImpl.getInstance()) {

    //input string and Location Suggestions is output
    //default key to the request is String
    private val cache: g<LocationSuggestionList, String> =
        h.a<String, LocationSuggestionList>()
            .a(object : c<LocationSuggestionList, String> {
                override fun a(it: String): v<LocationSuggestionList> {
                    return apiProxy.getLocationSuggestions(it).a(io.reactivex.f.a_2.b())
                }
            })
            .a(b.a()
                .b(100)
                .a(30)
                .a(TimeUnit.MINUTES)
                .a())
            .a()

    /**
     * Repeat queries with the same string share one cache entry, so callers should pass the query
     * exactly as it should be matched.
     */
    fun getSuggestions(query: String): v<LocationSuggestionList> {
        return cache.c(query)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every thread gets the same single instance and
         * cache.
         */
        private val instance = lazy { LocationSuggestionRepository() }

        @JvmStatic
        fun getInstance(): LocationSuggestionRepository {
            return instance.value
        }

    }

}
