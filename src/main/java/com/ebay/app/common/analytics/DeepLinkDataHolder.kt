/*
 * Keeps one shared record of the latest deep link (its uri, referrer and path key) and decides
 * whether an analytics page name may receive dimensions taken from that link. Callers store a
 * record when a link is handled, ask isValidForDimensions with the page being tracked, and clear
 * the record when it no longer applies. The check looks up the stored path in a fixed map from
 * path strings to the page names allowed for that path. Every caller of the object reads and
 * writes the same single record.
 */
package com.ebay.app.common.analytics

import android.net.Uri
import android.util.Log
import com.ebay.app.common.activities.UniversalDeepLinkActivity
import com.ebay.app.indexing.ExternalDeepLinkPaths

object DeepLinkDataHolder {

    private const val TAG = "DeepLinkDataHolder"

    /**
     * Null means no deep link is held, and then every validity check returns false.
     */
    private var deepLinkData: DeepLinkData? = null

    /**
     * Returns the stored record itself, so callers see whatever the latest storeDeepLinkData or
     * clearDeepLinkData call left behind.
     */
    fun getDeepLinkData(): DeepLinkData? {
        return deepLinkData
    }

    /**
     * Each call replaces the previous record outright, and nothing is merged. The referrer is null
     * unless it is passed.
     */
    fun storeDeepLinkData(path: String, uri: Uri?, referrer: Uri? = null) {
        // The constructor takes uri, referrer and path in that order, which differs from this
        // method's parameter order. Keep this in mind when changing either signature.
        deepLinkData = DeepLinkData(uri, referrer, path)
    }

    /**
     * After this call, isValidForDimensions returns false for every page until new data is stored.
     */
    fun clearDeepLinkData() {
        deepLinkData = null
    }

    /**
     * Gives true only when all three hold: a page name is given, a record with a path is stored,
     * and that path's list in pagesByPath contains the page. For example, with a stored path equal
     * to MY_ADS's string, "MyAdsMain" gives true and "Homepage" gives false.
     */
    fun isValidForDimensions(currentPage: String?): Boolean {
        // A null page skips the lookup entirely and yields false.
        val isValid = currentPage?.let {
            isPageAllowedForCurrentPath(it)
        } ?: false

        // Logs the outcome for debugging only. The result returned below does not depend on this
        // line.
        Log.d(TAG, "$currentPage is ${if(isValid) "valid" else "invalid"} for setting dimensions for GA")

        return isValid
    }

    /**
     * Reads deepLinkData at call time rather than taking it as an argument, so the answer follows
     * the latest store or clear call.
     */
    private fun isPageAllowedForCurrentPath(currentPage: String): Boolean {
        Log.d(TAG, "current path is ${deepLinkData?.path}")

        // A path that is missing from the map gives a null list and so false. A path mapped to an
        // empty list, such as FORGOT_PASSWORD or "AttachmentUpload", rejects every page. Matching
        // is exact and case-sensitive: "VIP" does not match "sVIP". Keys built from enum values
        // depend on what their toString returns, so renaming an enum constant changes which key
        // matches.
        return deepLinkData?.path?.let { pagesByPath[it]?.contains(currentPage) } ?: false
    }

    // The pagesByPath map maps a path to a list of pages valid to have set dimensions for.
    private val pagesByPath = mapOf(
        UniversalDeepLinkActivity.DeepLinkPaths.ACCOUNT_ACTIVATION.toString() to listOf("UserActivationPage"),
        UniversalDeepLinkActivity.DeepLinkPaths.ACTIVATE_AD.toString() to listOf("MyAdsMain"),
        UniversalDeepLinkActivity.DeepLinkPaths.CHANGE_PASSWORD.toString() to listOf("PasswordResetForm"),
        UniversalDeepLinkActivity.DeepLinkPaths.DELETE_AD.toString() to listOf("MyAdsMain"),
        UniversalDeepLinkActivity.DeepLinkPaths.EDIT_AD.toString() to listOf("EditAdDetails", "PostAdDetails"),
        UniversalDeepLinkActivity.DeepLinkPaths.EDIT_PROMOTE_AD.toString() to listOf("sVIP", "MyAdsMain", "pVIP", "eVIP", "VIP", "OrderOptions", "OrderReview", "OrderPayment"),
        UniversalDeepLinkActivity.DeepLinkPaths.FORGOT_PASSWORD.toString() to arrayListOf<String>(),
        UniversalDeepLinkActivity.DeepLinkPaths.LOGIN.toString() to listOf("LoginRegChoice"),
        UniversalDeepLinkActivity.DeepLinkPaths.MAIN_INDEX.toString() to listOf("LoginRegChoice", "Homepage", "MyAdsMain", "sVIP", "pVIP", "eVIP", "VIP"),
        UniversalDeepLinkActivity.DeepLinkPaths.MY_ADS.toString() to listOf("MyAdsMain"),
        UniversalDeepLinkActivity.DeepLinkPaths.MARKETING_CAROUSEL.toString() to listOf("MyAdsMain", "P2PPaymentLinkPrimer"),
        UniversalDeepLinkActivity.DeepLinkPaths.MY_WATCHLIST.toString() to listOf("WatchList"),
        UniversalDeepLinkActivity.DeepLinkPaths.POST_AD_CATEGORY.toString() to listOf("PostAdDetails"),
        UniversalDeepLinkActivity.DeepLinkPaths.POSTERS_OTHER_ADS.toString() to listOf("Homepage", "ResultsSeller"),
        UniversalDeepLinkActivity.DeepLinkPaths.PROMOTE_MY_ADS.toString() to listOf("MyAdsMain", "OrderOptions", "OrderReview", "OrderPayment"),
        UniversalDeepLinkActivity.DeepLinkPaths.REPOST_AD.toString() to listOf("MyAdsMain", "pVIP", "eVIP", "VIP"),
        UniversalDeepLinkActivity.DeepLinkPaths.RESET_PASSWORD.toString() to listOf("PasswordResetForm"),
        UniversalDeepLinkActivity.DeepLinkPaths.SETTINGS.toString() to listOf("Settings"),
        UniversalDeepLinkActivity.DeepLinkPaths.SIMILAR_ITEMS.toString() to listOf("Homepage", "RelatedAdsList"),
        UniversalDeepLinkActivity.DeepLinkPaths.SRP_BROWSE.toString() to listOf("ResultsBrowseList", "ResultsSearchList"),
        UniversalDeepLinkActivity.DeepLinkPaths.SRP_BROWSE_ALTERNATE.toString() to listOf("ResultsBrowseList", "ResultsSearchList"),
        UniversalDeepLinkActivity.DeepLinkPaths.USER_REGISTRATION.toString() to listOf("Homepage", "UserRegistrationForm"),
        UniversalDeepLinkActivity.DeepLinkPaths.VIP.toString() to listOf("Homepage", "sVIP", "MyAdsMain", "pVIP", "eVIP", "VIP"),
        UniversalDeepLinkActivity.DeepLinkPaths.VIP_ALTERNATE.toString() to listOf("Homepage", "sVIP", "MyAdsMain", "pVIP", "eVIP", "VIP"),
        UniversalDeepLinkActivity.DeepLinkPaths.INVALID.toString() to listOf("Homepage"),
        ExternalDeepLinkPaths.SEARCH_HOST.toString() to listOf("ResultsBrowseList", "ResultsSearchList"),
        ExternalDeepLinkPaths.CATEGORY_HOST.toString() to listOf("ResultsBrowseList", "HomeBrowse"),
        ExternalDeepLinkPaths.LOGIN_HOST.toString() to listOf("LoginRegChoice"),
        ExternalDeepLinkPaths.HOME_HOST.toString() to listOf("Homepage"),
        ExternalDeepLinkPaths.POST_HOST.toString() to listOf("PostAdDetails"),
        ExternalDeepLinkPaths.VIEW_AD_HOST.toString() to listOf("Homepage", "sVIP", "MyAdsMain", "pVIP", "eVIP", "VIP"),
        ExternalDeepLinkPaths.MESSAGE_BOX_HOST.toString() to listOf("MessageCenter"),
        ExternalDeepLinkPaths.MY_ADS_HOST.toString() to listOf("MyAdsMain"),
        ExternalDeepLinkPaths.MARKETING_CAROUSEL_HOST.toString() to listOf("MyAdsMain", "P2PPaymentLinkPrimer"),
        ExternalDeepLinkPaths.LINK_HOST.toString() to listOf("Browse"),
        ExternalDeepLinkPaths.INVALID_HOST.toString() to listOf("Homepage"),
        "BumpUp" to listOf("OrderOptions", "OrderReview", "OrderPayment"),
        "NewMessage" to listOf("AdConversation"),
        "DraftAd" to listOf("EditAdDetails", "PostAdDetails"),
        "p2pPayRequest" to listOf("AdConversation"),
        "PostAdCompletion" to listOf("sVIP", "PostAdDetails", "pVIP", "eVIP", "VIP"),
        "PostAdInProgress" to listOf("Homepage", "sVIP", "EditAdDetails", "pVIP", "eVIP", "VIP"),
        "PostAdError" to listOf("sVIP", "EditAdDetails", "pVIP", "eVIP", "VIP"),
        "PostAdCancelled" to listOf("sVIP", "EditAdDetails", "pVIP", "eVIP", "VIP"),
        "AttachmentUpload" to arrayListOf<String>(),
        "SavedSearch" to listOf("SavedSearchResultsList", "sVIP", "pVIP", "eVIP", "VIP"),
        "WatchlistFOMO" to listOf("WatchList", "sVIP", "pVIP", "eVIP", "VIP"),
        UniversalDeepLinkActivity.DeepLinkPaths.POST_AD.toString() to listOf("PostAdDetails"),
        UniversalDeepLinkActivity.DeepLinkPaths.ALTERNATIVE_LOGIN.toString() to listOf("LoginRegChoice"),
        UniversalDeepLinkActivity.DeepLinkPaths.ALTERNATIVE_FORGOT_PASSWORD.toString() to arrayListOf<String>(),
        UniversalDeepLinkActivity.DeepLinkPaths.MY_MESSAGES.toString() to listOf("MessageCenter", "AdConversation"),
        UniversalDeepLinkActivity.DeepLinkPaths.WATCHLIST.toString() to listOf("WatchList"),
        UniversalDeepLinkActivity.DeepLinkPaths.SAVED_SEARCHES.toString() to listOf("HomeSaved"),
        "Marketing" to listOf("Homepage", "MyAdsMain", "sVIP", "pVIP", "eVIP", "VIP", "OrderOptions", "OrderReview", "OrderPayment", "LoginRegChoice", "P2PPaymentLinkPrimer", "WatchList", "EditAdDetails", "PostAdDetails", "ResultsSeller", "Settings", "RelatedAdsList", "ResultsBrowseList", "ResultsSearchList", "UserRegistrationForm", "HomeBrowse", "AdConversation", "MessageCenter")
    )
}
