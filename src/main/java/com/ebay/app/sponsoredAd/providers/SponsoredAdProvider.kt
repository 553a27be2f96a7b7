/*
 * Gates and starts the loading of one sponsored ad. loadAd asks canLoad, which requires that app
 * state does not disable the provider, that remote config enables it and that it is allowed. Only
 * then does it pass the listener to the subclass's doLoad. Otherwise it reports onLoadFailed at
 * once. The value from getProviderType picks both the config key and the StateUtils flag, so
 * subclasses differ mainly in doLoad and their type. paramData is shared with subclasses and
 * supplies the placement used in the log lines.
 */
package com.ebay.app.sponsoredAd.providers

import android.util.Log
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.models.SponsoredAd
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.core.logging.Logger

/**
 * Base for ad providers. The type each one returns from getProviderType() picks its remote-config
 * flag and its state check.
 */
abstract class SponsoredAdProvider(var paramData: SponsoredAdParamData) {

    companion object {
        private val logTag = Logger.tagFor(SponsoredAdProvider::class.java)
    }

    enum class ProviderType {
        EMPTY, DFP, PARTNERSHIP, PREBID, ADSENSE, ADSENSE_SHOPPING, SMAATO, LIBERTY, ADSENSE_SHOPPING_NATIVE
    }

    interface AdLoadListener {
        /**
         * Called when the ad is successfully loaded.
         *
         * @param ad Can not be null here.
         */
        fun onAdLoaded(ad: SponsoredAd)

        /**
         * Called when the view ad is failed to load.
         */
        fun onLoadFailed()
    }

    /**
     * When the gates say no, the caller learns it through the listener's onLoadFailed rather than
     * through an exception.
     */
    open fun loadAd(listener: AdLoadListener) {
        if (canLoad()) {
            // getProviderType() is called here only to log the provider type.
            Log.d(logTag, "loading [" + getProviderType() + "] ad on slot ["
                    + paramData.sponsoredAdPlacement + "]")
            doLoad(listener)
        } else {
            Log.d(logTag, "skip loading [" + getProviderType() + "] ad on slot ["
                    + paramData.sponsoredAdPlacement + "]")
            listener.onLoadFailed()
        }
    }

    open fun onReset() {}

    protected fun canLoad(): Boolean {
        // All three gates must pass. The state check runs first and short-circuits, so a provider
        // disabled by state never reads remote config.
        return !isDisabledByState && isProviderEnabled && isAllowed
    }

    /**
     * Each config key defaults to true, so a provider stays enabled when remote config has no
     * value for it. LIBERTY reads its local config instead, and EMPTY or any type not listed is
     * always enabled.
     */
    open val isProviderEnabled: Boolean
        get() {
            val config = FirebaseRemoteConfigManager.getConfig()
            return when (getProviderType()) {
                ProviderType.DFP -> config.getBoolean("bDfpAdEnabled", true)
                ProviderType.PARTNERSHIP -> config.getBoolean("bGoogleNativeTemplateAdEnabled", true)
                ProviderType.PREBID -> config.getBoolean("bPrebidAdEnabled", true)
                ProviderType.ADSENSE -> config.getBoolean("bAfsAdEnabled", true)
                ProviderType.ADSENSE_SHOPPING -> config.getBoolean("bAfshAdEnabled", true)
                ProviderType.ADSENSE_SHOPPING_NATIVE -> config.getBoolean("bAfshNativeAdEnabled", true)
                ProviderType.SMAATO -> config.getBoolean("bSmaatoAdEnabled", true)
                ProviderType.LIBERTY -> libertyEnabled
                else -> true
            }
        }

    abstract fun doLoad(listener: AdLoadListener)

    /**
     * return the type of this provider
     */
    abstract fun getProviderType(): ProviderType

    /**
     * A new StateUtils is built on each read. ADSENSE_SHOPPING_NATIVE, EMPTY and any other
     * unlisted type are never disabled here.
     */
    open val isDisabledByState: Boolean
        get() {
            val utils = StateUtils()
            return when (getProviderType()) {
                ProviderType.DFP -> utils.isDisableDfp
                ProviderType.PARTNERSHIP -> utils.isDisablePartnership
                ProviderType.PREBID -> utils.isDisablePrebid
                ProviderType.ADSENSE -> utils.isDisableAdSense
                ProviderType.ADSENSE_SHOPPING -> utils.isDisableAfsh
                ProviderType.SMAATO -> utils.isDisableSmaato
                ProviderType.LIBERTY -> utils.isDisableLiberty
                else -> false
            }
        }

    /**
     * Subclasses can override this to add their own condition; by default nothing more blocks
     * loading.
     */
    open val isAllowed: Boolean
        get() = true

    private val libertyEnabled: Boolean
        get() = SponsoredAdConfig2.getInstance().libertyConfig.isEnabled()

}
