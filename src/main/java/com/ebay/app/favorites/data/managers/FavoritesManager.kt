/*
 * Keeps a watchlist of ads in local storage and reloads it from the API. addAd and removeAd write
 * to storage on the injected scheduler and then call the callback with success, without waiting
 * for the write. fetchAds reads every stored ad and reloads each one in order through
 * DeleteMapper. It gathers the results with ListFactory and AdCollector and hands an AdList to the
 * callback. The ids it read stay in adIds until that fetch finishes, and isWatched checks that
 * list.
 */
package com.ebay.app.favorites.data.managers

import android.content.ContentValues
import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.models.AdList
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.favorites.data.db.WatchlistStorage
import com.ebay.core.networking.rx.NetworkCall
import com.ebay.core.networking.rx.toMaybe
import io.reactivex.Flowable
import io.reactivex.MaybeSource
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.util.Collections
import java.util.concurrent.Callable

class FavoritesManager(private val favoritesDbWorker: WatchlistStorage,
                       private val scheduler: Scheduler,
                       private val apiProxyInterface: ApiService) : WatchlistManager {
    // Ids of the ads read from storage by the fetch in progress
    private val adIds: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * Production wiring: the shared storage instance, the RxJava IO scheduler and the default API
     * repository.
     */
    constructor(): this(
        WatchlistStorage.getInstance(),
        Schedulers.io(),
        ApiRepositoryImpl.default
    )

    override fun addAd(newAd: Ad, callback: WatchlistManager.ActionCallback) {
        // Only the insert runs on the scheduler; the callback below fires on the calling thread
        // straight after subscribing.
        Single.just(newAd)
            .subscribeOn(scheduler)
            .subscribe { newAd ->
                val cv = ContentValues().apply {
                    // The row holds only the ad id; fetchAds gets the rest of each ad again from
                    // the API.
                    put("ad_id", newAd.id)
                }
                favoritesDbWorker.insertAd(cv)
            }
        callback.onAdSuccess(newAd)
    }

    override fun removeAd(deletedAd: Ad, callback: WatchlistManager.ActionCallback) {
        Single.just(deletedAd)
            .subscribeOn(scheduler)
            .subscribe { deletedAd ->
                favoritesDbWorker.removeAd(deletedAd.id)
            }
        callback.onAdSuccess(deletedAd)
    }

    override fun fetchAds(start: Int, count: Int, callback: WatchlistManager.AdsCallback) {
        // This list is local to the call so each fetch removes from adIds only the ids it added.
        // adIds is a list, so if two fetches overlap and both add "7", it holds two copies; when
        // the first fetch ends it removes one copy, and isWatched stays true until the second
        // fetch ends.
        val fetchIds = mutableListOf<String>()
        Single.just(favoritesDbWorker)
            .observeOn(scheduler)
            .flatMapPublisher { dbWorker ->
                val cursor = dbWorker.getAds()
                fetchIds.addAll(cursor.map { it.id })
                adIds.addAll(fetchIds)
                // Emits the stored ads one by one; concatMapMaybe keeps their storage order and
                // leaves out any ad whose reload completes empty.
                Flowable.fromIterable(cursor)
            }
            .concatMapMaybe(DeleteMapper(this))
            .collect(ListFactory, AdCollector)
            .subscribe(NetworkCall.factory.create<List<Ad>> {
                onSuccess { response ->
                    val adList = AdList()
                    // Each ad here was reloaded through getAdDetailsRx, so its details count as
                    // loaded.
                    response.forEach { ad -> ad.detailsLoaded = true }
                    adList.adList = response
                    // Counts only the ads that came back from reloading, not every row in storage.
                    adList.totalAds = response.size
                    callback.onAdsLoaded(adList)
                    fetchIds.forEach { adIds.remove(it) }
                }
                onEmptyResponse {
                    // Callers get an empty AdList instead of a failure.
                    callback.onAdsLoaded(AdList())
                    fetchIds.forEach { adIds.remove(it) }
                }
                onError { error ->
                    callback.onAdsFailed(error)
                    fetchIds.forEach { adIds.remove(it) }
                }
            })
    }

    /**
     * Returns true only while a fetch is running. Every outcome of fetchAds removes its ids from
     * adIds, so afterwards this is false for every ad.
     */
    override fun isWatched(ad: Ad): Boolean {
        return adIds.contains(ad.id)
    }

    // Reloads each ad from the API; an ad answered with 404 is removed from local storage
    private class DeleteMapper(private val outer: FavoritesManager): Function<Ad, MaybeSource<Ad>> {
        override fun apply(t: Ad): MaybeSource<Ad> {
            return outer.apiProxyInterface.getAdDetailsRx(t, null)
                .toMaybe(
                    { error ->
                        error is HttpException && error.code() == 404
                    },
                    {
                        outer.favoritesDbWorker.removeAd(t.id)
                        // Also drops the id from adIds, so isWatched turns false for this ad
                        // before the whole fetch ends.
                        outer.adIds.remove(t.id)
                    }
                )
        }
    }

    /**
     * Each collect calls this once, so separate fetches never share a result list.
     */
    private object ListFactory: Callable<MutableList<Ad>> {
        fun createList() = mutableListOf<Ad>()
        override fun call(): MutableList<Ad> = createList()
    }

    private object AdCollector: BiConsumer<MutableList<Ad>, Ad> {
        /**
         * Appends in arrival order, which concatMapMaybe keeps the same as the storage order.
         */
        override fun accept(t1: MutableList<Ad>, t2: Ad) {
            t1.add(t2)
        }
    }
}
