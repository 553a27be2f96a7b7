/*
 * Carries an error reported by a payment provider as three strings (code, provider name and
 * message) and passes it between Android components as a Parcelable. Instances come from the
 * builder, the no-arg constructor or CREATOR, and the constructor that takes a Parcel must read
 * the fields in exactly the order that writeToParcel writes them.
 */
package com.ebay.app.p2pPayments.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * P2P error response.
 */
public class P2pError implements Parcelable {

    private String errorCode;
    private String provider;
    private String errorMessage;

    public P2pError() {
    }

    /**
     * Reads errorCode, then provider, then errorMessage; swapping two of these lines without doing
     * the same in writeToParcel would put values into the wrong fields without any error.
     */
    protected P2pError(Parcel in) {
        errorCode = in.readString();
        provider = in.readString();
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(provider);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<P2pError> CREATOR = new Creator<P2pError>() {
        @Override
        public P2pError createFromParcel(Parcel in) {
            return new P2pError(in);
        }

        @Override
        public P2pError[] newArray(int size) {
            return new P2pError[size];
        }
    };

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * True for any provider other than the exact lowercase string "paypal", including null or
     * "PayPal", because equals is case-sensitive and is called on the literal.
     */
    public boolean isNotPaypal() {
        return !"paypal".equals(provider);
    }

    /**
     * @return the error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public static P2pErrorBuilder builder() {
        return new P2pErrorBuilder();
    }

    public static class P2pErrorBuilder {
        private String provider;
        private String errorCode;
        private String errorMessage;

        public P2pErrorBuilder setProvider(String provider) {
            this.provider = provider;
            return this;
        }

        public P2pErrorBuilder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public P2pErrorBuilder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        /**
         * Fields that were never set stay null; the builder can assign the outer class's private
         * fields directly because it is nested inside it.
         */
        public P2pError build() {
            P2pError p2pError = new P2pError();
            p2pError.errorMessage = errorMessage;
            p2pError.errorCode = errorCode;
            p2pError.provider = provider;
            return p2pError;
        }
    }
}
