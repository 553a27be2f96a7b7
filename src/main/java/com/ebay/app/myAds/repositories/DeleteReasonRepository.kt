/*
 * Serves delete reasons from one shared network request, reusing its cached Single until five
 * minutes after a successful fetch and then fetching again, or sooner after invalidateCache.
 */
package com.ebay.app.myAds.repositories

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.utils.extensions.noop
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DeleteReasonRepository(
    private val apiProxyInterface: ApiService = ApiRepositoryImpl.getInstance()
) {

    companion object {
        @JvmStatic
        val instance: DeleteReasonRepository by lazy { DeleteReasonRepository() }
    }

    private var cachedReasons: Single<List<DeleteReason>> = Single.just(emptyList())
    /**
     * Zero means the elapsed time always exceeds the window, so the next call fetches.
     */
    private var lastFetchTime: Long = 0

    fun getDeleteReasons() =
        // Refetch once the cached result is older than five minutes
        if (System.currentTimeMillis() - lastFetchTime > 300000L) {
            cachedReasons = apiProxyInterface.getAdDeleteReasons()
                .subscribeOn(Schedulers.io()) // Making network call in I/O thread
                .cache() // Cache the result of this call
                .also {
                    // Subscribing here starts the request at once; the timestamp is set only on
                    // success, so after an error the next call fetches again.
                    it.subscribe(
                        Consumer<List<DeleteReason>> {
                            lastFetchTime = System.currentTimeMillis()
                        },
                        // Ignore errors
                        Consumer<Throwable> { noop() }
                    )
                }
            // Callers get the cached Single, which replays the single result instead of repeating
            // the request.
            cachedReasons
        } else {
            cachedReasons
        }


    fun invalidateCache() {
        lastFetchTime = 0
    }
}
