/*
 * Builds the Retrofit proxy for MockableService against UrlBuilder's URL, with Gson bodies,
 * RxJava2 call adapters and callbacks delivered on the shared background pool. Every proxy made
 * here shares one OkHttpClient, built lazily with the app networking config, PAPI credential
 * rotation and the PAPI interceptor.
 */
package com.ebay.app.common.networking

import com.ebay.app.common.config.ApiConfig
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.networking.auth.CredentialRotatingAuthenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class MockServiceProvider {

    fun createMockService(): MockableService {
        val builder = Retrofit.Builder()
            .baseUrl(UrlBuilder().buildUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .callbackExecutor(AppExecutors.backgroundCallBackExecutor)
            .client(sClient)

        // Each call returns a new proxy, but all of them reuse sClient.
        return builder.build().create(MockableService::class.java)
    }

    companion object{
        /**
         * Built once per process, so the configuration and authenticator state persist for the
         * process.
         */
        private val sClient by lazy{
            loadSClient()
        }

        private val extraInterceptors = ArrayList<Interceptor>()

        private fun loadSClient() : OkHttpClient{
            val builder = OkHttpClient.Builder()
            val networkingConfig = AppConfig.instanceOf().networkingConfig
            networkingConfig.configureClient(builder)
            builder.authenticator(CredentialRotatingAuthenticator(ApiConfig.ApiType.PAPI))
            builder.interceptors().add(PapiInterceptor())
            // Added after PapiInterceptor, so these run later in the chain; the list is read only
            // when sClient is first built.
            builder.interceptors().addAll(extraInterceptors)
            return builder.build()
        }
    }
}
