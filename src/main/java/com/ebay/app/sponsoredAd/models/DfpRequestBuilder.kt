/*
 * Builds the key-value targeting for one sponsored-ad slot's DFP request from the slot's parameter
 * data, the sponsored-ad config, login state, app settings and A/B test keys. buildRequestBundle
 * returns a fresh Bundle with page, category, location, login, host, install, position, tile,
 * user-hash, keyword and test-group keys. applyTargeting instead adds listing, car and
 * recent-search values to a Bundle the caller passes in. The two methods share only the
 * constructor values, so either can run first, and in buildRequestBundle a key whose source is
 * null is left out rather than written.
 */
package com.ebay.app.sponsoredAd.models

import android.os.Bundle
import com.ebay.app.abTesting.AbTestsManager
import com.ebay.app.abTesting.DfpKeySetProvider
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement.*
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.core.logging.Logger

/**
 * Services default to their shared instances and can be replaced by passing others; dfpParamData,
 * position and placement have no defaults and must always be supplied.
 */
class DfpRequestBuilder @JvmOverloads constructor(
    private val dfpConfig : SponsoredAdConfig = SponsoredAdConfig.getInstance(),
    private val appConfig : AppConfig = AppConfig.instanceOf(),
    private val userManager : UserAccountManager = UserAccountManager.getInstance(),
    private val abTestsManager : DfpKeySetProvider = AbTestsManager,
    private val appSettings : AppSettingsManager = AppSettingsManager.getInstance(),
    private val dfpParamData : SponsoredAdModel,
    private val position : Int,
    private val placement : SponsoredAdPlacement?) {

    companion object {
        private val logTag = Logger.tagFor(DfpRequestBuilder::class.java)
    }

    /**
     * Each call reads the current login state and config again, so two calls can give different
     * bundles if the user logs in or out between them.
     */
    fun buildRequestBundle() : Bundle {

        val result = Bundle()

        val pageTypeTag = getPageTypeTag()

        // pt keeps the tag as returned while pagetype lowercases it in the default locale, so a
        // tag "Srp" gives pt "Srp" and pagetype "srp"; both are skipped for placements
        // getPageTypeTag does not map.
        pageTypeTag?.let {
            result.putString("pt", pageTypeTag)
            val pageType = pageTypeTag.toLowerCase()
            result.putString("pagetype", pageType)
        }

        val catCode = dfpParamData.getCategoryId()
        // Unlike lc below, ct is written even when the category id is an empty string; only null
        // skips it.
        catCode?.let {
            result.putString("ct", catCode)
        }

        val locId = dfpParamData.getLocationId()
        locId?.let { if (locId.isNotEmpty())
            result.putString("lc", locId)
        }

        // li is always present, holding the config's enabled or disabled value, so a logged-out
        // request still carries the key.
        val isLoggedIn = if (userManager.isLoggedIn) dfpConfig.enabledValue else dfpConfig.disabledValue
        result.putString("li", isLoggedIn)

        result.putString("hn", dfpConfig.packageName)

        result.putString("g_hd", appSettings.installationId)

        // This reads the constructor placement, while the page tags read
        // dfpParamData.getPlacement(); pos needs a non-null placement and a fallback for this
        // position.
        placement?.let {
            val grmPosition = dfpConfig.getPlacementFallback(it, position)
            grmPosition?.let{
                result.putString("pos", grmPosition)
            }
        }

        val fallBackUnitId = dfpConfig.getFallbackUnitId(dfpParamData, position)
        fallBackUnitId?.let {
            result.putString("tile", fallBackUnitId)
        }

        // hu is sent only for a logged-in user with a non-null hashed id.
        if (userManager.isLoggedIn) {
            val userHash = userManager.getHashedUserId()
            userHash?.let {
                result.putString("hu", userHash)
            }
        }

        val adKey = dfpConfig.getAdKey(dfpParamData)
        adKey?.let {
            if (adKey.isNotEmpty()) {
                result.putString("kw", adKey)
            }
        }

        // Copying into a new ArrayList keeps the appends below out of the provider's list; keys
        // [a, b] with email port "x" on an SRP_TEXT slot give [a, b, x, SRP tag].
        val abTestsKeySet = ArrayList(abTestsManager.keysFor(dfpParamData))
        val emailPortTestValue = appConfig.emailPort.takeIf { it.isNotEmpty() }
        emailPortTestValue?.let {
            abTestsKeySet.add(it)
        }

        getSrpTextTag()?.let {
            abTestsKeySet.add(it)
        }

        // ptg is left out entirely when no test keys, email port or SRP tag apply.
        if (abTestsKeySet.size > 0) {
            result.putStringArrayList("ptg", abTestsKeySet)
        }

        return result
    }

    /**
     * The dfpConfig parameter shadows the constructor field, so every put here goes through the
     * config the caller passes.
     */
    fun applyTargeting(extras : Bundle, dfpConfig : SponsoredAdConfig) {
        // A new StateUtils is made on each call just to read the recent search keywords for g_lsk.
        val prefs = StateUtils()

        placement?.let {
            isVipPlacement(it)
        }

        dfpConfig.putIntValue(extras, "g_adid", dfpParamData.getAdId())

        addCyParam(extras, dfpConfig)

        dfpConfig.putStringValue(extras, "g_cm", dfpConfig.toSlug(dfpParamData.getCarMake()))


        dfpConfig.putStringValue(extras, "g_cmo", dfpConfig.toSlug(dfpParamData.getCarModel()))


        dfpConfig.putStringValue(extras, "g_cco", dfpConfig.toSlug(dfpParamData.getVehicleType()))


        dfpConfig.putIntValue(extras, "g_pn", dfpParamData.getAdSlot())

        dfpConfig.putStringValue(extras, "g_lsk", prefs.getRecentSearchKeywords())
    }

    /**
     * Tries g_cy as an integer first; if that put left no g_cy key, the same car year is stored as
     * a string so the key can still be sent.
     */
    private fun addCyParam(bundle : Bundle, dfpConfig : SponsoredAdConfig) {
        val carYear = dfpParamData.getCarYear()
        dfpConfig.putIntValue(bundle, "g_cy", carYear)

        if(!bundle.containsKey("g_cy")){
            dfpConfig.putStringValue(bundle, "g_cy", carYear)
        }
    }

    /**
     * Covers seven VIP placements, VIP_GALLERY included, although getPageTypeTag names VIP_GALLERY
     * separately from the other six.
     */
    private fun isVipPlacement(sponsoredAdPlacement : SponsoredAdPlacement) : Boolean {
        return sponsoredAdPlacement == VIP_PRECEDING_BOTTOM_TEXT ||
                sponsoredAdPlacement == VIP_BOTTOM_TEXT ||
                sponsoredAdPlacement == VIP_BOTTOM_DISPLAY ||
                sponsoredAdPlacement == VIP_PARTNERSHIP_TOP ||
                sponsoredAdPlacement == VIP_PARTNERSHIP_BOTTOM ||
                sponsoredAdPlacement == VIP_ADVERTISING_TAB ||
                sponsoredAdPlacement == VIP_GALLERY
    }

    /**
     * Only an SRP_TEXT placement gets this fixed tag, which buildRequestBundle appends after the
     * email-port value.
     */
    private fun getSrpTextTag() : String? {
        if(dfpParamData.getPlacement() == SRP_TEXT) {
            return "GBLANDROID-3951"
        }
        return null
    }

    /**
     * Maps placement groups to config page names, e.g. any of the five SRP placements gives
     * getSrpPageName(); a null or unlisted placement gives null.
     */
    private fun getPageTypeTag() : String? {
        val pageType = dfpParamData.getPlacement()
        pageType ?: return null
        when (pageType) {
            ZSRP_DISPLAY, ZSRP_TEXT, ZSRP_TOP -> return dfpConfig.getZsrpPageName()

            SRP_DISPLAY, SRP_TEXT, SRP_TOP, SRP_INLINE_BOTTOM, SRP_STICKY_BOTTOM ->
                return dfpConfig.getSrpPageName()

            WATCHLIST_INLINE_BOTTOM, WATCHLIST_STICKY_BOTTOM -> return dfpConfig.getWatchListPageName()

            VIP_PRECEDING_BOTTOM_TEXT, VIP_BOTTOM_TEXT, VIP_PARTNERSHIP_BOTTOM, VIP_PARTNERSHIP_TOP,
            VIP_ADVERTISING_TAB, VIP_BOTTOM_DISPLAY -> {
                // Among the six VIP placements here, a CAS ad reports the VIP screen name and
                // every other ad the VIP page name.
                if(dfpParamData.isCasAd())
                    return dfpConfig.getVipScreenName()
                else
                    return dfpConfig.getVipPageName()
            }

            SYI_POST_SUCCESS_BOTTOM -> return dfpConfig.getPostAdSuccessPageName()

            VIP_GALLERY -> return dfpConfig.getVipGalleryPageName()

            CATEGORY_LANDING_PARTNERSHIP_TOP, CATEGORY_LANDING_PARTNERSHIP_BOTTOM,
            CATEGORY_LANDING_DISPLAY -> return dfpConfig.getCategoryPageName()

            HOME_ABOVE_THE_FOLD, HOME_FEED_DISPLAY, HOME_BELOW_THE_FOLD, HOME_MOVE_X_PROMO -> return dfpConfig.getHomePageName()

            else -> return null
        }
    }

}
