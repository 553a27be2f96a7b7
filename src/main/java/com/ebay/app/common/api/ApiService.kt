/*
 * Declares the app's calls to its remote API as one interface, covering ads and drafts, pictures,
 * categories, locations, search, messages, notifications, accounts, ratings, peer-to-peer payments
 * and feature purchases. Most members return a Retrofit Call, which sends nothing until the caller
 * runs execute or enqueue and can be run only once. The rest return an RxJava Single, which emits
 * one value or an error, or a Completable, which signals only completion or an error. A Call<Void>
 * or a Completable carries no body, so the caller learns only whether the request succeeded.
 */
package com.ebay.app.common.api

import com.ebay.app.common.categories.models.Category
import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.common.categories.models.CategorySuggestionList
import com.ebay.app.common.config.AppConfig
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
import com.ebay.app.myAds.repositories.DeleteReason
import com.ebay.app.notificationCenter.models.NotificationList
import com.ebay.app.p2pPayments.models.P2pFundingOptionsList
import com.ebay.app.p2pPayments.models.P2pPayment
import com.ebay.app.p2pPayments.models.P2pPaymentRequestList
import com.ebay.app.p2pPayments.models.P2pStatus
import com.ebay.app.p2pPayments.models.raw.RawFundingSelection
import com.ebay.app.p2pPayments.models.raw.RawP2pRequest
import com.ebay.app.postAd.models.VehicleTrimOptions
import com.ebay.app.postAd.models.VehicleTrimRequest
import com.ebay.app.postAd.models.UserPostingRestriction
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
     * Returns Call<Void>, so a caller can only check whether the save succeeded; the draft is read
     * back with getDraft and removed with deleteDraft, and none of the three takes an id.
     */
    fun saveDraft(ad: Ad): Call<Void>

    /**
     * The file is an OkHttp RequestBody, so the caller sets its media type and content before the
     * call; the response body is typed as a plain String.
     */
    fun uploadRequest(adId: String, file: RequestBody): Call<String>

    /**
     * Takes only the ad, while postAdForUser also takes the logged-in user's name and id; both
     * return the resulting Ad.
     */
    fun createAd(ad: Ad): Call<Ad>

    /**
     * The ad comes before its id here, unlike getUserAdDetails; the types differ, so the compiler
     * catches a swap.
     */
    fun getAdDetails(ad: Ad, prefetchChannel: String?): Call<Ad>

    /**
     * loggedInUsername and loggedInUserId are two Strings in a row, so swapping them still
     * compiles; keep name before id, as updateAdForUser does.
     */
    fun postAdForUser(loggedInUsername: String, loggedInUserId: String, ad: Ad): Call<Ad>

    fun getUserAdDetails(loggedInUserId: String, ad: Ad): Call<Ad>

    /**
     * Takes the same arguments as getAdDetails but returns a Single, which emits the ad or an
     * error instead of needing execute or enqueue; prefetchChannel may be null in both.
     */
    fun getAdDetailsRx(ad: Ad, prefetchChannel: String?): Single<Ad>

    /**
     * Four arguments, three of them Strings: user name, user id, then the ad's id; only the Ad at
     * the end is guarded against a swap by its type.
     */
    fun updateAdForUser(loggedInUsername: String, loggedInUserId: String, id: String, ad: Ad): Call<Ad>

    fun getDraft(): Call<Ad>

    fun getVehicleTrimOptions(request: VehicleTrimRequest): Single<VehicleTrimOptions>

    /**
     * Returns the raw picture model through a Call, while uploadAdPicture returns an AdPicture
     * through a Single; both take the image as a RequestBody.
     */
    fun uploadPicture(image: RequestBody): Call<RawCapiPicture>

    fun uploadAdPicture(image: RequestBody): Single<AdPicture>

    /**
     * Both arguments are nullable, so a caller may pass either, both or neither.
     */
    fun getPaymentMethods(productType: String?, productId: String?): Call<List<PaymentMethod>>

    /**
     * posterId and adId are both Strings, as are replierId and adId in getP2pTransactionDetails;
     * argument order is the only guard against swapping them.
     */
    fun getP2pPaymentDetails(posterId: String, adId: String): Single<P2pStatus>

    fun getP2pTransactionDetails(replierId: String, adId: String): Single<P2pStatus>

    /**
     * Takes the same requestId string as getP2pFundingOptions and getP2pPaymentRecord.
     */
    fun submitP2pRequest(requestId: String, rawP2pPaymentExecution: RawFundingSelection): Single<P2pPayment>

    fun getP2pFundingOptions(requestId: String, magnesToken: String): Single<P2pFundingOptionsList>

    fun requestP2pPayment(rawP2pInvoice: RawP2pRequest): Single<P2pPayment>

    /**
     * Takes a free-form String map; no key or value is checked at this level.
     */
    fun getP2pPaymentStatus(options: Map<String, String>): Single<P2pPaymentRequestList>

    fun authenticateOauth(countryPath: String, token: String): Call<OauthAuthentication>

    fun authenticateEcg(tokenBody: EcgAuthToken): Single<UserAuthentication>

    /**
     * Takes an eTag string rather than a category id, as getLocation does; getPostMetadata and
     * getSearchMetaData take the category id instead.
     */
    fun getCategory(eTag: String): Call<Category>

    fun getPostMetadata(categoryId: String): Call<CategoryPostMetadata>

    fun getCategorySuggestions(query: String): Single<CategorySuggestionList>

    fun sendEchelonRequest(request: EchelonRequest): Call<EchelonResponse>

    fun getGdprConsent(): Single<GdprConsentData>

    fun getSearchMetaData(categoryId: String): Call<SearchMetaData>

    fun getLocationSuggestions(query: String): Single<LocationSuggestionList>

    /**
     * The result is one Location, not a list, even though a size is passed.
     */
    fun findLocationsNear(latitude: Double, longitude: Double, size: Int): Call<Location>

    fun getLocation(eTag: String): Call<Location>

    fun getConversations(username: String): Call<ConversationList>

    fun getConversation(username: String, conversationId: String, canLoadMoreMessages: Int): Call<Conversation>

    fun sendForgotPassword(emailAddress: String): Call<Void>

    fun replyToAdConversation(replyBody: RawReplyToAdConversation): Call<Void>

    /**
     * lastSeenNotificationId may be null; count is an Int with no range checked at this level.
     */
    fun getNotifications(count: Int, lastSeenNotificationId: String?): Single<NotificationList>

    fun reconcilePayment(reconcilePaymentRequest: RawReconcilePaymentRequest): Call<RawFeatureOrderResponse>

    /**
     * Takes a Set, so duplicate notifications collapse before the call; disableNotifications and
     * subscribeToNotifications take and return the same types.
     */
    fun unsubscribeFromNotifications(notificationSet: Set<Notification>): Call<NotificationRegistration>

    fun disableNotifications(notificationSet: Set<Notification>): Call<NotificationRegistration>

    fun subscribeToNotifications(notificationSet: Set<Notification>): Call<NotificationRegistration>

    /**
     * skipAuth and anonymousCreds are both nullable, so a reply can be sent with neither set.
     */
    fun replyToAdByEmail(reply: RawReplyToAdEmail, skipAuth: Boolean?, anonymousCreds: String?): Call<ReplyToAdResponse>

    fun deleteSavedSearch(alertId: String): Call<Void>

    fun saveSearch(savedSearch: SavedSearch): Call<SavedSearch>

    fun deleteConversation(username: String, conversationId: String): Call<Void>

    fun getSearchSuggestions(searchTypeId: Int, ngsb: Boolean?, categoryId: String, searchQuery: String): Call<SearchSuggestions>

    fun getUsersAdCount(userId: String): Call<AdList>

    /**
     * Takes only a start offset and no count, unlike getUsersFavoritesWithAttributes, which takes
     * count and then start.
     */
    fun getUserAds(loggedInUserId: String, start: Int): Call<AdList>

    fun getUsersFavoritesWithAttributes(username: String, count: Int, start: Int): Call<AdList>

    /**
     * categoryId and searchQuery are nullable, so a caller can fetch ads without either; page,
     * size, screenWidth and counter are plain Ints.
     */
    fun getAdmarktPlaAds(page: Int, size: Int, categoryId: Int?, searchQuery: String?, screenWidth: Int, counter: Int): Single<AdList>

    fun getNewestAdInSearch(searchOptions: Map<String, String>): Call<AdList>

    /**
     * resultsPerPage comes before page, in the same order as getHomePageFeed and getUsersFavoritesWithAttributes.
     */
    fun searchAdsWithOptions(searchOptions: Map<String, String>, clearInLaneSearch: Boolean, count: Int, start: Int): Call<AdList>

    fun getCategoriesHistogram(searchOptions: Map<String, String>): Call<AdList>

    fun getHomePageFeed(searchOptions: Map<String, String>, count: Int, start: Int): Call<AdList>

    fun searchAdsByFilters(queryMap: Map<String, String>, count: Int, start: Int): Call<AdList>

    /**
     * Takes the whole AppConfig plus four Strings, the last two nullable; incrementCounter is the
     * shorter form with only adId and counterType, and both return Completable.
     */
    fun incrementAdCounter(appConfig: AppConfig, counterType: String, userId: String, adId: String, source: String?, casChannelId: String?): Completable

    fun createUserProfile(username: String, body: RawCreateUserProfileBody): Call<Void>

    fun loginUser(countryPath: String, userName: String, password: String): Single<UserAuthentication>

    /**
     * token is nullable and social is a plain Boolean; unlike loginUser, no countryPath is taken.
     */
    fun loginUserWithRemember(userName: String, password: String, token: String?, social: Boolean): Single<UserAuthentication>

    fun registerUser(email: String, password: String, profile: UserProfile): Call<UserRegistration>

    /**
     * Takes the same arguments as activateAccount but returns Call<Void>, so no activation body
     * comes back.
     */
    fun activateNewUserIgnoreResult(token: String, password: String?): Call<Void>

    fun deleteAdFromUsersFavorites(username: String, adId: String): Call<Void>

    /**
     * userId, token and signature are three Strings in a row, so their order is not type-checked;
     * resetPassword takes the same userId string.
     */
    fun getUserGreetingForPasswordReset(userId: String, token: String, signature: String): Call<PasswordResetGreeting>

    fun resetPassword(userId: String, body: ResetPasswordRequest): Call<Void>

    fun activateAccount(token: String, password: String?): Call<UserAccountActivation>

    fun getVerificationCode(adId: String): Single<String>

    fun incrementCounter(adId: String, counterType: String): Completable

    fun addAdToUsersFavorites(username: String, adId: String): Call<Void>

    fun flagConversation(username: String, conversationId: String): Call<Void>

    fun editUserProfile(userProfile: UserProfile): Call<UserProfile>

    fun getAdsStats(username: String, adList: AdList): Call<AdList>

    /**
     * status is the Ad.AdStatus enum, so only its defined values can be sent.
     */
    fun setAdStatus(username: String, adId: String, status: Ad.AdStatus): Call<Void>

    fun repostAd(username: String, ad: Ad): Call<Void>

    /**
     * newValues is Map<String, Any>, so values are not type-checked; updateUserProfile takes the
     * same map type but returns the profile.
     */
    fun postFormData(userId: String, newValues: Map<String, Any>): Call<Void>

    fun getUserRatings(userId: String): Single<UserRatings>

    /**
     * Carries a DeleteAdRequest body, while deleteUserAd takes only the user name and ad id;
     * getAdDeleteReasons returns the DeleteReason list.
     */
    fun deleteUserAdWithBody(username: String, adId: String, reason: DeleteAdRequest): Call<Void>

    fun getAdDeleteReasons(): Single<List<DeleteReason>>

    fun getExtendedAdInfo(extendedInfoUrl: String): Call<RawCapiExtendedInfo>

    /**
     * hideAd, unhideAd and markAdAsSpam each take only an id and return Completable, so callers
     * see completion or an error and no body.
     */
    fun hideAd(id: String): Completable

    fun unhideAd(id: String): Completable

    fun markAdAsSpam(id: String): Completable

    fun revealPhoneNumber(adId: String): Single<RawRevealPhoneNumber>

    fun getP2pPaymentRecord(requestId: String): Single<P2pPayment>

    fun updateUserProfile(newValues: Map<String, Any>): Call<UserProfile>

    /**
     * getUserProfileByName and getUserProfileById share the same signature, so only the method
     * chosen decides how identifier is read.
     */
    fun getUserProfileByName(identifier: String): Call<UserProfile>

    fun getUserProfileById(identifier: String): Call<UserProfile>

    fun getSessionToken(magnesToken: String): Single<String>

    fun deleteUserAd(username: String, adId: String): Call<Void>

    fun getQuickReplies(adId: String): Call<List<CannedReply>>

    fun checkPostingLimitForCategory(userId: String, categoryId: String): Call<UserPostingRestriction>

    fun getSimilarAds(adId: String): Call<AdList>

    fun getReplyTemplate(templateName: String, includeDefaultTemplates: String?): Call<ReplyTemplate>

    fun getSavedSearches(count: Int, start: Int): Call<SavedSearchList>

    /**
     * Takes the same count and start as getSavedSearches plus a username; both put count before
     * start.
     */
    fun getSavedSearchesPage(username: String, count: Int, start: Int): Call<SavedSearchList>

    fun getFeaturePurchaseGroups(queryMap: Map<String, String>): Call<RawPurchasableFeatureGroupList>

    fun applyPurchasedFeatures(adId: String, applyPurchaseFeaturesRequestBody: RawApplyPurchasedFeaturesRequestBody): Call<Void>

    fun flagAd(adId: String, body: RawFlagAdBody): Call<Void>

    fun clearSession()

    fun deleteDraft(): Call<Void>
}
