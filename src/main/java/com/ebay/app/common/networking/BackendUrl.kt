package com.ebay.app.common.networking

import com.ebay.core.networking.api.CapiConfig
import com.ebay.core.networking.api.Endpoint
import com.ebay.core.networking.api.OauthConfig
import com.ebay.core.networking.api.PapiConfig
import okhttp3.HttpUrl

/**
 * The backend that the JVM system property `backend.url` names (set by tools/start, .ci/run and
 * the tests, e.g. http://127.0.0.1:8765). When it is set, every API of an endpoint goes to that
 * scheme, host and port; when it is unset, endpoints stay as the network setup built them.
 */
object BackendUrl {

    const val PROPERTY = "backend.url"

    /** The backend's address, or null when the property is unset or no URL. */
    @JvmStatic
    fun get(): HttpUrl? = System.getProperty(PROPERTY)?.trim()?.let { HttpUrl.parse(it) }

    /** The endpoint with its classifieds, platform and OAuth APIs on the backend; as given when none is set. */
    @JvmStatic
    fun applyTo(endpoint: Endpoint?): Endpoint? {
        val url = get() ?: return endpoint
        endpoint ?: return null
        val protocol = if (url.isHttps) Endpoint.Protocol.HTTPS else Endpoint.Protocol.HTTP
        val capi = endpoint.capiConfig
        val papi = endpoint.papiConfig
        return Endpoint(
                endpoint.appSettingsCoreInterface,
                endpoint.httpAuthMethod,
                endpoint.userAuthenticationMethod,
                endpoint.googleProjectId,
                endpoint.allowUntrustedCerts,
                endpoint.deepLinkURL,
                CapiConfig(protocol, url.host(), url.port(), capi?.path ?: "api/",
                        capi?.apiVersion ?: "", capi?.apiCredentials ?: emptyList()),
                PapiConfig(protocol, url.host(), papi?.path ?: "papi/v1", papi?.apiCredentials ?: emptyList(), url.port()),
                OauthConfig(protocol, url.host(), url.port(), endpoint.oauthConfig?.path ?: ""),
                endpoint.whiteListedImageUrl)
    }
}
