/*
 * Supplies fixed sponsored-ad settings through one lazily created instance. The private
 * constructor makes getInstance the only way to reach it.
 */
package com.ebay.vivanuncios.mx

import com.ebay.app.sponsoredAd.models.SponsoredAdContext

class AdSenseConfig private constructor() : com.ebay.app.sponsoredAd.config.AdSenseConfig() {

    /**
     * The client id comes from the url field, not from getDefaultValue.
     */
    override val clientId: String get() = url

    override val maxSlots: Int = 3

    override fun resolveChannel(sponsoredAdContext: SponsoredAdContext): String {
        // When the context has no first-level location, a fixed channel is used instead.
        return sponsoredAdContext.l1Location ?: "146"
    }

    override fun getDefaultValue(): String = "mobile-app-example-client"

    override fun getContextKey(sponsoredAdContext: SponsoredAdContext): String {
        // A missing first-level category falls back to the key "0".
        return (sponsoredAdContext.l1Category ?: "0")
    }

    override fun isSrpEnabled(): Boolean = enabled

    private val url = "https://afs.googleusercontent.com/example-client/"
    private val enabled = true

    companion object {
        /**
         * The Holder object and its instance are first built when getInstance reads holder.value.
         */
        private val holder = lazy { Holder.config }

        fun getInstance(): AdSenseConfig = holder.value

    }

    private object Holder {
        val config = AdSenseConfig()
    }
}
