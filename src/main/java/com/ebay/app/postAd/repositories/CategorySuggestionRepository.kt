/*
 * Supplies category suggestions for an ad title by fetching them from the API through a Store that
 * keeps each title's result in memory. getSuggestions hands the title to the Store, which calls
 * the fetcher on the IO scheduler only when no unexpired entry exists for that title. A shared
 * instance is exposed through getInstance.
 */
package com.ebay.app.postAd.repositories

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.categories.models.CategorySuggestionList
import com.nytimes.android.external.store3.base.Fetcher
import com.nytimes.android.external.store3.base.impl.MemoryPolicy
import com.nytimes.android.external.store3.base.impl.Store
import com.nytimes.android.external.store3.base.impl.StoreBuilder
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CategorySuggestionRepository(private val apiProxy: ApiService = ApiRepositoryImpl.getInstance()) {
    private val store: Store<CategorySuggestionList, String> = StoreBuilder.key<String, CategorySuggestionList>()
            .fetcher(object : Fetcher<CategorySuggestionList, String> {
                override fun fetch(title: String): Single<CategorySuggestionList> {
                    return apiProxy.getCategorySuggestions(title).subscribeOn(Schedulers.io())
                }
            })
            .memoryPolicy(MemoryPolicy.MemoryPolicyBuilder().setExpireAfterWrite(30).setExpireAfterTimeUnit(TimeUnit.MINUTES).build())
            .open()

    fun getSuggestions(title: String): Single<CategorySuggestionList> = store[title]

    companion object {
        /**
         * Built eagerly when the companion loads, using the default API service.
         */
        private val default = CategorySuggestionRepository()

        @JvmStatic
        fun getInstance() = default
    }
}
