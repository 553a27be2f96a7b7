/*
 * Carries ten response values (invoice, transaction id, result code, auth code, message,
 * reference, return and host URLs, card type, request type) between components as a Parcel. Its
 * one constructor reads them from a Parcel in the exact order writeToParcel writes them, so both
 * lists must change together. Getters hand out most fields as stored, while getReturnUrl trims the
 * query part and isSaveCardRequest derives a flag from two fields.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PayFlowResponse implements Parcelable {
    /**
     * Static table of eleven key strings to indexes 1 through 11; keys are case-sensitive, so
     * "INVOICE" and "invoice" are separate entries.
     */
    private static final HashMap<String, Integer> fieldIndexes = new HashMap<String, Integer>(11);

    private String invoiceNumber;
    private String transactionId;
    /**
     * Starts at -1, but the only constructor overwrites it with the parcelled int.
     */
    private int resultCode = -1;
    private String authCode;
    private String responseMessage;
    private String payPalRef;
    private String returnUrl;
    private String hostUrl;
    private String cardType;
    private String requestType;

    static {
        fieldIndexes.put("INVOICE", 1);
        fieldIndexes.put("invoice", 2);
        fieldIndexes.put("CARDTYPE", 3);
        fieldIndexes.put("RESULT", 4);
        fieldIndexes.put("PONUM", 5);
        fieldIndexes.put("PPREF", 6);
        fieldIndexes.put("PNREF", 7);
        fieldIndexes.put("RESPMSG", 8);
        fieldIndexes.put("ACCT", 9);
        fieldIndexes.put("USER2", 10);
        fieldIndexes.put("correlationId", 11);
    }

    public PayFlowResponse(Parcel in) {
        invoiceNumber = in.readString();
        transactionId = in.readString();
        resultCode = in.readInt();
        authCode = in.readString();
        responseMessage = in.readString();
        payPalRef = in.readString();
        returnUrl = in.readString();
        hostUrl = in.readString();
        cardType = in.readString();
        requestType = in.readString();
    }

    public static final Parcelable.Creator<PayFlowResponse> CREATOR = new Parcelable.Creator<PayFlowResponse>() {
        public PayFlowResponse createFromParcel(Parcel source) { return new PayFlowResponse(source); }
        public PayFlowResponse[] newArray(int size) { return new PayFlowResponse[size]; }
    };


    public int getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getPayPalRef() {
        return payPalRef;
    }

    public String getCardType() {
        return cardType;
    }

    public boolean isSaveCardRequest(){
        // Both requestType and cardType must be non-null; then only an exact, case-sensitive match
        // of requestType with "savecc" counts.
        if (requestType != null && cardType != null ){
            return requestType.equals("savecc");
        }
        return false;
    }

    public String getReturnUrl(){
        if (returnUrl == null){
            return null;
        }
        // Cuts at the first question mark, so "a/b?c=d&e=f" gives "a/b"; a URL without one comes
        // back whole, and a null URL gives null.
        int endIndex =returnUrl.indexOf("?");
        if (endIndex < 0) {
            return returnUrl;
        }
        return returnUrl.substring(0, endIndex);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoiceNumber);
        dest.writeString(transactionId);
        dest.writeInt(resultCode);
        dest.writeString(authCode);
        dest.writeString(responseMessage);
        dest.writeString(payPalRef);
        dest.writeString(returnUrl);
        dest.writeString(hostUrl);
        dest.writeString(cardType);
        dest.writeString(requestType);
    }
}
