/*
 * Fetches the revealed phone number for an ad through the API service and caches results by ad id
 * in an in-memory store.
 */
package com.ebay.app.contactPoster.repositories

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.models.raw.RawRevealPhoneNumber
import com.nytimes.android.external.store3.base.Fetcher
import com.nytimes.android.external.store3.base.impl.MemoryPolicy
import com.nytimes.android.external.store3.base.impl.StoreBuilder
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class RevealPhoneNumberRepository(private val apiProxy: ApiService) {

    fun fetchRevealedPhoneNumber(adId: String): Single<RawRevealPhoneNumber> {
        // The store serves a cached value for this ad id when one is present and calls the fetcher
        // otherwise.
        return store[adId]
    }

    private val store = StoreBuilder
        .key<String, RawRevealPhoneNumber>()
        .fetcher(object : Fetcher<RawRevealPhoneNumber, String> {
            override fun fetch(adId: String): Single<RawRevealPhoneNumber> {
                return apiProxy.revealPhoneNumber(adId)
            }
        })
        .memoryPolicy(
            MemoryPolicy.builder()
                .setMemorySize(100)
                .setExpireAfterWrite(10)
                .setExpireAfterTimeUnit(TimeUnit.MINUTES)
                .build()
        )
        .open()

    companion object {
        @JvmStatic
        val instance by lazy {
            RevealPhoneNumberRepository(ApiRepositoryImpl.default)
        }
    }
}
