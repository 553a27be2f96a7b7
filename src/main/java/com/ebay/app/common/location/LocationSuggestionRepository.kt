package com.ebay.app.common.location

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.location.models.LocationSuggestionList
import com.nytimes.android.external.store3.base.Fetcher
import com.nytimes.android.external.store3.base.impl.MemoryPolicy
import com.nytimes.android.external.store3.base.impl.Store
import com.nytimes.android.external.store3.base.impl.StoreBuilder
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Serves location suggestions for a typed query through an in-memory store placed in front of the
 * API. The query string is the key; on a miss the fetcher calls the API service and the result is
 * kept for later lookups. Callers normally use the lazily built shared instance, though the
 * constructor accepts another service.
 */
class LocationSuggestionRepository(private val apiProxy: ApiService = ApiRepositoryImpl.getInstance()) {

    //input string and Location Suggestions is output
    //default key to the request is String
    private val cache: Store<LocationSuggestionList, String> =
        StoreBuilder.key<String, LocationSuggestionList>()
            .fetcher(object : Fetcher<LocationSuggestionList, String> {
                override fun fetch(it: String): Single<LocationSuggestionList> {
                    // Results from the API call are delivered on the io scheduler.
                    return apiProxy.getLocationSuggestions(it).observeOn(io.reactivex.schedulers.Schedulers.io())
                }
            })
            .memoryPolicy(MemoryPolicy.builder()
                .setMemorySize(100)
                .setExpireAfterWrite(30)
                .setExpireAfterTimeUnit(TimeUnit.MINUTES)
                .build())
            .open()

    fun getSuggestions(query: String): Single<LocationSuggestionList> {
        return cache.get(query)
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so only one instance is built, on first use.
         */
        private val instance = lazy { LocationSuggestionRepository() }

        @JvmStatic
        fun getInstance(): LocationSuggestionRepository {
            return instance.value
        }

    }

}
