/*
 * Declares the server API for users, searches, ads, messaging, favorites, payments, notifications
 * and picture uploads as a Retrofit interface, and Retrofit builds the implementation that turns
 * each method call into an HTTP request against a base URL set elsewhere. Annotations fix the verb
 * and the relative path, and the @Path, @Query, @QueryMap, @Field, @Header and @Body parameters
 * fill in the rest. Bodies and responses are mapped to the model types by whatever converters the
 * Retrofit instance holds. Methods returning Call do nothing until the caller executes or enqueues
 * the call. Single and Completable methods send their request on subscription, which needs an
 * RxJava call adapter on the Retrofit instance. Several endpoints appear twice with different body
 * or return types, and callers pick the variant that matches the model they hold.
 */
package com.ebay.app.common.networking;

import com.ebay.app.common.categories.models.RawCapiCategoryList;
import com.ebay.app.common.categories.models.RawMetaData;
import com.ebay.app.common.location.models.raw.RawCapiLocationSuggestionList;
import com.ebay.app.common.location.models.raw.RawLocations;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.extendedInfo.raw.RawCapiExtendedInfo;
import com.ebay.app.common.models.ad.raw.RawAdStatList;
import com.ebay.app.common.models.ad.raw.RawAttributeList;
import com.ebay.app.common.models.ad.raw.RawCapiAd;
import com.ebay.app.common.models.ad.raw.RawCapiPicture;
import com.ebay.app.common.models.ad.raw.TkAd;
import com.ebay.app.common.models.raw.RawCapiAdList;
import com.ebay.app.common.models.raw.RawRevealPhoneNumber;
import com.ebay.app.common.notifications.payload.NotificationsPayload;
import com.ebay.app.contactPoster.models.RawReplyTemplate;
import com.ebay.app.contactPoster.models.RawReplyToAdAttachmentResponse;
import com.ebay.app.contactPoster.models.RawReplyToAdConversation;
import com.ebay.app.contactPoster.models.RawReplyToAdEmail;
import com.ebay.app.contactPoster.models.raw.EchelonRequest;
import com.ebay.app.contactPoster.models.raw.EchelonResponse;
import com.ebay.app.featurePurchase.models.raw.RawApplyPurchasedFeaturesRequestBody;
import com.ebay.app.featurePurchase.models.raw.RawFeatureOrderRequestBody;
import com.ebay.app.featurePurchase.models.raw.RawFeatureOrderResponse;
import com.ebay.app.featurePurchase.models.raw.RawFeatureOrderReviewResponse;
import com.ebay.app.featurePurchase.models.raw.RawPaymentMethods;
import com.ebay.app.featurePurchase.models.raw.RawPurchasableFeatureGroupList;
import com.ebay.app.featurePurchase.models.raw.RawReconcilePaymentRequest;
import com.ebay.app.featurePurchase.models.worldPay.raw.RawWorldPayPaymentBody;
import com.ebay.app.flagAds.models.raw.RawFlagAdBody;
import com.ebay.app.flagAds.models.raw.RawFlagAdReasonList;
import com.ebay.app.messageBox.models.RawConversation;
import com.ebay.app.messageBox.models.RawConversationList;
import com.ebay.app.myAds.deletion.DeleteAdRequest;
import com.ebay.app.myAds.repositories.DeleteReasonList;
import com.ebay.app.postAd.models.UserPostingRestriction;
import com.ebay.app.search.models.RawCapiSavedSearch;
import com.ebay.app.search.models.RawCapiSavedSearchList;
import com.ebay.app.search.models.RawCapiSearchSuggestions;
import com.ebay.app.search.models.SearchMetaData;
import com.ebay.app.userAccount.login.greeting.ResetPasswordRequest;
import com.ebay.app.userAccount.login.greeting.ResetPasswordUserResponse;
import com.ebay.app.userAccount.models.ReplyToAdResponse;
import com.ebay.app.userAccount.models.raw.RawCapiAccountActivationRequest;
import com.ebay.app.userAccount.models.raw.RawCapiAccountActivationResponse;
import com.ebay.app.userAccount.models.raw.RawCapiUserAuthentication;
import com.ebay.app.userAccount.models.raw.RawCapiUserProfile;
import com.ebay.app.userAccount.models.raw.RawCapiUserRegistrationRequest;
import com.ebay.app.userAccount.models.raw.RawCapiUserRegistrationResponse;
import com.ebay.app.userAccount.models.raw.RawCreateUserProfileBody;
import com.ebay.app.userAccount.models.raw.RawEditUserProfileBody;

import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CapiService {

    /*****************************************/
    //User Management
    /*****************************************/

    @FormUrlEncoded
    @POST("users/login")
    Single<RawCapiUserAuthentication> authenticateUser(@Field("username") String emailAddress,
                                                                @Field("password") String password,
                                                                @Field("rel") String relation,
                                                                @Field("socialAutoRegistration") Boolean isSocialAutoRegistration);

    @POST("users")
    Call<RawCapiUserRegistrationResponse> registerNewUser(@Body RawCapiUserRegistrationRequest request);

    /**
     * Uses the same endpoint as activateNewUserIgnoreResult below. This variant parses the
     * response body, while the Void variant discards it and leaves only the status code for the
     * caller to check.
     */
    @POST("users/activate")
    Call<RawCapiAccountActivationResponse> activateNewUser(@Body RawCapiAccountActivationRequest request);

    @POST("users/activate")
    Call<Void> activateNewUserIgnoreResult(@Body RawCapiAccountActivationRequest request);

    /**
     * Returns Call<Void>, so the only outcome the caller can inspect is the HTTP status; no body
     * is parsed.
     */
    @GET("users/registered/{id}")
    Call<Void> checkUserRegistration(@Path("id") String userId);

    @POST("users/{username}/profile")
    Call<Void> createUserProfile(@Path("username") String username, @Body RawCreateUserProfileBody raw);

    /**
     * The token and signature travel as query parameters. A null for either drops that parameter
     * from the URL instead of sending an empty value.
     */
    @GET("users/{userId}/resetpassword")
    Call<ResetPasswordUserResponse> getUserGreetingForPasswordReset(@Path("userId") String userId,
                                                                    @Query("token") String passwordResetToken,
                                                                    @Query("signature") String signature);

    @GET("users/{identifier}/profile")
    Call<RawCapiUserProfile> getUserProfile(@Path("identifier") String userId);

    /**
     * The PUT sends the whole RawCapiUserProfile and parses a profile from the response.
     * updateUserProfile below sends only the edit body by PATCH and parses nothing.
     */
    @PUT("users/{userId}/profile")
    Call<RawCapiUserProfile> editUserProfile(@Path("userId") String userId, @Body RawCapiUserProfile raw);

    @PATCH("users/{userId}/profile")
    Call<Void> updateUserProfile(@Path("userId") String userId, @Body RawEditUserProfileBody raw);

    /*****************************************/
    //Searching
    /*****************************************/

    @GET("ads?_in=title,description,price,price-frequency,highest-price,ad-type,ad-address.city,ad-address.state,ad-address.latitude,ad-address.longitude,pictures,category,locations,creation-date-time,start-date-time,user-id,rank,view-ad-count,features-active,link,phone,ad-source-id,user-logos,ad-channel-id,attributes,external-partner-listing,videos,extended-info")
    Call<RawCapiAdList> searchAds(@QueryMap Map<String, String> urlParams,
                                  @Query("includeTopAds") boolean includeTopAds,
                                  @Query("page") int search_page,
                                  @Query("size") int size);


    /**
     * Entries in urlParams are appended as query parameters after the two path segments. Retrofit
     * rejects a null key or value in the map with an IllegalArgumentException when the request is
     * built.
     */
    @GET("attributes/metadata/{categoryId}/{attribute}")
    Call<RawAttributeList> getAttributeAvailableValues(@Path("categoryId") String categoryId,
                                                       @Path("attribute") String attribute,
                                                       @QueryMap Map<String, String> urlParams);

    /**
     * Uses the same metadata base path as getAttributeAvailableValues, with the literal segment
     * defaults where the attribute name would go.
     */
    @GET("attributes/metadata/{categoryId}/defaults")
    Call<RawAttributeList> getDefaultsForAttributes(@Path("categoryId") String categoryId,
                                                    @QueryMap Map<String, String> urlParams);

    /**
     * Search metadata comes from ads/search-metadata, which differs from the ads/metadata path
     * used by getCategoryMetaDataForPost.
     */
    @GET("ads/search-metadata/{categoryId}")
    Call<SearchMetaData> getCategoryMetadataForSearch(@Path("categoryId") String categoryId);

    /*****************************************/
    //Location Services
    /*****************************************/

    @GET("locations")
    Call<RawLocations> getLocations(@Header("If-None-Match") String etag);

    /**
     * Shares the locations path with getLocations but sends coordinates and a depth instead of an
     * ETag. The doubles are written in their string form, so 51.5 becomes latitude=51.5.
     */
    @GET("locations")
    Call<RawLocations> getNearestLocation(@Query("latitude") double latitude,
                                          @Query("longitude") double longitude,
                                          @Query("depth") int depth);

    /*****************************************/
    //Ad Detail
    /*****************************************/

    @GET("ads/{adId}")
    @Headers({"descr_no_format: true"})
    Call<RawCapiAd> getAdDetails(@Path("adId") String adId, @Header("X-ECG-CAS-CHANNEL-ID") String channelId);

    /**
     * Sends the same request as getAdDetails, including the fixed descr_no_format header, but
     * returns a Single that runs on subscription. A null channelId leaves the channel header out.
     */
    @GET("ads/{adId}")
    @Headers({"descr_no_format: true"})
    Single<RawCapiAd> getAdDetailsRX(@Path("adId") String adId, @Header("X-ECG-CAS-CHANNEL-ID") String channelId);

    /**
     * Similar ads use the same _in field list as searchAds. The two lists are separate literals,
     * so a field added to one is not picked up by the other.
     */
    @GET("ads/{adId}/similar-items?_in=title,description,price,price-frequency,highest-price,ad-type,ad-address.city,ad-address.state,ad-address.latitude,ad-address.longitude,pictures,category,locations,creation-date-time,start-date-time,user-id,rank,view-ad-count,features-active,link,phone,ad-source-id,user-logos,ad-channel-id,attributes,external-partner-listing,videos,extended-info")
    Call<RawCapiAdList> getSimilarAds(@Path("adId") String adId);

    /**
     * The slash before the query string is part of the path that is sent, and _expanded=true is
     * fixed. This _in list includes owner counters such as phone-click-count and map-view-count,
     * which the search list lacks.
     */
    @GET("users/{username}/ads/{adId}/?_in=title,price,highest-price,description,category,locations,ad-address,attributes,creation-date-time,start-date-time,end-date-time,pictures,ad-status,ad-type,phone,link,features-active,feature-group-active,rank,view-ad-count,phone-click-count,map-view-count,poster-contact-name,extended-info&_expanded=true")
    @Headers({"descr_no_format: true"})
    Call<RawCapiAd> getUserAdDetails(@Path("username") String username, @Path("adId") String adId);

    /**
     * Returns Call<Object>, so the body gets only the converter's untyped mapping and callers must
     * inspect or cast it themselves.
     */
    @GET("vrn/{vin}")
    Call<Object> getAttributesForVin(@Path("vin") String vin, @Query("categoryId") String categoryId);

    /*****************************************/
    //Messaging
    /*****************************************/

    @PUT("flags/ads/{adId}")
    Call<Void> flagAd(@Path("adId") String adId, @Body RawFlagAdBody raw);

    /**
     * Flag reasons are asked for per category. A null categoryId drops the query parameter
     * entirely.
     */
    @GET("flags/ads/reasons")
    Call<RawFlagAdReasonList> flagAdReasons(@Query("categoryId") String categoryId);

    /**
     * A PUT with no body: flagging needs only the two path segments.
     */
    @PUT("users/{username}/conversations/flag/{conversationId}")
    Call<Void> flagConversation(@Path("username") String username, @Path("conversationId") String conversationId);

    /**
     * The replies argument is sent as tail. Because it is a primitive int it is always present, so
     * zero goes out as tail=0 rather than being omitted.
     */
    @GET("users/{username}/conversations/{conversationId}")
    Call<RawConversation> getPopulatedConversation(@Path("username") String username, @Path("conversationId") String conversationId, @Query("tail") int replies);

    /**
     * A null for either path value makes Retrofit throw an IllegalArgumentException instead of
     * sending the request.
     */
    @DELETE("users/{username}/conversations/{conversationId}")
    Call<Void> deleteConversation(@Path("username") String username, @Path("conversationId") String conversationId);

    /**
     * copyMe is a boxed Boolean, so null leaves it out, while true or false is sent as copyMe=true
     * or copyMe=false. The channel id uses the same header as getAdDetails.
     */
    @POST("replies/reply-to-ad")
    Call<ReplyToAdResponse> sendReplyEmail(@Body RawReplyToAdEmail email,
                                           @Query("copyMe") Boolean sendCopy,
                                           @Header("X-ECG-CAS-CHANNEL-ID") String channelId);

    /**
     * The Completable completes on a successful status and ignores any body. Here the counter type
     * is a path segment, unlike incrementCounter, which uses counters/ad/{adId} with counterType
     * as a query parameter.
     */
    @PUT("counters/ads/{counterType}/{adId}")
    Completable incrementAdCounter(@Path("counterType") String counterType,
                                            @Path("adId") String adId,
                                            @Query("source") String source,
                                            @Header("X-ECG-CAS-CHANNEL-ID") String channelId);

    /**
     * The page size is fixed at 20 in the path, so the page argument alone moves through the
     * user's ads, twenty at a time.
     */
    @GET("users/{username}/ads?_in=title,description,price,highest-price,pictures,category,locations,creation-date-time,start-date-time,end-date-time,ad-status,ad-type,rank,view-ad-count,phone-click-count,map-view-count,features-active,feature-group-active,modification-date-time,phone,attributes,extended-info&size=20")
    Call<RawCapiAdList> getUserAds(@Path("username") String username,
                                   @Query("page") int page);

    /**
     * The fixed page=0, size=1 and _in=id ask for one ad carrying only its id. Keys in urlParams
     * are appended after these, so repeating page, size or _in in the map sends that parameter
     * twice.
     */
    @GET("ads?_in=id&includeTopAds=false&page=0&size=1")
    Call<RawCapiAdList> getNewestAdInSearch(@QueryMap Map<String, String> urlParams);

    /**
     * Location suggestions for the free-text query q, returned as a Single.
     */
    @GET("suggestions/locations")
    Single<RawCapiLocationSuggestionList> getLocationSuggestions(@Query("q") String q);

    /**
     * Both category suggestion endpoints return the same list type. This one sends the title as
     * the query q, while the alternative below puts it in the path.
     */
    @GET("suggestions/categories")
    Single<RawCapiCategoryList> getCategorySuggestions(@Query("q") String title);

    /**
     * The title becomes one path segment. Retrofit percent-encodes it, slash included, so a title
     * such as bike/frame stays a single segment, and a null title throws before any request is
     * sent.
     */
    @GET("categories/guess/{title}")
    Single<RawCapiCategoryList> getCategorySuggestionsAlternative(@Path("title") String title);

    /**
     * A conditional fetch like getLocations: the etag goes into If-None-Match. Under HTTP rules an
     * unchanged list can come back as 304 Not Modified with no body, which the caller has to
     * handle.
     */
    @GET("categories")
    Call<RawCapiCategoryList> getCategories(@Header("If-None-Match") String etag);

    /**
     * size=0 asks for no ads, while histogramsExpand=category requests the category histogram.
     * ad-status=ACTIVE is fixed, and urlParams adds the remaining search filters.
     */
    @GET("ads?ad-status=ACTIVE&page=0&histogramsExpand=category&size=0")
    Call<RawCapiAdList> getCategoriesHistogram(@QueryMap Map<String, String> urlParams);

    /**
     * Posting metadata comes from ads/metadata, not the ads/search-metadata path used for search.
     */
    @GET("ads/metadata/{categoryId}")
    Call<RawMetaData> getCategoryMetaDataForPost(@Path("categoryId") String categoryId);

    /**
     * The suggestion count is a primitive int and is always sent. provideCategories, categoryId
     * and q are objects and are dropped from the URL when null.
     */
    @GET("suggestions/ads")
    Call<RawCapiSearchSuggestions> getSearchSuggestions(@Query("size") int size,
                                                        @Query("provideCategories") Boolean provideCategories,
                                                        @Query("categoryId") String categoryId,
                                                        @Query("q") String q);
    /*****************************************/
    //Ad Deletion
    /*****************************************/

    @DELETE("users/{username}/ads/{adId}")
    Call<Void> deleteUserAd(@Path("username") String userid, @Path("adId") String adId);

    @HTTP(method = "DELETE", path = "users/{username}/ads/{adId}", hasBody = true)
    Call<Void> deleteUserAdWithBody(@Path("username") String userId, @Path("adId") String adId, @Body DeleteAdRequest deleteAdRequest);

    @GET("ads/delete-reasons")
    Single<DeleteReasonList> getAdDeleteReasons();

    /**
     * Posts a reply into an existing ad conversation; the response body is discarded.
     */
    @POST("replies/reply-to-ad-conversation")
    Call<Void> replyToAdConversation(@Body RawReplyToAdConversation raw);

    /*****************************************/
    //Ad Management
    /*****************************************/

    @POST("ads")
    Call<TkAd> postAd(@Body TkAd ad);

    /**
     * The two postAd overloads share the ads path and differ only by body type. Java picks the
     * overload from the static type of the argument, and each response is parsed into the same
     * type that was sent.
     */
    @POST("ads")
    Call<RawCapiAd> postAd(@Body RawCapiAd raw);

    /**
     * The URL puts status before adId although the parameters come in the other order, which works
     * because Retrofit fills placeholders by name. The enum is written through the string
     * converter, which by default uses toString().
     */
    @PUT("users/{username}/ads/{status}/{adId}")
    Call<Void> updateAdStatus(@Path("username") String username, @Path("adId") String adId, @Path("status") Ad.AdStatus status);

    /**
     * Posts under the username path, with the same RawCapiAd and TkAd overload pair as postAd.
     */
    @POST("users/{username}/ads")
    Call<RawCapiAd> postUserAd(@Path("username") String username, @Body RawCapiAd raw);

    @POST("users/{username}/ads")
    Call<TkAd> postUserAd(@Path("username") String username, @Body TkAd ad);

    /**
     * Replaces an owned ad in full by PUT. The overload pair mirrors postUserAd.
     */
    @PUT("users/{username}/ads/{adId}")
    Call<RawCapiAd> updateUserAd(@Path("username") String username, @Path("adId") String adId, @Body RawCapiAd ad);

    @PUT("users/{username}/ads/{adId}")
    Call<TkAd> updateUserAd(@Path("username") String username, @Path("adId") String adId, @Body TkAd ad);

    /**
     * A null categoryId leaves the query out, so the check is sent for the user alone.
     */
    @GET("users/{userId}/restrictions/posting")
    Call<UserPostingRestriction> checkPostingLimitForCategory(@Path("userId") String userId, @Query("categoryId") String categoryId);

    /*****************************************/
    //Networking
    /*****************************************/

    @POST("tns")
    Call<EchelonResponse> rateLimitRequest(@Body EchelonRequest request);

    /*****************************************/
    //Reveal Phone Number
    /*****************************************/

    @GET("ads/phone/{adId}")
    Single<RawRevealPhoneNumber> getRevealPhoneNumber(@Path("adId") String adId);

    /*****************************************/
    //RepostAds
    /*****************************************/

    @PUT("users/{username}/ads/repost/{adId}")
    Call<Void> repostAd(@Path("username") String userId, @Path("adId") String adId);

    /**
     * Uses the same path as repostAd but by POST. isAutomaticRepost is a primitive boolean, so it
     * is always sent as true or false.
     */
    @POST("users/{username}/ads/repost/{adId}")
    Call<Void> repostAdWithAutoRenew(@Path("username") String userId,
                                     @Path("adId") String adId,
                                     @Query("isAutomaticRepost") boolean isAutomaticRepost);

    /*****************************************/
    //Feature Purchase
    /*****************************************/

    @GET("features/ad")
    Call<RawPurchasableFeatureGroupList> getPurchasableFeatures(@QueryMap Map<String, String> urlParams);

    /**
     * Sends the same request body type as submitFeatureOrderReview, but to orders, and parses an
     * order response.
     */
    @POST("orders")
    Call<RawFeatureOrderResponse> submitFeatureOrder(@Body RawFeatureOrderRequestBody body);

    /**
     * Posts the order body to orders/review and parses a review response instead of an order
     * response.
     */
    @POST("orders/review")
    Call<RawFeatureOrderReviewResponse> submitFeatureOrderReview(@Body RawFeatureOrderRequestBody body);

    /**
     * Only the status code reports whether the features were applied, since the response is Void.
     */
    @POST("features/ad/{adId}")
    Call<Void> applyPurchasedFeatures(@Path("adId") String adId, @Body RawApplyPurchasedFeaturesRequestBody body);

    /*****************************************/
    //Worldpay
    /*****************************************/

    @POST("payments")
    Call<Void> submitWorldPayPayment(@Body RawWorldPayPaymentBody body);

    /**
     * Both ids are optional query parameters, and a null drops that one from the URL.
     */
    @GET("payments/supports")
    Call<RawPaymentMethods> getSupportedPaymentMethods(@Query("locationId") String locationId,
                                                       @Query("categoryId") String categoryId);

    /*****************************************/
    //Reply Template
    /*****************************************/

    @GET("replies/reply-to-ad/metadata")
    Call<RawReplyTemplate> getRawReplyTemplate(@Query("template") String template,
                                               @Header("X-ECG-CAS-CHANNEL-ID") String channelId);

    /*****************************************/
    //PayPal payments
    /*****************************************/

    @POST("payments/reconcile")
    Call<RawFeatureOrderResponse> submitReconcilePayFlowOrder(@Body RawReconcilePaymentRequest rawPayFlowReconciliationRequest);

    /*****************************************/
    //Stats
    /*****************************************/

    @GET("users/{username}/stats")
    Call<RawAdStatList> getAdsStats(@Path("username") String username,
                                    @Query("adIds") String adIds);

    /*****************************************/
    //Messages
    /*****************************************/

    @GET("replies/reply-to-ad-conversation/metadata/{adId}")
    Call<RawReplyToAdConversation> getQuickReply(@Path("adId") String adId);

    /**
     * Page 0 and size 100 are fixed, so at most the first 100 conversations come back, and this
     * method cannot ask for later pages.
     */
    @GET("users/{username}/conversations?page=0&size=100")
    Call<RawConversationList> getAllConversations(@Path("username") String username);

    /*****************************************/
    //Saved Searches
    /*****************************************/

    @GET("users/{username}/alerts")
    Call<RawCapiSavedSearchList> getAllSavedSearches(@Path("username") String userId,
                                                     @Query("page") int page,
                                                     @Query("size") int size);

    /**
     * Returns the same list type as getAllSavedSearches but without a username segment, so no user
     * is named in the URL.
     */
    @GET("alerts")
    Call<RawCapiSavedSearchList> getAllSavedSearchesSansUsernameInPath(@Query("page") int page,
                                                                   @Query("size") int size);

    /**
     * The saved search is sent as the body, and the response is parsed into the same type.
     */
    @POST("alerts")
    Call<RawCapiSavedSearch> createSavedSearch(@Body RawCapiSavedSearch raw);

    /**
     * Deletes by alert id alone; a null id throws before any request is sent.
     */
    @DELETE("alerts/{alertId}")
    Call<Void> deleteSavedSearch(@Path("alertId") String alertId);

    /*****************************************/
    //Reset Password
    /*****************************************/

    @POST("users/{userId}/resetpassword")
    Call<Void> resetPassword(@Path("userId") String userId, @Body ResetPasswordRequest raw);

    /*****************************************/
    //Forgot Password
    /*****************************************/

    @POST("users/{emailAddress}/forgotpassword")
    Call<Void> sendForgotPassword(@Path("emailAddress") String emailAddress);

    /*****************************************/
    //Favorites
    /*****************************************/

    @GET("users/{username}/watchlist?_in=title,description,price,highest-price,ad-type,ad-address.city,ad-address.state,ad-address.latitude,ad-address.longitude,pictures,category,locations,start-date-time,features-active,phone,attributes,ad-status,extended-info")
    Call<RawCapiAdList> getUsersFavoritesWithAttributes(@Path("username") String username,
                                                        @Query("page") int page,
                                                        @Query("size") int size);

    /**
     * _in=id is part of the PUT path, so it is sent even though the response is discarded as Void.
     */
    @PUT("users/{username}/watchlist/{adId}?_in=id")
    Call<Void> addAdToUsersFavorites(@Path("username") String username, @Path("adId") String adId);

    /**
     * Removal uses the same path as addition, without the _in query.
     */
    @DELETE("users/{username}/watchlist/{adId}")
    Call<Void> deleteAdFromUsersFavorites(@Path("username") String username, @Path("adId") String adId);

    /*****************************************/
    //Reply Email Attachment
    /*****************************************/
    @POST("replies/reply-file")
    Call<RawReplyToAdAttachmentResponse> addReplyAttachment(@Query("adId") String adId, @Body RequestBody multipartBody);

    /*****************************************/
    //Extended Info
    /*****************************************/
    @GET("ads/{adId}/extended-info/automatic_repost_ad")
    Call<RawCapiExtendedInfo> getAutoRenewalStatus(@Path("adId") String adId);

    @GET
    Call<RawCapiExtendedInfo> getExtendedInfo(@Url String url);

    /**
     * Returns the ad list limited to _in=id for the given userIds value rather than a count field.
     */
    @GET("ads?_in=id")
    Call<RawCapiAdList> getUsersAdCount(@Query("userIds") String userId);

    /**
     * The singular counters/ad path takes counterType as a query, and a null counterType drops it.
     */
    @PUT("counters/ad/{adId}")
    Completable incrementCounter(@Path("adId") String adId, @Query("counterType") String counterType);

    /*****************************************/
    //Notifications
    /*****************************************/
    @POST("notifications")
    Call<NotificationsPayload> subscribeToNotifications(@Body NotificationsPayload payload);

    @HTTP(method = "DELETE", path = "notifications", hasBody = true)
    Call<NotificationsPayload> unsubscribeFromNotifications(@Header("X-ECG-Authorization-User") String authorization,
                                                            @Body NotificationsPayload payload);

    /*****************************************/
    //Uploading Images
    /*****************************************/
    @POST("pictures")
    Single<RawCapiPicture> uploadAdImageRX(@Body RequestBody body);

    /**
     * Same upload as uploadAdImageRX but as a Call. The caller builds the RequestBody, including
     * its content type, and it is sent as it is.
     */
    @POST("pictures")
    Call<RawCapiPicture> uploadAdImage(@Body RequestBody body);

}
