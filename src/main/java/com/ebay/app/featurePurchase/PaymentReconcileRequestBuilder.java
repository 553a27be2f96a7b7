/*
 * Converts a chosen payment method, an optional PayFlow gateway response and an order id into the
 * raw reconcile request body. buildRequest copies the method's type, account id and label into a
 * new RawPaymentMethod and attaches the converted response only when one is given.
 * buildRequestWithoutResponse follows the same path with a null response.
 */
package com.ebay.app.featurePurchase;

import com.ebay.app.featurePurchase.models.PayFlowResponse;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.raw.RawPaymentMethod;
import com.ebay.app.featurePurchase.models.raw.RawReconcilePaymentRequest;

/**
 * A helper class to turn a PayflowResponse into a Reconcile Payment Request to send back to the server
 */
public class PaymentReconcileRequestBuilder {

    public RawReconcilePaymentRequest buildRequest(PaymentMethod paymentMethod, PayFlowResponse paypalResponse, String orderId){

        RawReconcilePaymentRequest rawRequest = new RawReconcilePaymentRequest();

        rawRequest.orderId = orderId;

        RawPaymentMethod rawPaymentMethod = new RawPaymentMethod(
            paymentMethod.getType(),
            paymentMethod.getAccountId(),
            paymentMethod.getLabel()
        );

        rawRequest.paymentMethod = rawPaymentMethod;

        // A null response leaves payFlowResponse unset on the raw method, so the request carries
        // only the order id and the method's type, account id and label.
        if (paypalResponse != null) {
            rawRequest.paymentMethod.payFlowResponse = toRawPayFlowResponse(paypalResponse);
        }

        return rawRequest;
    }

    public RawReconcilePaymentRequest buildRequestWithoutResponse(PaymentMethod paymentMethod, String orderId){
        return buildRequest(paymentMethod, null, orderId);
    }

    /**
     * Copies the gateway response model field by field into its raw counterpart, each raw field
     * taking exactly the getter assigned to it here, so a change to either model's fields has to
     * be mirrored in this mapping.
     */
    private RawPaymentMethod.RawPayFlowResponse toRawPayFlowResponse(PayFlowResponse paypalResponse){
        RawPaymentMethod.RawPayFlowResponse rawPayFlowResponse = new RawPaymentMethod.RawPayFlowResponse();

        rawPayFlowResponse.result = paypalResponse.getResultCode();
        rawPayFlowResponse.pnRef = paypalResponse.getResponseMessage();
        rawPayFlowResponse.ppRef = paypalResponse.getPayPalRef();
        rawPayFlowResponse.poNum = paypalResponse.getAuthCode();
        rawPayFlowResponse.lastFourCardDigits = paypalResponse.getCardType();
        rawPayFlowResponse.saveCreditCard = paypalResponse.isSaveCardRequest();
        rawPayFlowResponse.redirectUrl = paypalResponse.getReturnUrl();

        return rawPayFlowResponse;
    }

}
