/*
 * Builds a Retrofit implementation of EbayPictureService whose calls return RxJava 2 types. Every
 * service it creates shares one OkHttpClient.
 */
package com.belrevex.messageBox.network.ebayPictureService

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

class PictureServiceFactory {

    fun createService(): EbayPictureService {
        val retrofit = Retrofit.Builder()
                // The backend that the system property backend.url names, when it is set.
                .baseUrl(System.getProperty("backend.url") ?: "https://api.ebay.com")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        return retrofit.create(EbayPictureService::class.java)
    }

    companion object {
        /**
         * Built once on first use. Connecting has 10 seconds, while writing and reading get 3
         * minutes each, leaving room for large image uploads and slow responses.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .build()
        }
    }
}
