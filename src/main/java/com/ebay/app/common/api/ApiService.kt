package com.ebay.app.common.api

import com.ebay.app.common.categories.models.Category
import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.common.categories.models.CategorySuggestionList
import com.ebay.app.common.config.DefaultAppConfig
import com.ebay.app.common.location.models.Location
import com.ebay.app.common.location.models.LocationSuggestionList
import com.ebay.app.common.models.AdList
import com.ebay.app.common.models.AdPicture
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.extendedInfo.raw.RawCapiExtendedInfo
import com.ebay.app.common.models.ad.raw.RawCapiPicture
import com.ebay.app.common.models.raw.RawRevealPhoneNumber
import com.ebay.app.common.notifications.models.Notification
import com.ebay.app.common.notifications.models.NotificationRegistration
import com.ebay.app.contactPoster.models.RawReplyToAdConversation
import com.ebay.app.contactPoster.models.RawReplyToAdEmail
import com.ebay.app.contactPoster.models.ReplyTemplate
import com.ebay.app.contactPoster.models.raw.EchelonRequest
import com.ebay.app.contactPoster.models.raw.EchelonResponse
import com.ebay.app.featurePurchase.models.PaymentMethod
import com.ebay.app.featurePurchase.models.raw.RawApplyPurchasedFeaturesRequestBody
import com.ebay.app.featurePurchase.models.raw.RawFeatureOrderResponse
import com.ebay.app.featurePurchase.models.raw.RawPurchasableFeatureGroupList
import com.ebay.app.featurePurchase.models.raw.RawReconcilePaymentRequest
import com.ebay.app.flagAds.models.raw.RawFlagAdBody
import com.ebay.app.gdpr.model.GdprConsentData
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.ConversationList
import com.ebay.app.myAds.deletion.DeleteAdRequest
import com.ebay.app.notificationCenter.models.NotificationList
import com.ebay.app.p2pPayments.models.P2pFundingOptionsList
import com.ebay.app.p2pPayments.models.P2pPayment
import com.ebay.app.p2pPayments.models.P2pPaymentRequestList
import com.ebay.app.p2pPayments.models.P2pStatus
import com.ebay.app.p2pPayments.models.raw.RawFundingSelection
import com.ebay.app.p2pPayments.models.raw.RawP2pRequest
import com.ebay.app.postAd.models.VehicleTrimOptions
import com.ebay.app.postAd.models.VehicleTrimRequest
import com.ebay.app.postAd.models.a.UserPostingRestriction
import com.ebay.app.quickReply.models.CannedReply
import com.ebay.app.search.models.SearchMetaData
import com.ebay.app.search.models.SearchSuggestions
import com.ebay.app.search.savedSearch.models.SavedSearch
import com.ebay.app.search.savedSearch.models.SavedSearchList
import com.ebay.app.userAccount.login.greeting.PasswordResetGreeting
import com.ebay.app.userAccount.login.greeting.ResetPasswordRequest
import com.ebay.app.userAccount.models.EcgAuthToken
import com.ebay.app.userAccount.models.OauthAuthentication
import com.ebay.app.userAccount.models.ReplyToAdResponse
import com.ebay.app.userAccount.models.UserAccountActivation
import com.ebay.app.userAccount.models.UserAuthentication
import com.ebay.app.userAccount.models.UserProfile
import com.ebay.app.userAccount.models.UserRatings
import com.ebay.app.userAccount.models.UserRegistration
import com.ebay.app.userAccount.models.raw.RawCreateUserProfileBody
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Call

/**
 * Calls of the app's remote API.
 */
interface ApiService {

    /**
     * Each Retrofit Call runs once, through execute or enqueue; clone it to retry. A Call<Void>
     * carries no response body.
     */
    fun deleteAd(ad: Ad): Call<Void>

    fun uploadRequest(url: String, body: RequestBody): Call<String>

    fun createAd(ad: Ad): Call<Ad>

    /**
     * The ad comes before its id here, unlike updateAdById; the types differ, so the compiler
     * catches a swap.
     */
    fun updateAd(adRequest: Ad, adId: String): Call<Ad>

    fun updateAdForUser(userId: String, adId: String, adRequest: Ad): Call<Ad>

    fun updateAdById(adId: String, adRequest: Ad): Call<Ad>

    fun updateAdRx(adRequest: Ad, adId: String): Single<Ad>

    /**
     * userId, adId and parameter are all strings, so a swapped order still compiles.
     */
    fun editAd(userId: String, adId: String, parameter: String, ad: Ad): Call<Ad>

    fun getAdTemplate(): Call<Ad>

    fun getVehicleTrims(body: VehicleTrimRequest): Single<VehicleTrimOptions>

    fun uploadPicture(body: RequestBody): Call<RawCapiPicture>

    fun uploadAdPicture(body: RequestBody): Single<AdPicture>

    fun getPaymentMethods(userId: String, adId: String): Call<List<PaymentMethod>>

    fun getP2pPaymentDetails(userId: String, p2pId: String): Single<P2pStatus>

    fun getP2pTransactionDetails(userId: String, p2pId: String): Single<P2pStatus>

    fun submitP2pRequest(p2pId: String, paymentMethod: RawFundingSelection): Single<P2pPayment>

    fun getP2pFundingOptions(userId: String, paymentId: String): Single<P2pFundingOptionsList>

    fun requestP2pPayment(body: RawP2pRequest): Single<P2pPayment>

    fun getP2pPaymentRequests(params: Map<String, String>): Single<P2pPaymentRequestList>

    fun authenticateOauth(guid: String, appName: String): Call<OauthAuthentication>

    fun authenticateEcg(body: EcgAuthToken): Single<UserAuthentication>

    fun getCategory(categoryId: String): Call<Category>

    fun getPostMetadata(categoryId: String): Call<CategoryPostMetadata>

    fun getCategorySuggestions(title: String): Single<CategorySuggestionList>

    fun sendEchelonRequest(request: EchelonRequest): Call<EchelonResponse>

    fun getGdprConsent(): Single<GdprConsentData>

    fun getSearchMetaData(categoryId: String): Call<SearchMetaData>

    fun getLocationSuggestions(query: String): Single<LocationSuggestionList>

    /**
     * Latitude comes before longitude; both are Double, so a swap still compiles.
     */
    fun findLocationsNear(
        latitude: Double,
        longitude: Double,
        radius: Int,
    ): Call<Location>

    fun getLocation(latitude: String): Call<Location>

    fun getConversations(adId: String): Call<ConversationList>

    /**
     * adId comes before senderUserIds, as in deleteConversation; both are strings, so a swap still
     * compiles.
     */
    fun getConversation(
        adId: String,
        senderUserIds: String,
        pageSize: Int,
    ): Call<Conversation>

    fun deleteConversation(adId: String, senderUserIds: String): Call<Void>

    fun replyToAdConversation(body: RawReplyToAdConversation): Call<Void>

    fun getNotifications(
        page: Int,
        uniqueId: String,
    ): Single<NotificationList>

    fun reconcilePayment(requestBody: RawReconcilePaymentRequest): Call<RawFeatureOrderResponse>

    fun sendNotifications(notifications: Set<Notification>): Call<NotificationRegistration>

    fun disableNotifications(notifications: Set<Notification>): Call<NotificationRegistration>

    fun markNotificationsRead(notifications: Set<Notification>): Call<NotificationRegistration>

    /**
     * registerUser and additionalEmail are nullable and may be passed as null.
     */
    fun replyToAdByEmail(
        replyToAdEmail: RawReplyToAdEmail,
        registerUser: Boolean?,
        additionalEmail: String?,
    ): Call<ReplyToAdResponse>

    fun deleteSavedSearch(userId: String, savedSearchId: String): Call<Void>

    fun saveSearch(search: SavedSearch): Call<SavedSearch>

    fun setReminder(adId: String): Call<Void>

    /**
     * categoryId is an Int here, while most category ids in this interface are strings. Only
     * forceAutocomplete may be null.
     */
    fun getSearchSuggestions(
        categoryId: Int,
        forceAutocomplete: Boolean?,
        searchText: String,
        locale: String,
    ): Call<SearchSuggestions>

    fun getAdsByUser(query: String): Call<AdList>

    fun getAdsForCategory(categoryId: String, pageSize: Int): Call<AdList>

    fun getAdsPageForCategory(categoryId: String, pageSize: Int, page: Int): Call<AdList>

    /**
     * page and pageSize are both Int, so a swap still compiles; only distance may be null.
     */
    fun fetchAds(
        categoryId: Int,
        locationId: Int,
        distance: Int?,
        keyword: String,
        page: Int,
        pageSize: Int,
    ): Single<AdList>

    fun getAdsFiltered(searchFilters: Map<String, String>): Call<AdList>

    /**
     * resultsPerPage comes before page, in the same order as getAdsPageByFilters and getAdsPage.
     */
    fun searchAdsWithOptions(searchFilters: Map<String, String>, isRawPagination: Boolean, resultsPerPage: Int, page: Int): Call<AdList>

    fun getAdsByFilters(searchFilters: Map<String, String>): Call<AdList>

    fun getAdsPageByFilters(searchFilters: Map<String, String>, resultsPerPage: Int, page: Int): Call<AdList>

    fun getAdsPage(searchFilters: Map<String, String>, resultsPerPage: Int, page: Int): Call<AdList>

    /**
     * Every argument may be null. The Completable reports only success or an error, with no body.
     */
    fun updateAppConfig(
        appConfig: DefaultAppConfig?,
        logB64URL: String?,
        isbotridbased: String?,
        locale: String?,
        forcever: String?,
        force: String?,
    ): Completable

    fun createProfile(sessionToken: String, postBody: RawCreateUserProfileBody): Call<Void>

    /**
     * appName, credentials and deviceContext are all strings, so a wrong order still compiles.
     */
    fun loginUser(
        appName: String,
        credentials: String,
        deviceContext: String,
    ): Single<UserAuthentication>

    fun loginUserWithRemember(
        appName: String,
        credentials: String,
        deviceContext: String,
        rememberMe: Boolean,
    ): Single<UserAuthentication>

    fun registerUser(
        appName: String,
        userName: String,
        credentials: UserProfile,
    ): Call<UserRegistration>

    /**
     * email comes before newPassword; both are strings, so a swap still compiles.
     */
    fun changePassword(
        email: String,
        newPassword: String,
    ): Call<Void>

    fun requestPasswordReset(
        email: String,
        origin: String,
    ): Call<Void>

    /**
     * Three string arguments, so a wrong order still compiles.
     */
    fun getLoginResult(emailToken: String, emailTarget: String, origin: String): Call<PasswordResetGreeting>

    fun resetPassword(userId: String, resetPasswordCredentials: ResetPasswordRequest): Call<Void>

    fun activateAccount(
        emailtarget: String,
        origin: String,
    ): Call<UserAccountActivation>

    fun getVerificationCode(userId: String): Single<String>

    fun updateUserId(userId: String, updatedUserId: String): Completable

    fun verifyEmail(email: String, origin: String): Call<Void>

    fun sendInvite(userId: String, inviteUser: String): Call<Void>

    fun updateUserProfile(userProfile: UserProfile): Call<UserProfile>

    fun saveAdList(sessionToken: String, savedAds: AdList): Call<AdList>

    fun setAdStatus(userId: String, adId: String, body: Ad.AdStatus): Call<Void>

    fun reportAd(url: String, body: Ad): Call<Void>

    fun postToUrl(url: String, body: Map<String, Any>): Call<Void>

    fun getUserRatings(externalId: String?): Single<UserRatings>

    fun updateMyAd(userId: String, adId: String, adDetails: DeleteAdRequest): Call<Void>

    fun getMyAdList(): Single<List<DeleteAdRequest>>

    fun getExtendedAdInfo(adId: String): Call<RawCapiExtendedInfo>

    /**
     * These Completable calls report only completion or an error, with no response body.
     */
    fun hideAd(ebayUserId: String): Completable

    fun unhideAd(ebayUserId: String): Completable

    fun markAdAsSpam(ebayUserId: String): Completable

    fun revealPhoneNumber(externalId: String): Single<RawRevealPhoneNumber>

    fun getP2pPaymentRecord(transactionId: String): Single<P2pPayment>

    fun getUserProfileByQuery(initialiseZeroQuery: Map<String, Any>): Call<UserProfile>

    fun getUserProfileByName(userName: String): Call<UserProfile>

    fun getUserProfileById(url: String): Call<UserProfile>

    fun getSessionToken(url: String): Single<String>

    fun removeFavorite(adId: String): Call<Void>

    /**
     * The ids in these calls are nullable and may be passed as null.
     */
    fun getQuickReplies(userId: String?): Call<List<CannedReply>>

    fun getPostAdResult(postResult: String?, platform: String?): Call<UserPostingRestriction>

    fun getFavoriteAds(adIds: String?): Call<AdList>

    fun getReplyTemplate(userId: String?, threadId: String?): Call<ReplyTemplate>

    fun getSavedSearches(pageNumber: Int, pageSize: Int): Call<SavedSearchList>

    fun getSavedSearchesPage(userId: String, pageNumber: Int, pageSize: Int): Call<SavedSearchList>

    fun getFeaturePurchaseGroups(params: Map<String, String>): Call<RawPurchasableFeatureGroupList>

    fun applyPurchasedFeatures(ebayAdId: String, orderRequest: RawApplyPurchasedFeaturesRequestBody): Call<Void>

    fun flagAd(ebayAdId: String, flagBody: RawFlagAdBody): Call<Void>

    /**
     * Unlike the other members, this returns nothing to execute or subscribe to.
     */
    fun reset()

    fun logout(): Call<Void>
}
