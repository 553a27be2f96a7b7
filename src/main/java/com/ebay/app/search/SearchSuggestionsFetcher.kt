/*
 * Starts an asynchronous search-suggestion request unless a subclass reports that suggestions are
 * disabled, in which case notifyDisabled is called instead. Before the call is enqueued, it is
 * stored in the caller-supplied map under key. Any exception raised while building or enqueueing
 * the call is logged and reported to the same callback as a network failure.
 */
package com.ebay.app.search

import android.util.Log
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.networking.api.SimpleApiCallback
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.search.models.SearchSuggestions
import retrofit2.Call
import java.util.concurrent.ConcurrentHashMap

/**
 * Calls the API to fetch search suggestions
 */
open class SearchSuggestionsFetcher {

    fun fetchSuggestions(
        key: String,
        src: Int,
        red: Boolean?,
        categoryId: String,
        keyword: String,
        callback: SimpleApiCallback<SearchSuggestions>,
        apiProxyInterface: ApiService,
        requestsForIdInProgress: ConcurrentHashMap<String, Call<SearchSuggestions>>
    ) {
        // With the base implementation this is false, so a request is always made.
        if (isSuggestionsDisabled()) {
            notifyDisabled(keyword, callback)
            return
        }
        requestSuggestions(key, src, red, categoryId, keyword, callback, apiProxyInterface, requestsForIdInProgress)
    }

    private fun requestSuggestions(
        key: String,
        src: Int,
        red: Boolean?,
        categoryId: String,
        keyword: String,
        callback: SimpleApiCallback<SearchSuggestions>,
        apiProxy: ApiService,
        requestsForId: ConcurrentHashMap<String, Call<SearchSuggestions>>
    ) {
        try {
            val call = apiProxy.getSearchSuggestions(src, red, categoryId, keyword)
            // Overwrites any earlier call stored under the same key. That call is not cancelled
            // here.
            requestsForId[key] = call
            call.enqueue(callback)
        } catch (e: Exception) {
            Log.e("SearchSuggestions", "Error while retrieving search suggestions", e)
            // In this case onFail runs synchronously on the calling thread, not through the
            // enqueue mechanism.
            callback.onFail(ApiError.networkFailure())
        }
    }

    open fun isSuggestionsDisabled(): Boolean {
        return false
    }

    /**
     * Subclasses can override this to answer the callback when suggestions are off. In the base
     * class the callback is never invoked.
     */
    open fun notifyDisabled(keyword: String, callback: SimpleApiCallback<SearchSuggestions>) {
        // NoOP
    }
}
