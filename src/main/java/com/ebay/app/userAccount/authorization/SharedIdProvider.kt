/*
 * Abstracts storing shared login credentials (an OAuth authentication or a token, keyed by user
 * id), with timestamp, sync and availability checks. The companion builds the provider from
 * AppConfig once, on first use. If that provider reports itself unavailable, a no-op provider is
 * used in its place.
 */
package com.ebay.app.userAccount.authorization

import com.ebay.app.common.config.AppConfig
import com.ebay.app.userAccount.models.OauthAuthentication

interface SharedIdProvider {

    /**
     * The Boolean result reports whether the value was stored.
     */
    fun storeOauth(authentication: OauthAuthentication?, userId: Long): Boolean

    fun storeToken(token: String?, userId: Long): Boolean

    fun getTimestamp(): Long

    fun getOauthAuthentication(): OauthAuthentication?

    fun clear()

    fun hasToken(): Boolean

    fun isSynced(): Boolean

    fun isAvailable(): Boolean

    /**
     * Stores nothing and returns false, zero or null from every query, yet reports itself
     * available.
     */
    class NoOpSharedIdProvider : SharedIdProvider {
        override fun storeOauth(authentication: OauthAuthentication?, userId: Long): Boolean = false

        override fun storeToken(token: String?, userId: Long): Boolean = false

        override fun getTimestamp(): Long = 0L

        override fun getOauthAuthentication(): OauthAuthentication? = null

        override fun clear() {
            // No operation required here
        }

        override fun hasToken(): Boolean = false

        override fun isSynced(): Boolean = false

        override fun isAvailable(): Boolean = true
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the first getProvider call creates the
         * instance and every later call returns that same object.
         */
        private val instance by lazy {
            AppConfig.instanceOf().createAuthorizationConfig().let { provider ->
                if (!provider.isAvailable()) {
                    NoOpSharedIdProvider()
                } else {
                    provider
                }
            }
        }

        fun getProvider(): SharedIdProvider = instance
    }
}
