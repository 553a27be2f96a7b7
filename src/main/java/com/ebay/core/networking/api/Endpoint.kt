/*
 * Bundles what one backend environment needs: app settings access, HTTP and user auth methods, a
 * Google project id, the untrusted-certificate flag, deep link and image URLs, and optional CAPI,
 * PAPI and OAuth configs. Equality and hashing cover all ten fields. The nested configs compare
 * through their own hand-written equals, so two endpoints match only when every nested value
 * matches too.
 */
package com.ebay.core.networking.api

import com.ebay.core.interfaces.AppSettingsCoreInterface

/**
 * A class to store information about an endpoint.
 */
class Endpoint(
    val appSettingsCoreInterface: AppSettingsCoreInterface,
    val httpAuthMethod: HttpAuthMethod,
    val userAuthenticationMethod: UserAuthenticationMethod,
    val googleProjectId: String,
    val allowUntrustedCerts: Boolean,
    val deepLinkURL: String,
    val capiConfig: CapiConfig?,
    val papiConfig: PapiConfig?,
    val oauthConfig: OauthConfig?,
    val whiteListedImageUrl: String,
) {
    // URL scheme together with its string value
    enum class Protocol(val value: String) {
        /**
         * The value is the bare scheme text, so HTTPS.value gives "https" while HTTPS.toString()
         * gives "HTTPS".
         */
        HTTP("http"),
        HTTPS("https"),
    }

    enum class HttpAuthMethod {
        NONE,
        BASIC,
        OAUTH
    }

    enum class UserAuthenticationMethod {
        NONE,
        EMAIL,
        USER_ID
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is Endpoint) {
            // The settings interface is compared with whatever equals its implementation provides;
            // the remaining fields compare by value or enum identity.
            if (appSettingsCoreInterface == other.appSettingsCoreInterface
                && httpAuthMethod == other.httpAuthMethod
                && userAuthenticationMethod == other.userAuthenticationMethod
                && googleProjectId == other.googleProjectId
                && allowUntrustedCerts == other.allowUntrustedCerts
                && deepLinkURL == other.deepLinkURL
                && capiConfig == other.capiConfig
                && papiConfig == other.papiConfig
                && oauthConfig == other.oauthConfig
                && whiteListedImageUrl == other.whiteListedImageUrl
            ) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var hash = appSettingsCoreInterface.hashCode()
        hash = 31 * hash + httpAuthMethod.hashCode()
        hash = 31 * hash + userAuthenticationMethod.hashCode()
        hash = 31 * hash + googleProjectId.hashCode()
        // The Boolean is folded to 1 or 0, so true adds 1 after the running hash is multiplied by
        // 31.
        hash = 31 * hash + (if (allowUntrustedCerts) 1 else 0)
        hash = 31 * hash + deepLinkURL.hashCode()
        // A missing config contributes 0, which matches equals treating two nulls as equal, so
        // endpoints that both lack a PAPI config still hash alike there.
        hash = 31 * hash + (capiConfig?.hashCode() ?: 0)
        hash = 31 * hash + (papiConfig?.hashCode() ?: 0)
        hash = 31 * hash + (oauthConfig?.hashCode() ?: 0)
        hash = 31 * hash + whiteListedImageUrl.hashCode()

        return hash
    }

    override fun toString(): String {
        return "Endpoint(appSettingsCoreInterface=$appSettingsCoreInterface, httpAuthMethod=$httpAuthMethod, " +
                "userAuthenticationMethod=$userAuthenticationMethod, googleProjectId=$googleProjectId, " +
                "allowUntrustedCerts=$allowUntrustedCerts, deepLinkURL=$deepLinkURL, " +
                "capiConfig=$capiConfig, papiConfig=$papiConfig, oauthConfig=$oauthConfig, " +
                "whiteListedImageUrl=$whiteListedImageUrl)"
    }
}
