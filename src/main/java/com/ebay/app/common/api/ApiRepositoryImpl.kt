/*
 * Routes the app's repository calls to backend services. For many features it chooses between the
 * CAPI and PAPI services, or for notifications between MAPI and PAPI, by comparing one field of
 * the injected ApiConfig. A typical method turns domain objects into a request body with a mapper,
 * gets the raw call from a lazily cached service instance, and wraps it with a response mapper.
 * The result is a Retrofit Call of the domain type, or an RxJava Single or Completable. All
 * methods of one instance share the cached services; clearSession drops most of them, and the next
 * access rebuilds them from the factories. A companion singleton hands out one instance built with
 * the default constructor arguments.
 */
package com.ebay.app.common.api

import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.anko.subscribeOnIo
import com.ebay.app.common.categories.CapiCategoryMapper
import com.ebay.app.common.categories.CategoryPostMetadataMapper
import com.ebay.app.common.categories.CategorySuggestionMapper
import com.ebay.app.common.categories.PapiCategoryMapper
import com.ebay.app.common.categories.PapiSuggestionMapper
import com.ebay.app.common.categories.models.Category
import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.common.categories.models.CategorySuggestionList
import com.ebay.app.common.config.ApiConfig
import com.ebay.app.common.config.ApiConfig.ApiType.CAPI
import com.ebay.app.common.config.ApiConfig.ApiType.MAPI
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.location.LocationMapper
import com.ebay.app.common.location.mapper.LocationSuggestionListMapper
import com.ebay.app.common.location.mapper.RawLocationMapper
import com.ebay.app.common.location.models.Location
import com.ebay.app.common.location.models.LocationSuggestionList
import com.ebay.app.common.models.AdList
import com.ebay.app.common.models.AdPicture
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.models.ad.extendedInfo.raw.RawCapiExtendedInfo
import com.ebay.app.common.models.ad.raw.AdCounterType
import com.ebay.app.common.models.ad.raw.RawCapiPicture
import com.ebay.app.common.models.mapping.AdToRawAdMapper
import com.ebay.app.common.models.mapping.AdToTkAdMapper
import com.ebay.app.common.models.mapping.CapiAdListMapper
import com.ebay.app.common.models.mapping.CapiAdMapper
import com.ebay.app.common.models.mapping.CapiAdPictureMapper
import com.ebay.app.common.models.mapping.CapiAdStatsMapper
import com.ebay.app.common.models.mapping.DraftPapiAdMapper
import com.ebay.app.common.models.mapping.PapiAdListMapper
import com.ebay.app.common.models.mapping.PapiAdMapper
import com.ebay.app.common.models.mapping.PapiAdmarktPlaAdListMapper
import com.ebay.app.common.models.mapping.PapiHomeFeedAdListMapper
import com.ebay.app.common.models.mapping.SingleCapiAdMapper
import com.ebay.app.common.models.mapping.TkAdMapper
import com.ebay.app.common.models.mapping.VoidMapper
import com.ebay.app.common.models.raw.RawPapiAdCountIncrementRequest
import com.ebay.app.common.models.raw.RawRevealPhoneNumber
import com.ebay.app.common.networking.AuthorizationHeaderProvider
import com.ebay.app.common.networking.CapiService
import com.ebay.app.common.networking.CapiServiceFactory
import com.ebay.app.common.networking.EcgOauthService
import com.ebay.app.common.networking.MockServiceProvider
import com.ebay.app.common.networking.MockableService
import com.ebay.app.common.networking.OauthServiceProvider
import com.ebay.app.common.networking.P2pPaymentsService
import com.ebay.app.common.networking.PapiService
import com.ebay.app.common.networking.PapiServiceFactory
import com.ebay.app.common.networking.mapResult
import com.ebay.app.common.notifications.mapping.NotificationMapper
import com.ebay.app.common.notifications.models.Notification
import com.ebay.app.common.notifications.models.NotificationRegistration
import com.ebay.app.contactPoster.models.CapiRawReplyToAdAttachmentMapper
import com.ebay.app.contactPoster.models.RawReplyToAdConversation
import com.ebay.app.contactPoster.models.RawReplyToAdEmail
import com.ebay.app.contactPoster.models.ReplyTemplate
import com.ebay.app.contactPoster.models.mappers.CapiReplyTemplateMapper
import com.ebay.app.contactPoster.models.raw.EchelonRequest
import com.ebay.app.contactPoster.models.raw.EchelonResponse
import com.ebay.app.featurePurchase.PaymentMethodMapper
import com.ebay.app.featurePurchase.models.PaymentMethod
import com.ebay.app.featurePurchase.models.raw.RawApplyPurchasedFeaturesRequestBody
import com.ebay.app.featurePurchase.models.raw.RawFeatureOrderResponse
import com.ebay.app.featurePurchase.models.raw.RawPurchasableFeatureGroupList
import com.ebay.app.featurePurchase.models.raw.RawReconcilePaymentRequest
import com.ebay.app.featurePurchase.networking.apis.PayFlowService
import com.ebay.app.flagAds.models.raw.RawFlagAdBody
import com.ebay.app.gdpr.model.GdprConsentData
import com.ebay.app.messageBox.ConversationListMapper
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.ConversationList
import com.ebay.app.myAds.deletion.DeleteAdRequest
import com.ebay.app.myAds.repositories.DeleteReason
import com.ebay.app.myAds.repositories.AdDeleteReasonMapper
import com.ebay.app.notificationCenter.models.MarkAsReadBody
import com.ebay.app.notificationCenter.models.NotificationList
import com.ebay.app.p2pPayments.models.P2pFundingOptionsList
import com.ebay.app.p2pPayments.models.P2pPayment
import com.ebay.app.p2pPayments.models.P2pPaymentRequestList
import com.ebay.app.p2pPayments.models.P2pStatus
import com.ebay.app.p2pPayments.models.mappers.FundingOptionsFetcher
import com.ebay.app.p2pPayments.models.mappers.P2pPaymentMapper
import com.ebay.app.p2pPayments.models.mappers.P2pPaymentRequestListMapper
import com.ebay.app.p2pPayments.models.mappers.P2pPaymentRecordMapper
import com.ebay.app.p2pPayments.models.raw.RawAdIdOnly
import com.ebay.app.p2pPayments.models.raw.RawAdPosterReference
import com.ebay.app.p2pPayments.models.raw.RawFundingSelection
import com.ebay.app.p2pPayments.models.raw.RawP2pRequest
import com.ebay.app.postAd.models.VehicleTrimOptions
import com.ebay.app.postAd.models.VehicleTrimRequest
import com.ebay.app.postAd.models.UserPostingRestriction
import com.ebay.app.quickReply.mappers.QuickReplyMapper
import com.ebay.app.quickReply.models.CannedReply
import com.ebay.app.search.models.SearchMetaData
import com.ebay.app.search.models.SearchSuggestions
import com.ebay.app.search.models.mapping.CapiSavedSearchListMapper
import com.ebay.app.search.models.mapping.CapiSavedSearchMapper
import com.ebay.app.search.models.mapping.CapiSearchSuggestionsMapper
import com.ebay.app.search.models.mapping.PapiSavedSearchListMapper
import com.ebay.app.search.models.mapping.PapiSavedSearchMapper
import com.ebay.app.search.models.mapping.PapiSearchSuggestionsMapper
import com.ebay.app.search.models.mapping.SavedSearchToRawSavedSearchMapper
import com.ebay.app.search.savedSearch.models.SavedSearch
import com.ebay.app.search.savedSearch.models.SavedSearchList
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.login.greeting.PasswordResetGreeting
import com.ebay.app.userAccount.login.greeting.ResetPasswordRequest
import com.ebay.app.userAccount.login.greeting.mapper.PasswordResetGreetingMapper
import com.ebay.app.userAccount.models.EcgAuthToken
import com.ebay.app.userAccount.models.OauthAuthentication
import com.ebay.app.userAccount.models.ReplyToAdResponse
import com.ebay.app.userAccount.models.UserAccountActivation
import com.ebay.app.userAccount.models.UserAuthentication
import com.ebay.app.userAccount.models.UserProfile
import com.ebay.app.userAccount.models.UserRatings
import com.ebay.app.userAccount.models.UserRegistration
import com.ebay.app.userAccount.models.mapping.CapiUserActivationMapper
import com.ebay.app.userAccount.models.mapping.CapiUserAuthenticationMapper
import com.ebay.app.userAccount.models.mapping.CapiUserProfileMapper
import com.ebay.app.userAccount.models.mapping.CapiUserRegistrationMapper
import com.ebay.app.userAccount.models.mapping.CapiVoidUserProfileMapper
import com.ebay.app.userAccount.models.mapping.OauthUserAuthenticationMapper
import com.ebay.app.userAccount.models.mapping.PapiUserActivationMapper
import com.ebay.app.userAccount.models.mapping.PapiUserAuthenticationMapper
import com.ebay.app.userAccount.models.mapping.PapiUserProfileMapper
import com.ebay.app.userAccount.models.mapping.PapiUserRatingsMapper
import com.ebay.app.userAccount.models.mapping.PapiUserRegistrationMapper
import com.ebay.app.userAccount.models.raw.RawCapiAccountActivationRequest
import com.ebay.app.userAccount.models.raw.RawCapiUserRegistrationRequest
import com.ebay.app.userAccount.models.raw.RawCreateUserProfileBody
import com.ebay.app.userAccount.models.raw.RawEditUserProfileBody
import com.ebay.app.userAccount.models.raw.RawPapiAccountActivation
import com.ebay.app.userAccount.models.raw.RawPapiUserProfile
import com.ebay.app.userAccount.models.raw.RawPapiUserRegistrationRequest
import com.ebay.app.userAccount.networking.ErrorPassthroughCall
import com.ebay.app.userAccount.networking.ErrorPassthroughCallAdapter
import com.ebay.core.rx.RxUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import retrofit2.Call

/**
 * A mapper that implements Mapper raw (or with looser types), typed as the call it is handed to
 * needs it, as Java's raw use does; the Kotlin compiler takes no raw type in their place.
 */
@Suppress("UNCHECKED_CAST")
private fun <T, RawT> typed(mapper: Mapper<*, *>): Mapper<T, RawT> = mapper as Mapper<T, RawT>

/**
 * The default ApiRepository implementation.
 *
 * It defers method calls to the appropriate ApiService, switching between APIs according to the ApiConfig.
 */
class ApiRepositoryImpl(
        private val capiServiceFactory: CapiServiceFactory = CapiServiceFactory(),
        private val papiServiceFactory: PapiServiceFactory = PapiServiceFactory(),
        private val payFlowServiceFactory: PayFlowService.Factory = PayFlowService.Factory(),
        private val mockableServiceFactory: MockServiceProvider = MockServiceProvider(),
        private val oauthServiceFactory: OauthServiceProvider = OauthServiceProvider(),
        private val adToRawAdMapper: AdToRawAdMapper = AdToRawAdMapper(),
        private val adToTkAdMapper: AdToTkAdMapper = AdToTkAdMapper(),
        private val savedSearchToRawSavedSearchMapper: SavedSearchToRawSavedSearchMapper = SavedSearchToRawSavedSearchMapper(),
        private val apiConfig: ApiConfig = AppConfig.instanceOf().apiConfig,
        private val firebaseConfig: FirebaseConfigWrapper = FirebaseRemoteConfigManager.getConfig()) : ApiService {

    // region Networking
    // Services are set to null on clearSession() and lazily instantiated here when needed
    private var capiService: CapiService? = null
    // A second CAPI instance from the same factory, cached apart from capiService. Its getter
    // serves the two picture uploads, the reply attachment upload, payment reconciliation and the
    // posting-limit check.
    private var secondaryCapiService: CapiService? = null
    private var papiService: PapiService? = null
    // Unlike the other cached services, clearSession leaves this one set, so the MAPI service
    // built by mockableServiceFactory survives a session reset.
    private var mockableService: MockableService? = null
    // Built by papiServiceFactory, but cached in its own field, separately from papiService.
    private var p2pPaymentsService: P2pPaymentsService? = null
    // Backs only loginUser and authenticateOauth.
    private var ecgOauthService: EcgOauthService? = null

    // The first access, or the first after clearSession, asks the factory for a new service and
    // caches it; later accesses return the cached instance. The other service getters below follow
    // the same pattern, each with its own field.
    private val CAPIService: CapiService
        get() {
            if (this.capiService == null) {
                capiService = capiServiceFactory.createCapiService()
            }
            return capiService!!
        }

    // A separately cached CAPI service instance, used for uploads and order submission
    private val CAPISecondaryService: CapiService
        get() {
            // Created separately from capiService, so calls routed here never reuse the primary
            // instance; clearSession nulls it together with the others.
            if (this.secondaryCapiService == null) {
                secondaryCapiService = capiServiceFactory.createCapiService()
            }
            return secondaryCapiService!!
        }

    private val PAPIService: PapiService
        get() {
            if (this.papiService == null) {
                papiService = papiServiceFactory.createPapiService()
            }
            return papiService!!
        }

    // The notification-center methods use this only when apiConfig.notificationCenter is MAPI.
    private val MAPIService: MockableService
        get() {
            if (this.mockableService == null) {
                mockableService = mockableServiceFactory.createMockService()
            }
            return mockableService!!
        }

    private val p2pService: P2pPaymentsService
        get() {
            if (this.p2pPaymentsService == null) {
                p2pPaymentsService = papiServiceFactory.createP2pPaymentsService()
            }
            return p2pPaymentsService!!
        }

    private val oauthService: EcgOauthService
        get() {
            if (this.ecgOauthService == null) {
                ecgOauthService = oauthServiceFactory.createOauthService()
            }
            return ecgOauthService!!
        }
    // endregion Networking

    private val useTikXmlParser: Boolean
        get() = firebaseConfig.getBoolean("bUseTikXmlParser", true)

    // region ApiRepository Interface
    override fun clearSession() {
        // Nulls five of the six cached services and keeps mockableService. The factories, mappers,
        // apiConfig and firebaseConfig stay as they are, so after the reset the instance routes
        // exactly as before, only with newly created services.
        capiService = null
        papiService = null
        ecgOauthService = null
        secondaryCapiService = null
        p2pPaymentsService = null
    }

    // This is the pattern most methods use: compare one ApiConfig field with CAPI by identity, and
    // send any other value to the PAPI branch. Here CAPI responses go through BaseCallAdapter and
    // PAPI responses through ErrorAwareCallAdapter, each paired with the matching mapper.
    override fun getCategory(eTag: String): Call<Category> {
        return if (apiConfig.category === CAPI)
            // typed() only relabels the mapper's generic types, and the cast is unchecked. A
            // mapper whose real types do not match would therefore fail with a ClassCastException
            // later, where its result is used, not here.
            BaseCallAdapter(CAPIService.getCategories(eTag), typed(CapiCategoryMapper()))
        else
            ErrorAwareCallAdapter(PAPIService.getCategories(eTag), typed(PapiCategoryMapper()))
    }

    override fun getLocation(eTag: String): Call<Location> {
        return if (apiConfig.location === CAPI)
            // The CAPI branch maps with RawLocationMapper and the PAPI branch with LocationMapper;
            // findLocationsNear reuses RawLocationMapper for its CAPI response.
            BaseCallAdapter(CAPIService.getLocations(eTag), typed(RawLocationMapper()))
        else
            ErrorAwareCallAdapter(PAPIService.getLocations(eTag), typed(LocationMapper()))
    }

    // There are three paths. With postAd set to CAPI and useTikXmlParser true, the ad goes through
    // adToTkAdMapper and TkAdMapper. With the flag false, it goes through getRawCapiAd and
    // CapiAdMapper. Any non-CAPI postAd uses getRawPapiAd and PapiAdMapper on PAPI. For example,
    // postAd = CAPI with bUseTikXmlParser = false takes the middle path.
    override fun createAd(ad: Ad): Call<Ad> {
        return if (apiConfig.postAd === CAPI) {
            // useTikXmlParser reads the remote config at this moment through getBoolean with true
            // as the default argument. A changed value therefore takes effect on the next call
            // without rebuilding the repository.
            if (useTikXmlParser) {
                val tkAd = adToTkAdMapper.getTkAd(ad)
                BaseCallAdapter(CAPIService.postAd(tkAd), TkAdMapper())
            } else {
                val body = adToRawAdMapper.getRawCapiAd(ad)
                BaseCallAdapter(CAPIService.postAd(body), CapiAdMapper())
            }
        } else {
            val body = adToRawAdMapper.getRawPapiAd(ad)
            ErrorAwareCallAdapter(PAPIService.postAd(body), PapiAdMapper())
        }
    }

    // Unlike createAd, every branch hands the request ad to its mapper through setRequestAd before
    // returning the call, so the response mapper also holds the ad that was sent. loggedInUsername
    // is used only on CAPI; loggedInUserId is used only on PAPI, where it goes into the body
    // together with the ad id.
    override fun updateAdForUser(loggedInUsername: String, loggedInUserId: String, id: String, ad: Ad): Call<Ad> {
        if (apiConfig.postAd === CAPI) {
            if (useTikXmlParser) {
                val tkAd = adToTkAdMapper.getTkAd(ad)
                val adMapper = TkAdMapper()
                adMapper.setRequestAd(ad)
                return BaseCallAdapter(CAPIService.updateUserAd(loggedInUsername, id, tkAd), adMapper)
            } else {
                val body = adToRawAdMapper.getRawCapiAd(ad)
                val adMapper = CapiAdMapper()
                adMapper.setRequestAd(ad)
                return BaseCallAdapter(CAPIService.updateUserAd(loggedInUsername, id, body), adMapper)
            }
        } else {
            // PAPI carries the user id and ad id inside the body, while CAPI receives username and
            // id as separate service arguments next to the body.
            val body = adToRawAdMapper.getRawPapiAd(ad, loggedInUserId, id)
            val adMapper = PapiAdMapper()
            adMapper.setRequestAd(ad)
            return ErrorAwareCallAdapter(PAPIService.updateUserAd(body), adMapper)
        }
    }

    // The PAPI branch ignores loggedInUsername, builds the body with the ad's own id, and calls
    // the same postAd endpoint as createAd.
    override fun postAdForUser(loggedInUsername: String, loggedInUserId: String, ad: Ad): Call<Ad> {
        return if (apiConfig.postAd === CAPI) {
            if (useTikXmlParser) {
                val tkAd = adToTkAdMapper.getTkAd(ad)
                BaseCallAdapter(CAPIService.postUserAd(loggedInUsername, tkAd), TkAdMapper())
            } else {
                val body = adToRawAdMapper.getRawCapiAd(ad)
                BaseCallAdapter(CAPIService.postUserAd(loggedInUsername, body), CapiAdMapper())
            }
        } else {
            val body = adToRawAdMapper.getRawPapiAd(ad, loggedInUserId, ad.id)
            ErrorAwareCallAdapter(PAPIService.postAd(body), PapiAdMapper())
        }
    }

    override fun getUserAds(loggedInUserId: String, start: Int): Call<AdList> {
        // check() throws IllegalStateException with this message as soon as the method is called
        // under a non-CAPI config, before any Call exists. Callers must only reach these CAPI-only
        // methods while the config points at CAPI.
        check(apiConfig.userAds === CAPI) { "getUserAds() has not yet been migrated to PAPI" }

        return BaseCallAdapter(CAPIService.getUserAds(loggedInUserId, start), CapiAdListMapper())
    }

    override fun getAdDetails(ad: Ad, prefetchChannel: String?): Call<Ad> {
        check(apiConfig.adDetails === CAPI) { "getAdDetails() has not yet been migrated to PAPI" }

        // A new mapper is created on every call and given the request ad, so separate calls never
        // share a mapper instance.
        val adMapper = CapiAdMapper()
        adMapper.setRequestAd(ad)
        return BaseCallAdapter(CAPIService.getAdDetails(ad.id, prefetchChannel), adMapper)
    }

    override fun getAdDetailsRx(ad: Ad, prefetchChannel: String?): Single<Ad> {
        // The check runs when getAdDetailsRx is called, not when the returned Single is subscribed.
        check(apiConfig.adDetails === CAPI) { "getAdDetails() has not yet been migrated to PAPI" }

        val adMapper = CapiAdMapper()
        adMapper.setRequestAd(ad)
        // SingleCapiAdMapper wraps the prepared CapiAdMapper and turns the raw Rx response into a
        // Single of Ad. This method applies no subscribeOn or observeOn of its own, unlike
        // getAdmarktPlaAds or the login methods.
        return SingleCapiAdMapper(adMapper).mapFromRaw(CAPIService.getAdDetailsRX(ad.id, prefetchChannel))
    }

    override fun getUserAdDetails(loggedInUserId: String, ad: Ad): Call<Ad> {
        check(apiConfig.userAdDetails === CAPI) { "getUserAdDetails() has not yet been migrated to PAPI" }

        // The request ad goes to the mapper here too, but with the constructor flag set to true,
        // unlike getAdDetails.
        val adMapper = CapiAdMapper(true)
        adMapper.setRequestAd(ad)
        return BaseCallAdapter(CAPIService.getUserAdDetails(loggedInUserId, ad.id), adMapper)
    }

    override fun searchAdsByFilters(queryMap: Map<String, String>, count: Int, start: Int): Call<AdList> {
        // Always PAPI, with no ApiConfig check, and wrapped in BaseCallAdapter, unlike the
        // ErrorAwareCallAdapter used by the other PAPI branches.
        return BaseCallAdapter(PAPIService.search(queryMap, count, start), PapiAdListMapper())
    }

    override fun searchAdsWithOptions(searchOptions: Map<String, String>, clearInLaneSearch: Boolean, count: Int, start: Int): Call<AdList> {
        // The searchAds flag picks the service; both services receive the same four arguments
        // unchanged.
        return if (apiConfig.searchAds === CAPI)
            BaseCallAdapter(CAPIService.searchAds(searchOptions, clearInLaneSearch, count, start), CapiAdListMapper())
        else
            ErrorAwareCallAdapter(PAPIService.searchAds(searchOptions, clearInLaneSearch, count, start), PapiAdListMapper())
    }

    override fun getHomePageFeed(searchOptions: Map<String, String>, count: Int, start: Int): Call<AdList> {
        // The home feed has only a PAPI path, with no config check.
        return ErrorAwareCallAdapter(PAPIService.homePageFeed(searchOptions, count, start), PapiHomeFeedAdListMapper())
    }

    override fun getAdmarktPlaAds(page: Int, size: Int, categoryId: Int?, searchQuery: String?, screenWidth: Int, counter: Int): Single<AdList> {
        // The scheduler helper is applied to the raw Single first. flatMap then runs
        // PapiAdmarktPlaAdListMapper as a function that returns a Single, so mapping happens after
        // the thread switch the helper sets up.
        return RxUtils.subscribeOnIoObserveOnMain(PAPIService.getAdmarktPlaAds(page, size, categoryId, searchQuery, screenWidth, counter)).flatMap(PapiAdmarktPlaAdListMapper())
    }

    override fun loginUserWithRemember(userName: String, password: String, token: String?, social: Boolean): Single<UserAuthentication> {
        return if (apiConfig.login === CAPI) {
            // Both branches pass the same four arguments and differ only in service and mapper.
            // observeOn(AndroidSchedulers.mainThread()) delivers the mapped UserAuthentication on
            // the Android main thread.
            CAPIService.authenticateUser(userName, password, token, social).mapResult(CapiUserAuthenticationMapper()).subscribeOnIo().observeOn(AndroidSchedulers.mainThread())
        } else {
            PAPIService.authenticateUser(userName, password, token, social).mapResult(PapiUserAuthenticationMapper()).subscribeOnIo().observeOn(AndroidSchedulers.mainThread())
        }
    }

    override fun loginUser(countryPath: String, userName: String, password: String): Single<UserAuthentication> {
        // Always goes through the OAuth service, whatever apiConfig.login says. The three literal
        // arguments are the same on every call, so only countryPath and the credentials vary. The
        // result is mapped with OauthUserAuthenticationMapper and delivered on the Android main
        // thread.
        return oauthService.authenticateUser(countryPath, userName, password, "openid profile email", "mobile", "password").mapResult(OauthUserAuthenticationMapper()).subscribeOnIo().observeOn(AndroidSchedulers.mainThread())
    }

    override fun authenticateEcg(tokenBody: EcgAuthToken): Single<UserAuthentication> {
        // Exchanges the given token on PAPI but maps with OauthUserAuthenticationMapper, as
        // loginUser does, and delivers on the main thread.
        return PAPIService.exchangeToken(tokenBody).mapResult(OauthUserAuthenticationMapper()).subscribeOnIo().observeOn(AndroidSchedulers.mainThread())
    }

    override fun authenticateOauth(countryPath: String, token: String): Call<OauthAuthentication> {
        // Returns the service's Call as is, with no adapter or mapper, so the caller gets the raw
        // OauthAuthentication and decides whether to execute or enqueue it. The literal arguments
        // are fixed, as in loginUser.
        return oauthService.refreshTokenSync(countryPath, token, "openid profile email", "mobile", "refresh_token")
    }

    override fun activateAccount(token: String, password: String?): Call<UserAccountActivation> {
        // On CAPI both token and password go into the request. The PAPI request is built from the
        // token alone, so password has no effect there.
        return if (apiConfig.accountActivation === CAPI)
            BaseCallAdapter(CAPIService.activateNewUser(RawCapiAccountActivationRequest(token, password)), CapiUserActivationMapper())
        else
            ErrorAwareCallAdapter(PAPIService.activateUser(RawPapiAccountActivation(token)), PapiUserActivationMapper())
    }

    // Same split and request bodies as activateAccount, but VoidMapper discards the response body.
    override fun activateNewUserIgnoreResult(token: String, password: String?): Call<Void> {
        return if (apiConfig.accountActivation === CAPI)
            BaseCallAdapter(CAPIService.activateNewUserIgnoreResult(RawCapiAccountActivationRequest(token, password)), VoidMapper())
        else
            ErrorAwareCallAdapter(PAPIService.activateNewUserIgnoreResult(RawPapiAccountActivation(token)), VoidMapper())
    }

    override fun registerUser(email: String, password: String, profile: UserProfile): Call<UserRegistration> {
        // Registration wraps both branches in the error-passthrough call types instead of
        // BaseCallAdapter or ErrorAwareCallAdapter. On CAPI, CapiUserProfileMapper first converts
        // the profile into its raw form for the body.
        return if (apiConfig.registerNewUser === CAPI) {
            val userProfile = CapiUserProfileMapper().createRawUserProfile(profile)
            val body = RawCapiUserRegistrationRequest(email, password, userProfile)
            ErrorPassthroughCall(CAPIService.registerNewUser(body), CapiUserRegistrationMapper())
        } else {
            // The two opt-in values must be set: the !! on getSendMarketingEmail() and
            // getSendUpsellEmail() throws NullPointerException here, before any request, if the
            // profile leaves either one null. The upsell value is what sets the notification
            // opt-in.
            val body = RawPapiUserRegistrationRequest.getBuilder(email, password)
                    .setDisplayName(profile.getDisplayName())
                    .setMarketingEmailOptin(profile.getSendMarketingEmail()!!)
                    .setNotificationEmailOptin(profile.getSendUpsellEmail()!!)
                    .build()
            ErrorPassthroughCallAdapter(PAPIService.registerNewUser(body), PapiUserRegistrationMapper())
        }
    }

    override fun getUsersFavoritesWithAttributes(username: String, count: Int, start: Int): Call<AdList> {
        // The watchlist flag routes this method and the add and delete methods below together, so
        // all three always talk to the same service.
        return if (apiConfig.watchlist === CAPI)
            BaseCallAdapter(CAPIService.getUsersFavoritesWithAttributes(username, count, start), CapiAdListMapper())
        else
            ErrorAwareCallAdapter(PAPIService.getUsersFavoritesWithAttributes(username, count, start), PapiAdListMapper())
    }

    override fun addAdToUsersFavorites(username: String, adId: String): Call<Void> {
        return if (apiConfig.watchlist === CAPI)
            BaseCallAdapter(CAPIService.addAdToUsersFavorites(username, adId), VoidMapper())
        else
            ErrorAwareCallAdapter(PAPIService.addAdToUsersFavorites(username, adId), VoidMapper())
    }

    override fun deleteAdFromUsersFavorites(username: String, adId: String): Call<Void> {
        return if (apiConfig.watchlist === CAPI)
            BaseCallAdapter(CAPIService.deleteAdFromUsersFavorites(username, adId), VoidMapper())
        else
            ErrorAwareCallAdapter(PAPIService.deleteAdFromUsersFavorites(username, adId), VoidMapper())
    }

    override fun getCategorySuggestions(query: String): Single<CategorySuggestionList> {
        return if (apiConfig.categorySuggestions === CAPI) {
            // The app config selects which of the two CAPI suggestion endpoints is used
            val rawSuggestions = if (AppConfig.instanceOf().contactUrl)
                CAPIService.getCategorySuggestionsAlternative(query)
            else
                CAPIService.getCategorySuggestions(query)
            // typed() adapts CategorySuggestionMapper to the type mapResult needs. This method
            // applies no subscribeOn or observeOn, unlike getLocationSuggestions.
            rawSuggestions.mapResult(typed(CategorySuggestionMapper()))
        } else
            PAPIService.getCategorySuggestions(query).mapResult(typed(PapiSuggestionMapper()))
    }

    override fun getLocationSuggestions(query: String): Single<LocationSuggestionList> {
        // Throws RuntimeException at call time, rather than returning a failing Single, for any
        // config other than CAPI.
        if (apiConfig.locationSuggestions !== CAPI) {
            throw RuntimeException("Not yet implemented")
        }
        // subscribeOnIo applies to the subscription of the service call.
        // observeOn(Schedulers.computation()) then delivers the mapped list on the computation
        // scheduler, not the main thread, so callers that touch views must switch threads
        // themselves.
        return CAPIService.getLocationSuggestions(query)
                .subscribeOnIo()
                .mapResult(LocationSuggestionListMapper())
                .observeOn(Schedulers.computation())
    }

    override fun subscribeToNotifications(notificationSet: Set<Notification>): Call<NotificationRegistration> {
        return if (apiConfig.subscribeToNotifications === CAPI) {
            // The same NotificationMapper first builds the request payload from the registration
            // and then, through typed(), maps the response.
            val registration = NotificationRegistration(notificationSet)
            val mapper = NotificationMapper()
            BaseCallAdapter(CAPIService.subscribeToNotifications(mapper.toPayload(registration)), typed(mapper))
        } else {
            // For any config other than CAPI, this throws RuntimeException when the method is
            // called; the same holds for the two notification methods below.
            throw RuntimeException("Not yet implemented")
        }
    }

    override fun unsubscribeFromNotifications(notificationSet: Set<Notification>): Call<NotificationRegistration> {
        return if (apiConfig.unsubscribeToNotifications === CAPI) {
            val registration = NotificationRegistration(notificationSet)
            val mapper = NotificationMapper()
            // A new AuthorizationHeaderProvider supplies the header on every call, while
            // subscribeToNotifications passes no explicit header.
            BaseCallAdapter(CAPIService.unsubscribeFromNotifications(AuthorizationHeaderProvider().authorizationHeaderAlways, mapper.toPayload(registration)), typed(mapper))
        } else {
            throw RuntimeException("Not yet implemented")
        }
    }

    override fun disableNotifications(notificationSet: Set<Notification>): Call<NotificationRegistration> {
        // Gated by the unsubscribe flag, not by a flag of its own, so disabling follows the
        // unsubscribe routing.
        return if (apiConfig.unsubscribeToNotifications === CAPI) {
            val registration = NotificationRegistration(notificationSet)
            val mapper = NotificationMapper()
            // Uses the same unsubscribe endpoint and header as unsubscribeFromNotifications, but sends the
            // alternate payload form.
            BaseCallAdapter(CAPIService.unsubscribeFromNotifications(AuthorizationHeaderProvider().authorizationHeaderAlways, mapper.toAlternatePayload(registration)), typed(mapper))
        } else {
            throw RuntimeException("Not yet implemented")
        }
    }

    override fun getSavedSearchesPage(username: String, count: Int, start: Int): Call<SavedSearchList> {
        return if (apiConfig.savedSearches === CAPI)
            // The username is a service argument here, while getSavedSearches below uses the
            // variant without a username.
            BaseCallAdapter(CAPIService.getAllSavedSearches(username, count, start), CapiSavedSearchListMapper())
        else
            ErrorAwareCallAdapter(PAPIService.getAllSavedSearches(username, count, start), PapiSavedSearchListMapper())
    }

    override fun getSavedSearches(count: Int, start: Int): Call<SavedSearchList> {
        return if (apiConfig.savedSearches === CAPI)
            BaseCallAdapter(CAPIService.getAllSavedSearchesSansUsernameInPath(count, start), CapiSavedSearchListMapper())
        else
            ErrorAwareCallAdapter(PAPIService.getAllSavedSearchesSansUsernameInPath(count, start), PapiSavedSearchListMapper())
    }

    override fun saveSearch(savedSearch: SavedSearch): Call<SavedSearch> {
        return if (apiConfig.savedSearches === CAPI) {
            // The saved search is converted into the raw form the chosen service expects before
            // the call is built; SavedSearchToRawSavedSearchMapper supplies both forms.
            val searchJson = savedSearchToRawSavedSearchMapper.getRawCapiSavedSearch(savedSearch)
            BaseCallAdapter(CAPIService.createSavedSearch(searchJson), CapiSavedSearchMapper())
        } else {
            val rawSavedSearch = savedSearchToRawSavedSearchMapper.getRawPapiSavedSearch(savedSearch)
            ErrorAwareCallAdapter(PAPIService.createSavedSearch(rawSavedSearch), PapiSavedSearchMapper())
        }
    }

    override fun deleteSavedSearch(alertId: String): Call<Void> {
        return if (apiConfig.savedSearches === CAPI)
            // alertId is passed unchanged to whichever service the savedSearches flag selects.
            BaseCallAdapter(CAPIService.deleteSavedSearch(alertId), VoidMapper())
        else
            ErrorAwareCallAdapter(PAPIService.deleteSavedSearch(alertId), VoidMapper())
    }

    // The PAPI branch calls getMyProfile and ignores identifier, so under PAPI this returns the
    // logged-in user's profile whatever id is given.
    override fun getUserProfileById(identifier: String): Call<UserProfile> {
        return if (apiConfig.myProfile === CAPI)
            BaseCallAdapter(CAPIService.getUserProfile(identifier), CapiUserProfileMapper())
        else
            ErrorAwareCallAdapter(PAPIService.getMyProfile(), PapiUserProfileMapper())
    }

    // Gated by publicProfile rather than myProfile; unlike getUserProfileById, the PAPI branch
    // forwards identifier.
    override fun getUserProfileByName(identifier: String): Call<UserProfile> {
        return if (apiConfig.publicProfile === CAPI)
            BaseCallAdapter(CAPIService.getUserProfile(identifier), CapiUserProfileMapper())
        else
            ErrorAwareCallAdapter(PAPIService.getUserProfile(identifier), PapiUserProfileMapper())
    }

    override fun updateUserProfile(newValues: Map<String, Any>): Call<UserProfile> {
        if (apiConfig.updateMyProfile === CAPI) {
            val rawProfile = RawEditUserProfileBody(newValues)
            // The CAPI user id is read from UserAccountManager at call time. CAPI maps through
            // CapiVoidUserProfileMapper, while PAPI maps the returned profile.
            return BaseCallAdapter(CAPIService.updateUserProfile(UserAccountManager.getInstance().userId, rawProfile), CapiVoidUserProfileMapper())
        } else {
            val rawProfile = RawPapiUserProfile(newValues)
            return ErrorAwareCallAdapter(PAPIService.updateMyProfile(rawProfile), PapiUserProfileMapper())
        }
    }

    override fun postFormData(userId: String, newValues: Map<String, Any>): Call<Void> {
        val rawProfile = RawEditUserProfileBody(newValues)
        // Always CAPI, with no config check; the service's Call<Void> is returned directly,
        // without any adapter or mapper.
        return CAPIService.updateUserProfile(userId, rawProfile)
    }

    override fun getUserRatings(userId: String): Single<UserRatings> {
        // Always PAPI; map applies PapiUserRatingsMapper as a plain function, and the scheduler
        // helper is then applied to the mapped Single.
        return RxUtils.subscribeOnIoObserveOnMain(PAPIService.getUserRatings(userId).map(PapiUserRatingsMapper()))
    }

    override fun editUserProfile(userProfile: UserProfile): Call<UserProfile> {
        // userId is read from UserAccountManager before the branch but used only by CAPI. PAPI
        // updates the current user's profile through updateMyProfile, the same endpoint the PAPI
        // branch of updateUserProfile uses.
        val userId = UserAccountManager.getInstance().userId
        return if (apiConfig.editMyProfile === CAPI) {
            // Each branch builds the body with its own profile mapper, and a second instance of
            // the same mapper type maps the response.
            val body = CapiUserProfileMapper().createRawUserProfile(userProfile)
            BaseCallAdapter(CAPIService.editUserProfile(userId, body), CapiUserProfileMapper())
        } else {
            val body = PapiUserProfileMapper().createRawUserProfile(userProfile)
            ErrorAwareCallAdapter(PAPIService.updateMyProfile(body), PapiUserProfileMapper())
        }
    }

    override fun getSearchSuggestions(searchTypeId: Int, ngsb: Boolean?, categoryId: String, searchQuery: String): Call<SearchSuggestions> {
        return if (apiConfig.searchSuggestions === CAPI)
            BaseCallAdapter(CAPIService.getSearchSuggestions(searchTypeId, ngsb, categoryId, searchQuery), CapiSearchSuggestionsMapper())
        else
            ErrorAwareCallAdapter(PAPIService.getSearchSuggestions(searchTypeId, ngsb, categoryId, searchQuery), PapiSearchSuggestionsMapper())
    }

    override fun incrementAdCounter(appConfig: AppConfig, counterType: String, userId: String, adId: String, source: String?, casChannelId: String?): Completable {
        // The CAPI branch forwards counterType, adId, source and casChannelId and ignores
        // appConfig and userId. The PAPI branch ignores source and casChannelId.
        return if (apiConfig.adCounters === CAPI) {
            CAPIService.incrementAdCounter(counterType, adId, source, casChannelId)
        } else {
            // counterType becomes an AdCounterType and is packed with userId and appConfig. If the
            // resulting request is not valid, check() throws IllegalStateException synchronously
            // from this method, not through the returned Completable.
            val adCounterTypeEnum = AdCounterType.fromValue(counterType)
            val incrementCounterRequest = RawPapiAdCountIncrementRequest.getInstance(userId, adCounterTypeEnum, appConfig)
            check(incrementCounterRequest.isValid) { "RawPapiAdCountIncrementRequest is invalid" }
            PAPIService.incrementAdCounter(adId, incrementCounterRequest)
        }
    }

    override fun incrementCounter(adId: String, counterType: String): Completable {
        // Neither branch wraps the Completable with a mapper or scheduler; the raw service result
        // is returned as is.
        return if (apiConfig.adCounters === CAPI) {
            // Routed by the same adCounters flag as incrementAdCounter.
            CAPIService.incrementCounter(adId, counterType)
        } else {
            PAPIService.incrementCounter(adId, counterType)
        }
    }

    override fun getCategoriesHistogram(searchOptions: Map<String, String>): Call<AdList> {
        // The ads flag governs this method and the two after it, so all three use the same service
        // and the same list mappers.
        return if (apiConfig.ads === CAPI)
            BaseCallAdapter(CAPIService.getCategoriesHistogram(searchOptions), CapiAdListMapper())
        else
            ErrorAwareCallAdapter(PAPIService.getCategoriesHistogram(searchOptions), PapiAdListMapper())
    }

    override fun getUsersAdCount(userId: String): Call<AdList> {
        return if (apiConfig.ads === CAPI)
            BaseCallAdapter(CAPIService.getUsersAdCount(userId), CapiAdListMapper())
        else
            ErrorAwareCallAdapter(PAPIService.getUsersAdCount(userId), PapiAdListMapper())
    }

    override fun getNewestAdInSearch(searchOptions: Map<String, String>): Call<AdList> {
        return if (apiConfig.ads === CAPI)
            BaseCallAdapter(CAPIService.getNewestAdInSearch(searchOptions), CapiAdListMapper())
        else
            ErrorAwareCallAdapter(PAPIService.getNewestAdInSearch(searchOptions), PapiAdListMapper())
    }
    // endregion ApiRepository Interface

    // region P2P Payments
    override fun getSessionToken(magnesToken: String): Single<String> {
        // Most P2P methods follow one pattern: the scheduler helper goes on the raw Single from
        // p2pService, then flatMap applies a mapper. Here flatMap with Single.just only extracts
        // linkingUrl from the raw response.
        return RxUtils.subscribeOnIoObserveOnMain(p2pService.getP2pPayPalLinkingUrl(magnesToken))
                .flatMap { rawLinkingUrl -> Single.just(rawLinkingUrl.linkingUrl) }
    }

    override fun getP2pPaymentStatus(options: Map<String, String>): Single<P2pPaymentRequestList> {
        // options is forwarded unchanged, and P2pPaymentRequestListMapper, used as a flatMap
        // function, produces the P2pPaymentRequestList.
        return RxUtils.subscribeOnIoObserveOnMain(p2pService.getPaymentRequests(options))
                .flatMap(P2pPaymentRequestListMapper())
    }

    override fun requestP2pPayment(rawP2pInvoice: RawP2pRequest): Single<P2pPayment> {
        // P2pPaymentRecordMapper turns the raw response into a P2pPayment; two other P2P methods
        // below reuse the same mapper.
        return RxUtils.subscribeOnIoObserveOnMain(p2pService.createPaymentRequest(rawP2pInvoice))
                .flatMap(P2pPaymentRecordMapper())
    }

    override fun getP2pFundingOptions(requestId: String, magnesToken: String): Single<P2pFundingOptionsList> {
        return RxUtils.subscribeOnIoObserveOnMain(p2pService.getP2pFundingOptions(requestId, magnesToken))
                .flatMap(FundingOptionsFetcher())
    }

    override fun getP2pPaymentRecord(requestId: String): Single<P2pPayment> {
        return RxUtils.subscribeOnIoObserveOnMain(p2pService.cancelPaymentRequest(requestId))
                .flatMap(P2pPaymentRecordMapper())
    }

    override fun submitP2pRequest(requestId: String, rawP2pPaymentExecution: RawFundingSelection): Single<P2pPayment> {
        // requestId and the funding selection body are forwarded unchanged before the record is
        // mapped.
        return RxUtils.subscribeOnIoObserveOnMain(p2pService.executePaymentRequest(requestId, rawP2pPaymentExecution))
                .flatMap(P2pPaymentRecordMapper())
    }

    override fun saveDraft(ad: Ad): Call<Void> {
        // Drafts are PAPI only, with no config check. saveDraft, getDraft and deleteDraft take no
        // user or draft id.
        val body = adToRawAdMapper.getRawDraftPapiAd(ad)
        return ErrorAwareCallAdapter(PAPIService.saveDraft(body), VoidMapper())
    }

    override fun getDraft(): Call<Ad> {
        // DraftPapiAdMapper maps the stored draft back into an Ad.
        val mapper = DraftPapiAdMapper()
        return ErrorAwareCallAdapter(PAPIService.getDraft(), mapper)
    }

    override fun deleteDraft(): Call<Void> {
        return ErrorAwareCallAdapter(PAPIService.deleteDraft(), VoidMapper())
    }

    override fun getP2pPaymentDetails(posterId: String, adId: String): Single<P2pStatus> {
        // posterId and adId are wrapped into a RawAdPosterReference request body.
        val payload = RawAdPosterReference(posterId, adId)
        return RxUtils.subscribeOnIoObserveOnMain(p2pService.sendInviteRequest(payload))
                .flatMap(P2pPaymentMapper())

    }

    override fun getP2pTransactionDetails(replierId: String, adId: String): Single<P2pStatus> {
        // Sends replierId and adId as separate arguments instead of a body, and maps with the same
        // P2pPaymentMapper as getP2pPaymentDetails.
        return RxUtils.subscribeOnIoObserveOnMain(p2pService.getInviteRequest(replierId, adId))
                .flatMap(P2pPaymentMapper())
    }

    override fun getVerificationCode(adId: String): Single<String> {
        val payload = RawAdIdOnly(adId)
        return RxUtils.subscribeOnIoObserveOnMain(p2pService.cancelInviteRequest(payload))
                .toSingleDefault("")
    }
    // endregion P2P Payments

    override fun findLocationsNear(latitude: Double, longitude: Double, size: Int): Call<Location> {
        // Throws RuntimeException at call time for any config other than CAPI.
        return if (apiConfig.nearestLocation === CAPI)
            BaseCallAdapter(CAPIService.getNearestLocation(latitude, longitude, size), typed(RawLocationMapper()))
        else
            throw RuntimeException("Not yet implemented")
    }

    override fun getAdsStats(username: String, adList: AdList): Call<AdList> {
        // From here through uploadAdPicture, every method goes to a CAPI service with no ApiConfig
        // check. CapiAdStatsMapper is built with the incoming adList.
        return BaseCallAdapter(CAPIService.getAdsStats(username, adList.toString()), CapiAdStatsMapper(adList))
    }

    override fun deleteUserAdWithBody(username: String, adId: String, reason: DeleteAdRequest): Call<Void> {
        // Two delete variants: this one sends a DeleteAdRequest body, while deleteUserAd below
        // sends none.
        return BaseCallAdapter(CAPIService.deleteUserAdWithBody(username, adId, reason), VoidMapper())
    }

    override fun deleteUserAd(username: String, adId: String): Call<Void> {
        return BaseCallAdapter(CAPIService.deleteUserAd(username, adId), VoidMapper())
    }

    override fun setAdStatus(username: String, adId: String, status: Ad.AdStatus): Call<Void> {
        return BaseCallAdapter(CAPIService.updateAdStatus(username, adId, status), VoidMapper())
    }

    override fun repostAd(username: String, ad: Ad): Call<Void> {
        // Only the ad's id is sent; no other field of the Ad is used.
        return BaseCallAdapter(CAPIService.repostAd(username, ad.id), VoidMapper())
    }

    override fun getAdDeleteReasons(): Single<List<DeleteReason>> {
        // The service's delete-reason source is read as a property and handed to
        // AdDeleteReasonMapper, which returns the Single.
        return AdDeleteReasonMapper().mapDeleteReasons(CAPIService.adDeleteReasons)
    }

    override fun deleteConversation(username: String, conversationId: String): Call<Void> {
        return BaseCallAdapter(CAPIService.deleteConversation(username, conversationId), VoidMapper())
    }

    override fun flagConversation(username: String, conversationId: String): Call<Void> {
        return BaseCallAdapter(CAPIService.flagConversation(username, conversationId), VoidMapper())
    }

    override fun getConversation(username: String, conversationId: String, canLoadMoreMessages: Int): Call<Conversation> {
        return BaseCallAdapter(CAPIService.getPopulatedConversation(username, conversationId, canLoadMoreMessages),
                AppConfig.instanceOf().createLoginDialog())
    }

    override fun getConversations(username: String): Call<ConversationList> {
        // ConversationListMapper maps the full conversation list for the given username.
        return BaseCallAdapter(CAPIService.getAllConversations(username), ConversationListMapper())
    }

    override fun sendForgotPassword(emailAddress: String): Call<Void> {
        return BaseCallAdapter(CAPIService.sendForgotPassword(emailAddress), VoidMapper())
    }

    override fun getUserGreetingForPasswordReset(userId: String, token: String, signature: String): Call<PasswordResetGreeting> {
        // userId, token and signature are forwarded unchanged, and PasswordResetGreetingMapper
        // maps the response.
        return BaseCallAdapter(CAPIService.getUserGreetingForPasswordReset(userId, token, signature), PasswordResetGreetingMapper())
    }

    override fun resetPassword(userId: String, body: ResetPasswordRequest): Call<Void> {
        return BaseCallAdapter(CAPIService.resetPassword(userId, body), VoidMapper())
    }

    override fun createUserProfile(username: String, body: RawCreateUserProfileBody): Call<Void> {
        return BaseCallAdapter(CAPIService.createUserProfile(username, body), VoidMapper())
    }

    override fun getPostMetadata(categoryId: String): Call<CategoryPostMetadata> {
        // typed() lets CategoryPostMetadataMapper stand in for the Mapper type BaseCallAdapter
        // needs.
        return BaseCallAdapter(CAPIService.getCategoryMetaDataForPost(categoryId), typed(CategoryPostMetadataMapper()))
    }

    override fun reconcilePayment(reconcilePaymentRequest: RawReconcilePaymentRequest): Call<RawFeatureOrderResponse> {
        // Goes to the secondary CAPI instance. RawObjectMapper is given the target class, and the
        // result is typed as RawFeatureOrderResponse.
        return BaseCallAdapter(CAPISecondaryService.submitReconcilePayFlowOrder(reconcilePaymentRequest),
                RawObjectMapper(RawFeatureOrderResponse::class.java))
    }

    override fun getPaymentMethods(productType: String?, productId: String?): Call<List<PaymentMethod>> {
        // productType and productId may be null and are forwarded as is; typed() adapts
        // PaymentMethodMapper to produce the list.
        return BaseCallAdapter(CAPIService.getSupportedPaymentMethods(productType, productId),
                typed(PaymentMethodMapper()))
    }

    override fun getQuickReplies(adId: String): Call<List<CannedReply>> {
        return BaseCallAdapter(CAPIService.getQuickReply(adId), typed(QuickReplyMapper()))
    }

    override fun replyToAdConversation(replyBody: RawReplyToAdConversation): Call<Void> {
        return BaseCallAdapter(CAPIService.replyToAdConversation(replyBody), VoidMapper())
    }

    override fun replyToAdByEmail(reply: RawReplyToAdEmail, skipAuth: Boolean?, anonymousCreds: String?): Call<ReplyToAdResponse> {
        // skipAuth and anonymousCreds may be null and are forwarded unchanged to sendReplyEmail.
        return BaseCallAdapter(CAPIService.sendReplyEmail(reply, skipAuth, anonymousCreds),
                RawObjectMapper(ReplyToAdResponse::class.java))
    }

    override fun getSimilarAds(adId: String): Call<AdList> {
        return BaseCallAdapter(CAPIService.getSimilarAds(adId), CapiAdListMapper())
    }

    override fun flagAd(adId: String, body: RawFlagAdBody): Call<Void> {
        return BaseCallAdapter(CAPIService.flagAd(adId, body), VoidMapper())
    }

    override fun getReplyTemplate(templateName: String, includeDefaultTemplates: String?): Call<ReplyTemplate> {
        return BaseCallAdapter(CAPIService.getRawReplyTemplate(templateName, includeDefaultTemplates), CapiReplyTemplateMapper())
    }

    override fun uploadRequest(adId: String, file: RequestBody): Call<String> {
        // Attachment uploads go to the secondary instance, and CapiRawReplyToAdAttachmentMapper
        // produces a String result.
        return BaseCallAdapter(CAPISecondaryService.addReplyAttachment(adId, file), CapiRawReplyToAdAttachmentMapper())
    }

    override fun checkPostingLimitForCategory(userId: String, categoryId: String): Call<UserPostingRestriction> {
        // Also routed to the secondary instance, although it is a check rather than an upload.
        return BaseCallAdapter(CAPISecondaryService.checkPostingLimitForCategory(userId, categoryId),
                RawObjectMapper(UserPostingRestriction::class.java))
    }

    override fun applyPurchasedFeatures(adId: String, applyPurchaseFeaturesRequestBody: RawApplyPurchasedFeaturesRequestBody): Call<Void> {
        return BaseCallAdapter(CAPIService.applyPurchasedFeatures(adId, applyPurchaseFeaturesRequestBody), VoidMapper())
    }

    override fun getFeaturePurchaseGroups(queryMap: Map<String, String>): Call<RawPurchasableFeatureGroupList> {
        // queryMap is forwarded unchanged, and RawObjectMapper is given the target class for the
        // result.
        return BaseCallAdapter(CAPIService.getPurchasableFeatures(queryMap), RawObjectMapper(RawPurchasableFeatureGroupList::class.java))
    }

    override fun getSearchMetaData(categoryId: String): Call<SearchMetaData> {
        return BaseCallAdapter(CAPIService.getCategoryMetadataForSearch(categoryId), RawObjectMapper(SearchMetaData::class.java))
    }

    override fun getExtendedAdInfo(extendedInfoUrl: String): Call<RawCapiExtendedInfo> {
        // The extended-info URL is passed to the service exactly as given.
        return BaseCallAdapter(CAPIService.getExtendedInfo(extendedInfoUrl), RawObjectMapper(RawCapiExtendedInfo::class.java))
    }

    override fun sendEchelonRequest(request: EchelonRequest): Call<EchelonResponse> {
        return BaseCallAdapter(CAPIService.rateLimitRequest(request), RawObjectMapper(EchelonResponse::class.java))
    }

    override fun uploadPicture(image: RequestBody): Call<RawCapiPicture> {
        // The Call-based upload returns the raw picture. uploadAdPicture below is the Rx variant
        // that maps to AdPicture; both use the secondary instance.
        return BaseCallAdapter(CAPISecondaryService.uploadAdImage(image), RawObjectMapper(RawCapiPicture::class.java))
    }

    override fun uploadAdPicture(image: RequestBody): Single<AdPicture> {
        // The scheduler helper goes on the raw Single first, then flatMap applies
        // CapiAdPictureMapper.
        return RxUtils.subscribeOnIoObserveOnMain(CAPISecondaryService.uploadAdImageRX(image)).flatMap(CapiAdPictureMapper())
    }

    // The MAPI branch calls getNotifications with no arguments, so count and
    // lastSeenNotificationId only reach PAPI. The test here is against MAPI, so any other value,
    // CAPI included, takes the PAPI branch.
    override fun getNotifications(count: Int, lastSeenNotificationId: String?): Single<NotificationList> = if (apiConfig.notificationCenter === MAPI) {
        RxUtils.subscribeOnIoObserveOnMain(MAPIService.getNotifications())
    } else {
        RxUtils.subscribeOnIoObserveOnMain(PAPIService.getNotifications(count, lastSeenNotificationId))
    }

    // Same MAPI-versus-PAPI test as getNotifications; the id is passed unchanged to either
    // service.
    override fun hideAd(id: String): Completable = if (apiConfig.notificationCenter === MAPI) {
        RxUtils.subscribeOnIoObserveOnMain(MAPIService.deleteNotification(id))
    } else {
        RxUtils.subscribeOnIoObserveOnMain(PAPIService.deleteNotification(id))
    }

    override fun unhideAd(id: String): Completable = if (apiConfig.notificationCenter === MAPI) {
        RxUtils.subscribeOnIoObserveOnMain(MAPIService.readNotification(id))
    } else {
        // PAPI also needs a MarkAsReadBody, default-constructed here, while MAPI takes only the
        // id.
        RxUtils.subscribeOnIoObserveOnMain(PAPIService.readNotification(id, MarkAsReadBody()))
    }

    override fun markAdAsSpam(id: String): Completable = if (apiConfig.notificationCenter === MAPI) {
        RxUtils.subscribeOnIoObserveOnMain(MAPIService.newNotificationCount(id))
    } else {
        RxUtils.subscribeOnIoObserveOnMain(PAPIService.newNotificationCount(id))
    }

    // CAPI only, with no mapper: the raw response type is returned through the scheduler helper.
    override fun revealPhoneNumber(adId: String): Single<RawRevealPhoneNumber> = RxUtils.subscribeOnIoObserveOnMain(CAPIService.getRevealPhoneNumber(adId))

    // Only make, model and year are taken from the request and passed to PAPI as separate
    // arguments.
    override fun getVehicleTrimOptions(request: VehicleTrimRequest): Single<VehicleTrimOptions> = RxUtils.subscribeOnIoObserveOnMain(PAPIService.getVehicleTrimOptions(request.make, request.model, request.year))

    /**
     * subscribeOnIo is applied with no observeOn, so the map and delivery are not moved to the
     * main thread. Only the consent string and vendor list version are copied into GdprConsentData.
     */
    override fun getGdprConsent(): Single<GdprConsentData> = PAPIService.getGdprAcceptAll().subscribeOnIo().map { GdprConsentData(it.consentString, it.vendorListVersion) }
    // endregion ApiRepository

    companion object {

        // region Singleton Implementation
        private var instance: ApiService? = null

        @JvmStatic
        val `default`: ApiService
            get() {
                if (instance == null) {
                    instance = ApiRepositoryImpl()
                }
                return instance!!
            }

        /**
         * An alias of default, so both return the same instance.
         */
        @JvmStatic
        fun getInstance(): ApiService = default
        // endregion Singleton Implementation
    }
}
