/*
 * Retrofit endpoints for peer-to-peer payments under one p2pPay path prefix. They cover linking an
 * account, inviting an ad poster, and creating, reading, funding, executing and cancelling payment
 * requests. Every method returns an RxJava Single or Completable, so each request is sent when it
 * is subscribed to.
 */
package com.ebay.app.common.networking;

import com.ebay.app.p2pPayments.models.raw.RawAdIdOnly;
import com.ebay.app.p2pPayments.models.raw.RawAdPosterReference;
import com.ebay.app.p2pPayments.models.raw.RawFundingOptionsResponse;
import com.ebay.app.p2pPayments.models.raw.RawFundingSelection;
import com.ebay.app.p2pPayments.models.raw.RawLinkingUrl;
import com.ebay.app.p2pPayments.models.raw.RawP2pPaymentRecord;
import com.ebay.app.p2pPayments.models.raw.RawP2pRequest;
import com.ebay.app.p2pPayments.models.raw.RawP2pRequestList;
import com.ebay.app.p2pPayments.models.raw.RawP2pTransaction;

import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface P2pPaymentsService {

    @GET("p2pPay/paypal/linkUrl")
    Single<RawLinkingUrl> getP2pPayPalLinkingUrl(@Query("magnesToken") String userToken);

    @POST("p2pPay/paypal/invite")
    Single<RawP2pTransaction> sendInviteRequest(@Body RawAdPosterReference rawAdPosterReference);

    /**
     * Invites are posted with a poster reference but looked up by replier id and ad id as query
     * parameters. A null for either drops that parameter.
     */
    @GET("p2pPay/paypal/invite")
    Single<RawP2pTransaction> getInviteRequest(@Query("replierId") String userId, @Query("adId") String adId);

    /**
     * Cancelling takes only the ad id in the body and returns a Completable, so no record comes
     * back.
     */
    @POST("p2pPay/paypal/invite/actions/cancel")
    Completable cancelInviteRequest(@Body RawAdIdOnly rawAdIdOnly);

    @POST("p2pPay/paypal/paymentRequest")
    Single<RawP2pPaymentRecord> createPaymentRequest(@Body RawP2pRequest paymentRequest);

    @GET("p2pPay/paypal/paymentRequest/{requestId}")
    Single<RawP2pPaymentRecord> getPaymentRequest(@Path("requestId") String paymentRequestId);

    /**
     * Filters come from the map as query parameters. A null key or value makes Retrofit throw when
     * the request is built.
     */
    @GET("p2pPay/paypal/paymentRequests")
    Single<RawP2pRequestList> getPaymentRequests(@QueryMap Map<String, String> urlParameters);

    /**
     * magnesToken is sent as a query parameter next to the request id, as in
     * getP2pPayPalLinkingUrl.
     */
    @GET("p2pPay/paypal/fundingOptions/{requestId}")
    Single<RawFundingOptionsResponse> getP2pFundingOptions(@Path("requestId") String paymentRequestId, @Query("magnesToken") String magnesToken);

    /**
     * Executing sends the chosen funding selection as the body and parses the updated payment
     * record. The options are listed by getP2pFundingOptions for the same request id.
     */
    @POST("p2pPay/paypal/paymentRequest/{requestId}/actions/execute")
    Single<RawP2pPaymentRecord> executePaymentRequest(@Path("requestId") String paymentRequestId, @Body RawFundingSelection fundingSelection);

    /**
     * Cancelling by POST without a body still returns the payment record, unlike
     * cancelInviteRequest.
     */
    @POST("p2pPay/paypal/paymentRequest/{requestId}/actions/cancel")
    Single<RawP2pPaymentRecord> cancelPaymentRequest(@Path("requestId") String paymentRequestId);

}
