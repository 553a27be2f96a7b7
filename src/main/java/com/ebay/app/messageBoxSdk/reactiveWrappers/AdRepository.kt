/*
 * Serves ads by id as RxJava Singles backed by a shared memory cache. getAd reads from the
 * companion Store, which on a miss asks AdFetcher for an AdSingle. Subscribing to that AdSingle
 * starts an AdDetailsLoader request, and an AdObserver turns the loader's callbacks into success
 * or error.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import com.ebay.app.common.adDetails.AdDetailsLoader
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.api.errors.ApiError
import com.nytimes.android.external.store3.base.Fetcher
import com.nytimes.android.external.store3.base.impl.MemoryPolicy
import com.nytimes.android.external.store3.base.impl.Store
import com.nytimes.android.external.store3.base.impl.StoreBuilder
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal object AdFetcher : Fetcher<Ad, String> {
    override fun fetch(adId: String): AdSingle = AdSingle(adId)
}

class AdRepository{
    fun getAd(adId: String): Single<Ad> {
        return store.get(adId)
    }

    companion object {
        /**
         * One Store is shared by all AdRepository instances. It holds up to 100 ads, and each one
         * expires 10 minutes after it is written.
         */
        private val store: Store<Ad, String> =
            StoreBuilder
                .key<String, Ad>()
                .fetcher(AdFetcher)
                .memoryPolicy(MemoryPolicy.builder()
                    .setMemorySize(100L)
                    .setExpireAfterWrite(10L)
                    .setExpireAfterTimeUnit(TimeUnit.MINUTES)
                    .build()
                )
                .open()
    }
}

internal class AdSingle(private val adId: String, private val adDetailsRetriever: AdDetailsLoader = AdDetailsLoader()): Single<Ad>(){
    private lateinit var listener: AdObserver
    override fun subscribeActual(observer: SingleObserver<in Ad>) {
        listener = AdObserver(observer)
        // onSubscribe comes before loadAdById so that a callback arriving synchronously still
        // finds the subscriber holding its Disposable.
        observer.onSubscribe(listener)
        adDetailsRetriever.loadAdById(adId,listener)
    }
}

private class AdObserver(private val observer: SingleObserver<in Ad>): AdDetailsLoader.Callback2, Disposable{
    private val disposed = AtomicBoolean()

    override fun isDisposed()= disposed.get()

    override fun dispose() {
        disposed.compareAndSet(false, true)
    }

    override fun onAdLoaded(ad: Ad?) {
        // After dispose, results are dropped. A null ad fails the Single with a Throwable instead
        // of succeeding.
        if(!isDisposed){
            ad?.apply {
                observer.onSuccess(ad)
            }?:observer.onError(Throwable("Ad was null"))
        }
    }

    override fun onAdLoadFailed(error: ApiError?) {
        if(!isDisposed){
            // A null ApiError still ends the Single with an error.
            val e = if (error != null) error.errorCode.toThrowable()
                else Throwable("Unknown error: error was called but the error was null.")
            observer.onError(e)
        }
    }
}
