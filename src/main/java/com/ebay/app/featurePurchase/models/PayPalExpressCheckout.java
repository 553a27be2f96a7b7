/*
 * A payment method that adds no state of its own: its constructors and parcel methods all forward
 * to the base class, so its parcel holds just type, account id and label. Its own CREATOR lets
 * readParcelable rebuild this subclass instead of a plain base object.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalExpressCheckout extends PaymentMethod implements Parcelable {
    public PayPalExpressCheckout(int type, String accountId, String label) {
        super(type, accountId, label);
    }


    public static final Parcelable.Creator<PayPalExpressCheckout> CREATOR = new Parcelable.Creator<PayPalExpressCheckout>() {
        public PayPalExpressCheckout createFromParcel(Parcel source) { return new PayPalExpressCheckout(source); }
        public PayPalExpressCheckout[] newArray(int size) { return new PayPalExpressCheckout[size]; }
    };

    public PayPalExpressCheckout(Parcel source) {
        super(source);
    }

    public int describeContents() {
        return super.describeContents();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
