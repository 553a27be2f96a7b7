/*
 * Creates the Retrofit service for the OAuth endpoints, whose base URL comes from the current
 * endpoint's OAuth config. Each createOauthService call builds a fresh OkHttpClient with the
 * networking config, a logging interceptor and the authentication manager's interceptors, while
 * the base URL is computed once and kept for the process.
 */
package com.ebay.app.common.networking

import android.net.Uri
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.userAccount.login.EcgAuthenticationManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class OauthServiceProvider {
    fun createOauthService():EcgOauthService{

        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .callbackExecutor(AppExecutors.backgroundCallBackExecutor)
            .client(createHttpClientBuilder().build())

        return builder.build().create(EcgOauthService::class.java)

    }

    companion object{
        /**
         * Lazy, so a later endpoint change in the app settings does not reach services created
         * afterwards.
         */
        private val baseUrl by lazy{
            buildEndpointUrl()
        }

        private fun createHttpClientBuilder():OkHttpClient.Builder{
            val okHttpClientBuilder = OkHttpClient.Builder()
            AppConfig.instanceOf().networkingConfig.configureClient(okHttpClientBuilder)
            // Added before the authentication manager's interceptors, so logging runs first among
            // the application interceptors.
            okHttpClientBuilder.interceptors().add(ApiLoggingInterceptor())
            EcgAuthenticationManager.instance.addInterceptors(okHttpClientBuilder)

            return okHttpClientBuilder
        }

        private fun buildEndpointUrl() : String{
            val endpointConfigurationManager = AppSettingsManager.getInstance()
            val endpoint = endpointConfigurationManager.getEndpoint()
            val oauthConfig = endpoint?.oauthConfig

            val uri = Uri.Builder().scheme(oauthConfig?.protocol?.value?:"").
                authority(oauthConfig?.let { "${it.host}:${it.port}" }?:"").build().toString()

            return uri
        }
    }
}
