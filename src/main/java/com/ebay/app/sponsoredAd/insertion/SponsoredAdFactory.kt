/*
 * Builds SponsoredAdParamData requests, one method for each ad placement it serves. Each method
 * sets the placement plus the fields that placement needs, such as list position, count at
 * position, search parameters, the model passed as dfpParamData and an optional container view.
 * Fields that are not named keep SponsoredAdParamData's defaults. The object holds no state, and
 * every call constructs a new request.
 */
package com.ebay.app.sponsoredAd.insertion

import android.content.Context
import android.view.ViewGroup
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

/**
 * A factory class with convenience methods for creating [SponsoredAdParamData]
 * objects for the given [SponsoredAdPlacement]. These methods will create a
 * default set of params; each placement specifies just the different
 * param objects from the default that are required for that placement.
 */
object SponsoredAdFactory {

    /**
     * Only the placement is set. It reuses SRP_DISPLAY and leaves every other field at its
     * default.
     */
    fun createDefaultAd() = SponsoredAdParamData(
        sponsoredAdPlacement = SponsoredAdPlacement.SRP_DISPLAY
    )

    /**
     * Takes the same fields as createSrpDisplayAd plus root, which is passed as dummyContainer.
     * listPosition and countAtPosition come from the caller unchanged.
     */
    fun createSrpTextAd(
        model: SponsoredAdModel?,
        parameters: SearchParameters?,
        context: Context,
        listPosition: Int,
        countAtPosition: Int,
        root: ViewGroup?
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.SRP_TEXT,
        listPosition = listPosition,
        countAtPosition = countAtPosition,
        searchParameters = parameters,
        dfpParamData = model,
        dummyContainer = root
    )

    /**
     * Passes the caller's listPosition and countAtPosition through unchanged, and sets no
     * container view.
     */
    fun createSrpDisplayAd(
        model: SponsoredAdModel?,
        parameters: SearchParameters?,
        context: Context,
        listPosition: Int,
        countAtPosition: Int
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.SRP_DISPLAY,
        listPosition = listPosition,
        countAtPosition = countAtPosition,
        searchParameters = parameters,
        dfpParamData = model
    )

    /**
     * Position and count are fixed at 0 and isTopAd is true; only the model, search, context and
     * container vary.
     */
    fun createSrpTopAd(
        model: SponsoredAdModel?,
        parameters: SearchParameters?,
        context: Context,
        root: ViewGroup?
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.SRP_TOP,
        listPosition = 0,
        countAtPosition = 0,
        searchParameters = parameters,
        dfpParamData = model,
        dummyContainer = root,
        isTopAd = true
    )

    /**
     * itemPosition is stored as listPosition, with countAtPosition fixed at 0. isTopAd is set as
     * in createSrpTopAd.
     */
    fun createSrpInlineBottomAd(
        model: SponsoredAdModel?,
        parameters: SearchParameters?,
        context: Context,
        itemPosition: Int,
        root: ViewGroup?
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.SRP_INLINE_BOTTOM,
        listPosition = itemPosition,
        countAtPosition = 0,
        dfpParamData = model,
        searchParameters = parameters,
        dummyContainer = root,
        isTopAd = true
    )

    /**
     * Zero-result text ad. No model is passed, so dfpParamData keeps its default, and context may
     * be null.
     */
    fun createZsrpTextAd(
        parameters: SearchParameters?,
        context: Context?
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.ZSRP_TEXT,
        listPosition = 0,
        countAtPosition = 0,
        searchParameters = parameters
    )

    /**
     * Arguments come in the order parameters, root, context, unlike createZsrpTextAd. As in
     * createZsrpTextAd, no model is set.
     */
    fun createZsrpTopAd(
        parameters: SearchParameters?,
        root: ViewGroup?,
        context: Context?
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.ZSRP_TOP,
        listPosition = 0,
        countAtPosition = 0,
        searchParameters = parameters,
        dummyContainer = root
    )

    /**
     * Like createZsrpTextAd, but with a model and no container. Position and count are fixed at 0.
     */
    fun createZsrpDisplayAd(
        model: SponsoredAdModel?,
        parameters: SearchParameters?,
        context: Context?
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.ZSRP_DISPLAY,
        listPosition = 0,
        countAtPosition = 0,
        searchParameters = parameters,
        dfpParamData = model
    )

    /**
     * Only context, placement and model are set; no list position is given.
     */
    fun createVipGalleryAd(model: SponsoredAdModel?, context: Context?) =
        SponsoredAdParamData(
            context = context,
            sponsoredAdPlacement = SponsoredAdPlacement.VIP_GALLERY,
            dfpParamData = model
        )

    /**
     * position becomes listPosition, while countAtPosition is not set and keeps its default.
     */
    fun createVipAdvertisingTabAd(model: SponsoredAdModel?, position: Int, context: Context?) =
        SponsoredAdParamData(
            context = context,
            sponsoredAdPlacement = SponsoredAdPlacement.VIP_ADVERTISING_TAB,
            listPosition = position,
            dfpParamData = model
        )

    /**
     * listPosition is always 2 and dfpParamData is the model. The remaining fields keep their
     * defaults.
     */
    fun createVipBottomDisplayAd(model: SponsoredAdModel?, context: Context?, emptyData: Boolean = false) =
        SponsoredAdParamData(
            context = context,
            sponsoredAdPlacement = SponsoredAdPlacement.VIP_BOTTOM_DISPLAY,
            listPosition = 2,
            dfpParamData = model
        )

    /**
     * The given Ad is carried in the request, with no list position. createVipBottomTextAd builds
     * the same shape for the VIP_BOTTOM_TEXT placement.
     */
    fun createVipPrecedingBottomTextAd(ad: Ad, model: SponsoredAdModel?, context: Context?) =
        SponsoredAdParamData(
            context = context,
            sponsoredAdPlacement = SponsoredAdPlacement.VIP_PRECEDING_BOTTOM_TEXT,
            ad = ad,
            dfpParamData = model
        )

    /**
     * Takes the same fields as createVipPrecedingBottomTextAd; only the placement differs.
     */
    fun createVipBottomTextAd(ad: Ad, model: SponsoredAdModel?, context: Context?) =
        SponsoredAdParamData(
            context = context,
            sponsoredAdPlacement = SponsoredAdPlacement.VIP_BOTTOM_TEXT,
            ad = ad,
            dfpParamData = model
        )

    /**
     * Sets page to 0 and passes the caller's listPosition and countAtPosition through. No search
     * parameters are attached.
     */
    fun createWatchlistInlineBottomAd(
        model: SponsoredAdModel?,
        context: Context?,
        listPosition: Int,
        countAtPosition: Int
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.WATCHLIST_INLINE_BOTTOM,
        listPosition = listPosition,
        countAtPosition = countAtPosition,
        dfpParamData = model,
        page = 0
    )

    /**
     * Sticky slot: page, listPosition and countAtPosition are all 0.
     */
    fun createWatchlistStickyBottomAd(
        model: SponsoredAdModel?,
        context: Context?
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.WATCHLIST_STICKY_BOTTOM,
        listPosition = 0,
        countAtPosition = 0,
        dfpParamData = model,
        page = 0
    )

    /**
     * The same position fills both listPosition and countAtPosition, so a call with 3 yields
     * listPosition 3 and countAtPosition 3.
     */
    fun createCategoryLandingDisplayAd(
        model: SponsoredAdModel?,
        context: Context,
        position: Int
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.CATEGORY_LANDING_DISPLAY,
        listPosition = position,
        countAtPosition = position,
        dfpParamData = model
    )

    /**
     * With the same position, for example 4, this method gives countAtPosition 1 and
     * createCategoryLandingPartnershipBottomAd gives 2, while listPosition is 4 in both.
     */
    fun createCategoryLandingPartnershipTopAd(
        model: SponsoredAdModel?,
        context: Context,
        position: Int
    ): SponsoredAdParamData {
        return SponsoredAdParamData(
            context = context,
            sponsoredAdPlacement = SponsoredAdPlacement.CATEGORY_LANDING_PARTNERSHIP_TOP,
            listPosition = position,
            countAtPosition = 1,
            dfpParamData = model
        )
    }

    fun createCategoryLandingPartnershipBottomAd(
        model: SponsoredAdModel?,
        context: Context,
        position: Int
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.CATEGORY_LANDING_PARTNERSHIP_BOTTOM,
        listPosition = position,
        countAtPosition = 2,
        dfpParamData = model
    )

    /**
     * Only context, placement and model are set.
     */
    fun createSyiPostSuccessBottomAd(
        model: SponsoredAdModel?,
        context: Context?
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.SYI_POST_SUCCESS_BOTTOM,
        dfpParamData = model
    )

    /**
     * Position and count are fixed at 0. No search parameters are attached, unlike the home feed
     * requests.
     */
    fun createHomeMoveXPromoAd(
        model: SponsoredAdModel?,
        context: Context
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.HOME_MOVE_X_PROMO,
        listPosition = 0,
        countAtPosition = 0,
        dfpParamData = model
    )

    /**
     * Same shape as createHomeMoveXPromoAd, differing only in placement.
     */
    fun createHomeBelowTheFoldAd(
        model: SponsoredAdModel?,
        context: Context
        ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.HOME_BELOW_THE_FOLD,
        listPosition = 0,
        countAtPosition = 0,
        dfpParamData = model
    )

    /**
     * Takes search parameters but always uses position and count 0. createHomeFeedTextAd uses the
     * same values.
     */
    fun createHomeFeedDisplayAd(
        model: SponsoredAdModel?,
        parameters: SearchParameters?,
        context: Context
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.HOME_FEED_DISPLAY,
        listPosition = 0,
        countAtPosition = 0,
        searchParameters = parameters,
        dfpParamData = model
    )

    /**
     * Differs from createHomeFeedDisplayAd only in its placement, HOME_FEED_TEXT.
     */
    fun createHomeFeedTextAd(
        model: SponsoredAdModel?,
        parameters: SearchParameters?,
        context: Context
    ) = SponsoredAdParamData(
        context = context,
        sponsoredAdPlacement = SponsoredAdPlacement.HOME_FEED_TEXT,
        listPosition = 0,
        countAtPosition = 0,
        searchParameters = parameters,
        dfpParamData = model
    )
}
