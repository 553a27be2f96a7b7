/*
 * Fetches vehicle trim options for a VehicleTrimRequest from the API and caches them in memory by
 * request through a Store. getVehicleTrims asks the Store, which calls the fetcher on the IO
 * scheduler only when no unexpired entry exists for that key. A lazily built shared instance lives
 * in the companion.
 */
package com.ebay.app.postAd.repositories

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.postAd.models.VehicleTrimOptions
import com.ebay.app.postAd.models.VehicleTrimRequest
import com.nytimes.android.external.store3.base.Fetcher
import com.nytimes.android.external.store3.base.impl.MemoryPolicy
import com.nytimes.android.external.store3.base.impl.Store
import com.nytimes.android.external.store3.base.impl.StoreBuilder
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class VehicleTrimRepository(private val apiProxy: ApiService = ApiRepositoryImpl.getInstance()) {
    /**
     * The request object itself is the cache key, so two requests share an entry only if they
     * compare equal under VehicleTrimRequest's equals and hashCode. Entries expire 30 minutes
     * after being written.
     */
    private val store: Store<VehicleTrimOptions, VehicleTrimRequest> = StoreBuilder.key<VehicleTrimRequest, VehicleTrimOptions>()
            .fetcher(object : Fetcher<VehicleTrimOptions, VehicleTrimRequest> {
                override fun fetch(request: VehicleTrimRequest): Single<VehicleTrimOptions> {
                    return apiProxy.getVehicleTrimOptions(request).subscribeOn(Schedulers.io())
                }
            })
            .memoryPolicy(MemoryPolicy.MemoryPolicyBuilder().setExpireAfterWrite(30).setExpireAfterTimeUnit(TimeUnit.MINUTES).build())
            .open()

    fun getVehicleTrims(request: VehicleTrimRequest): Single<VehicleTrimOptions> = store[request]

    companion object {
        /**
         * Built on first access rather than when the class loads, with the default API service.
         */
        val instance: VehicleTrimRepository by lazy { VehicleTrimRepository() }
    }

}
