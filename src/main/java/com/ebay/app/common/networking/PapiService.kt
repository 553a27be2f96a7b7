package com.ebay.app.common.networking

import com.ebay.app.common.categories.models.RawPapiCategoryList
import com.ebay.app.common.models.VehicleRegistrationLookupInfo
import com.ebay.app.common.models.VehicleValuation
import com.ebay.app.common.models.ad.raw.RawPapiAd
import com.ebay.app.common.models.raw.RawPapiAdCountIncrementRequest
import com.ebay.app.common.models.raw.RawPapiAdList
import com.ebay.app.common.models.raw.RawPapiAdmarktPlaAds
import com.ebay.app.common.models.raw.RawPapiGdprAcceptAllResponse
import com.ebay.app.common.models.raw.RawPapiHomeFeedAdList
import com.ebay.app.common.networking.papiDataModels.PapiCategory
import com.ebay.app.common.networking.papiDataModels.PapiLocation
import com.ebay.app.notificationCenter.models.MarkAsReadBody
import com.ebay.app.notificationCenter.models.NotificationList
import com.ebay.app.postAd.models.VehicleTrimOptions
import com.ebay.app.search.map.models.MapHistogram
import com.ebay.app.search.models.RawPapiSavedSearch
import com.ebay.app.search.models.RawPapiSavedSearchList
import com.ebay.app.search.models.RawPapiSearchSuggestions
import com.ebay.app.userAccount.models.EcgAuthToken
import com.ebay.app.userAccount.models.OauthAuthentication
import com.ebay.app.userAccount.models.raw.RawPapiAccountActivation
import com.ebay.app.userAccount.models.raw.RawPapiUserAuthentication
import com.ebay.app.userAccount.models.raw.RawPapiUserProfile
import com.ebay.app.userAccount.models.raw.RawPapiUserRegistrationRequest
import com.ebay.app.userAccount.models.raw.RawPapiUserRegistrationResponse
import com.ebay.app.userAccount.models.raw.RawUserRatings
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Rest service definitions for Papi requests.
 */
public interface PapiService {

    /**
     * Gets category suggestions for an ad title.
     *
     * @param title
     *     The title to get suggested categories for.
     * @return A single emitting the suggested categories
     */
    @GET("suggestedCategories")
    fun getCategorySuggestions(@Query("title") title: String): Single<RawPapiCategoryList>

    /**
     * Wrapped in Response, so any HTTP reply arrives as a value with its status and error body.
     * Only transport failures reach onError.
     */
    @GET("vehicles/info")
    fun getVehicleRegistrationLookupInfo(
            @Query("registryCode") registryCode: String,
            @Query("registryAuthority") registryAuthority: String
    ): Single<Response<VehicleRegistrationLookupInfo>>

    /**
     * Returns a Call, so nothing is sent until the caller executes or enqueues it.
     */
    @GET("vehicles/valuation")
    fun getVehicleValuation(@Query("code") code: String): Call<VehicleValuation>

    /**
     * All three values are sent as strings. The year is not parsed or checked here.
     */
    @GET("vehicles/trim")
    fun getVehicleTrimOptions(
            @Query("make") make: String,
            @Query("model") model: String,
            @Query("year") year: String
    ): Single<VehicleTrimOptions>

    /**
     * Every parameter is nullable, and Retrofit leaves out any query parameter whose value is
     * null, so only the known fields are sent. The body type is Any, so callers get whatever the
     * converter produces.
     */
    @GET("priceAnalysis")
    fun getPostPriceAnalysis(
            @Query("make") make: String?,
            @Query("model") model: String?,
            @Query("year") year: Int?,
            @Query("vin") vin: String?,
            @Query("kilometers") kilometers: Int?,
            @Query("trim") trim: String?,
            @Query("latitude") latitude: Double?,
            @Query("longitude") longitude: Double?,
            @Query("postcode") postcode: String?,
            @Query("locationId") locationId: Int?
    ): Single<Any>

    /**
     * Retrieves the categories available.
     *
     * @return A callable that can be called to access the category list
     */
    @GET("categories")
    fun getCategories(
        @Header("If-None-Match") entityTag : String
    ): Call<PapiCategory>


    /**
     * Retrieves the locations available with ads.
     *
     * @param ifNoneMatch std optimization
     * @return A callable that can be called to access the locations list
     */
    @GET("locations")
    fun getLocations(@Header("If-None-Match") ifNoneMatch: String) : Call<PapiLocation>

    /**
     * Retrieves a set of ads for a current user's homePageFeed.
     *
     * @return A callable that can be called to access the ads list
     */
    @GET("homePageFeed")
    fun homePageFeed(@QueryMap options: Map<String, String>,
                     @Query("pageNum") page: Int,
                     @Query("pageSize") pageSize: Int): Call<RawPapiHomeFeedAdList>

    /**
     * Authenticates user credentials.
     *
     * @return A single emitting the authentication result
     */
    @FormUrlEncoded
    @POST("users/login")
    fun authenticateUser(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("rel") rel: String?,
            @Field("socialAutoRegistration") isSocialAutoRegistration: Boolean?
    ): Single<RawPapiUserAuthentication>

    /**
     * Retrieves a profile for a user.
     *
     * @return A callable that can be called to access the user profile
     */
    @GET("users/{userId}/profile")
    fun getUserProfile(@Path("userId") userid: String): Call<RawPapiUserProfile>

    /**
     * Retrieves a profile for a user.
     *
     * @return A callable that can be called to access the user profile
     */
    @GET("users/myProfile")
    fun getMyProfile(): Call<RawPapiUserProfile>

    /**
     * Updates a user profile.
     *
     * @param profile The updated profile
     * @return A callable that can be called to access the user profile
     */
    @PUT("users/myProfile")
    fun updateMyProfile(@Body profile: RawPapiUserProfile): Call<RawPapiUserProfile>

    /**
     * Retrieves a user rating.
     *
     * @return A callable that can be called to access the user ratings
     */
    @GET("users/{userId}/ratings")
    fun getUserRatings(@Path("userId") userid: String): Single<RawUserRatings>

    /**
     * Retrieves the count of ads associated with the specified user ids.
     *
     * @param userIds IDs to search
     * @return A callable that can access the list of ads associated with users.
     */
    @GET("ads?_in=id")
    fun getUsersAdCount(@Query("userIds") userIds: String): Call<RawPapiAdList>

    /**
     * Gets a list of saved ads for the current user, beginning at "start" index. Adds requested
     * attributes to the end.
     */
    @GET("users/{username}/watchlist?_in=title,description,price,ad-type,ad-address.city,ad-address.state,ad-address.latitude,ad-address.longitude,pictures,category,locations,start-date-time,features-active,phone,attributes,ad-status")
    fun getUsersFavoritesWithAttributes(@Path("username") username: String,
                                        @Query("page") page: Int,
                                        @Query("size") pageSize: Int): Call<RawPapiAdList>


    /**
     * Get list of active ads with pLas that has PLA links
     */
    @GET("admarkt/plaSearch")
    fun getAdmarktPlaAds(@Query("locationId") locationId: Int,
                         @Query("categoryId") categoryId: Int,
                         @Query("channelId") channelId: Int?,
                         @Query("keywords") keywords: String?,
                         @Query("pageNum") page: Int,
                         @Query("pageSize") pageSize: Int): Single<RawPapiAdmarktPlaAds>

    /**
     * Adds an ad to a user's favorites.
     *
     * @param username Username to add to
     * @param adId     The ad that is being added
     * @return A callable for the request
     */
    @PUT("users/{username}/watchlist/{adId}?_in=id")
    fun addAdToUsersFavorites(@Path("username") username: String, @Path("adId") adId: String): Call<Void>

    /**
     * Deletes an ad from the current user's favorites.
     *
     * @param username Username to delete from
     * @param adId     The ad that is being removed
     * @return A callable for the request
     */
    @DELETE("users/{username}/watchlist/{adId}")
    fun deleteAdFromUsersFavorites(@Path("username") username: String, @Path("adId") adId: String): Call<Void>

    /**
     * Retrieves the point information for certain add on our map
     *
     * @param markerGeohashPrecision The amount of precision the Geohashes aggregate With
     * @param categoryId The category ID of our searched ads
     * @param keywords The keywords of our searched ads
     * @param topRight top-right corner of the Geohashes visible on the map
     * @param bottomLeft bottom-left corner of the Geohashes visible on the map
     * @return The aggregation of Geohashes
     */
    @GET("mapHistogram")
    fun getMapHistogram(
        @Query("markerGeohashPrecision") markerGeohashPrecision: Int,
        @Query("categoryId") categoryId: Int,
        @Query("keywords") keywords: String?,
        @Query("topRight") topRight: String,
        @Query("bottomLeft") bottomLeft: String
    ): Call<MapHistogram>

    /**
     * Record a user counts e.g Clicks, views User has made on ads listing
     *
     * @param adId        adId
     * @param counterType type of counter
     */
    @PUT("counters/ad/{adId}")
    fun incrementCounter(@Path("adId") adId: String, @Query("counterType") counterType: String): Completable

    /**
     * Attempts to save an ad to the server.
     */
    @POST("ads")
    fun postAd(@Body ad: RawPapiAd): Call<RawPapiAd>

    /**
     * Gets a list of ads that match the search criteria passed in via the options.
     *
     * @param options Any criteria the user may have set on their search.
     * @return A callable that can be called to access the ads list
     */
    @GET("ads")
    fun search(@QueryMap options: Map<String, String>, @Query("pageNum") page: Int, @Query("size") pageSize: Int): Call<RawPapiAdList>

    /**
     * Gets a list of ads that match the search criteria passed in via the options but with more
     * attributes for list view. Also adds includeTopAds as a separate query parameter.
     *
     * @param options Any criteria the user may have set on their search.
     * @return A callable that can be called to access the ads list
     */
    @GET("ads?_in=title,description,price,highest-price,ad-type,ad-address.city,ad-address.state,ad-address.latitude,ad-address.longitude,pictures,category,locations,creation-date-time,start-date-time,user-id,rank,view-ad-count,features-active,link,phone,ad-source-id,user-logos,ad-channel-id,attributes,external-partner-listing,videos,extended-info")
    fun searchAds(@QueryMap options: Map<String, String>,
                  @Query("includeTopAds") includeTopAds: Boolean,
                  @Query("pageNum") pageNum: Int,
                  @Query("size") pageSize: Int): Call<RawPapiAdList>

    /**
     * The fixed query asks for only the id of a single ad on page 0. Keys in options are appended
     * after these, so repeating _in, page or size would send that key twice.
     */
    @GET("ads?_in=id&includeTopAds=false&page=0&size=1")
    fun getNewestAdInSearch(@QueryMap options: Map<String, String>): Call<RawPapiAdList>

    /**
     * size=0 asks for no ads, only the category histogram of active ads. The filters come from
     * options.
     */
    @GET("ads?ad-status=ACTIVE&page=0&histogramsExpand=category&size=0")
    fun getCategoriesHistogram(@QueryMap options: Map<String, String>): Call<RawPapiAdList>

    /**
     * provideCategories is omitted when null. categoryId and q are always sent, even when empty.
     */
    @GET("suggestions/ads")
    fun getSearchSuggestions(
            @Query("size") size: Int, @Query("provideCategories") provideCategories: Boolean?,
            @Query("categoryId") categoryId: String, @Query("q") query: String): Call<RawPapiSearchSuggestions>

    /**
     * Updates a user saved ad.
     *
     * @param ad The updated ad
     * @return A callable that can be called to access the user ad
     */
    @PUT("ads")
    fun updateUserAd(@Body ad: RawPapiAd): Call<RawPapiAd>

    /**
     * Persist the draftAd
     */
    @PUT("draftAd")
    fun saveDraft(@Body ad: RawPapiAd): Call<Void>

    /**
     * Delete the draftAd
     */
    @DELETE("draftAd")
    fun deleteDraft(): Call<Void>

    /**
     * Retrieve the draftAd
     */
    @GET("draftAd")
    fun getDraft(): Call<RawPapiAd>

    /**
     * Creates a saved search on behalf of the user based on the criteria given.
     */
    @POST("alerts")
    fun createSavedSearch(@Body search: RawPapiSavedSearch): Call<RawPapiSavedSearch>

    /**
     * Deletes a saved search.
     *
     * @param alertId Id of the saved search to delete
     */
    @DELETE("alerts/{alertId}")
    fun deleteSavedSearch(@Path("alertId") alertId: String): Call<Void>

    /**
     * Gets a list of saved searches.
     *
     * @return A callable that can be called to access the saved search list
     */
    @GET("alerts")
    fun getAllSavedSearchesSansUsernameInPath(
            @Query("page") page: Int,
            @Query("size") size: Int
    ): Call<RawPapiSavedSearchList>

    /**
     * Get a list of all saved search for the given user.
     */
    @GET("users/{username}/alerts")
    fun getAllSavedSearches(
        @Path("username") username: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Call<RawPapiSavedSearchList>

    /**
     * Register new User
     */
    @POST("users/actions/register")
    fun registerNewUser(@Body request: RawPapiUserRegistrationRequest): Call<RawPapiUserRegistrationResponse>

    /**
     * Activate new User
     */
    @POST("users/actions/activate")
    fun activateNewUserIgnoreResult(@Body accountActivation: RawPapiAccountActivation): Call<Void>

    /**
     * Activate new User
     */
    @POST("users/actions/activate")
    fun activateUser(@Body accountActivation: RawPapiAccountActivation): Call<RawPapiAccountActivation>

    /**
     * Exchanges the Ecg auth token for an OAuth authentication.
     */
    @POST("token/oauth2")
    fun exchangeToken(@Body authToken: EcgAuthToken): Single<OauthAuthentication>

    /**
     * Unlike MockableService.getNotifications, this sends limit and lastSeenNotificationId as
     * query parameters.
     */
    @GET("notificationCenter")
    fun getNotifications(
        @Query("limit") limit: Int, @Query("lastSeenNotificationId" ) lastSeenNotificationId: String?
    ): Single<NotificationList>

    /**
     * The MarkAsReadBody is serialised as the PATCH body through the configured converters.
     */
    @PATCH("notificationCenter/{id}")
    fun readNotification(@Path("id") id: String, @Body body: MarkAsReadBody): Completable

    /**
     * Completable only signals success or failure, and the response body is not read.
     */
    @DELETE("notificationCenter/{id}")
    fun deleteNotification(@Path("id") id: String): Completable

    /**
     * The path ends in the fixed segment newNotificationCount, not a notification id. The last
     * seen id goes in the query.
     */
    @DELETE("notificationCenter/newNotificationCount")
    fun newNotificationCount(@Query("lastSeenNotificationId") lastSeenNotificationId: String): Completable

    /**
     * The counters to increment are carried in the request body, so one request can update several
     * of them.
     */
    @PATCH("ads/{id}/statistics/actions/inc-counts")
    fun incrementAdCounter(@Path("id") id: String, @Body request: RawPapiAdCountIncrementRequest): Completable

    /**
     * Takes no parameters and emits the decoded RawPapiGdprAcceptAllResponse.
     */
    @GET("gdprConsent/acceptAll")
    fun getGdprAcceptAll(): Single<RawPapiGdprAcceptAllResponse>

    /**
     * An empty companion object lets extension members be declared on PapiService.Companion.
     */
    companion object
}
