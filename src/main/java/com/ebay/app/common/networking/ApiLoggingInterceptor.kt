/*
 * Adds an Accept-Language header to each outgoing request, using the configured locale's country
 * code unless the caller already set one. It then logs the request, forwards it down the chain,
 * and logs the response together with the elapsed time. A 401 response logs the user out, and the
 * latency tracker records every call with its status code.
 */
package com.ebay.app.common.networking

import android.text.TextUtils
import com.ebay.app.common.analytics.CrashReportingTracker
import com.ebay.app.common.analytics.NetworkLatencyTracker
import com.ebay.app.common.config.AppConfig
import com.ebay.app.userAccount.UserAccountManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class ApiLoggingInterceptor(private val apiLogger: NetworkLogger = NetworkLogger(),
                                     private val appConfig: AppConfig = AppConfig.instanceOf(),
                                     private val userManager: UserAccountManager = UserAccountManager.getInstance(),
                                     private val networkLatency: NetworkLatencyTracker = NetworkLatencyTracker.getInstance()) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response? {
        val start = System.currentTimeMillis()
        var response: Response?

        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        // Non-ASCII characters are stripped first, because OkHttp rejects header values that
        // contain them.
        addHeaderSanitized(originalRequest, requestBuilder, "Accept-Language", appConfig.locale.countryCode)

        val requestWithUserAgent = requestBuilder.build()

        // sending out request
        apiLogger.logRequest(requestWithUserAgent)
        response = chain.proceed(requestWithUserAgent)
        // Elapsed time covers building the header, logging the request and the whole proceed call,
        // but not logging the response.
        val elapsedTime = System.currentTimeMillis() - start

        // response
        val code = response?.code() ?: 500

        // With no response, the code stays 500, so the latency tracker still records the call as a
        // server error.
        if (response != null) {
            // The logger's returned response replaces the original, so callers get whatever the
            // logger hands back.
            response = apiLogger.logResponse(response, elapsedTime)

            if (code == 401) userManager.logout()
        }

        // tracker
        networkLatency.track(requestWithUserAgent, code, elapsedTime)

        return response
    }

    private fun addHeaderSanitized(originalRequest: Request, requestBuilder: Request.Builder, name: String, value: String) {
        // An empty header value counts as absent and is overwritten.
        if (TextUtils.isEmpty(originalRequest.header(name))) {
            try {
                val sanitizedValue = value.replace("[^\\p{ASCII}]".toRegex(), "")
                requestBuilder.header(name, sanitizedValue)
            } catch (e: Exception) {
                // If adding the header fails, the error is reported and the request goes out
                // without it.
                CrashReportingTracker.logException(e)
            }

        }
    }
}
