/*
 * Pairs a payment method with a title and two int values for display, and parcels the four
 * together. The method is written with writeParcelable, which records its concrete class, so
 * reading it back with the base class loader restores the subclass, and a null method comes back
 * null.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentMethodDisplayInfo<T extends PaymentMethod> implements Parcelable {
    public String title;
    public int iconRes;
    public int labelRes;
    public T method;

    public static final Creator<PaymentMethodDisplayInfo> CREATOR = new Creator<PaymentMethodDisplayInfo>() {
        public PaymentMethodDisplayInfo createFromParcel(Parcel source) { return new PaymentMethodDisplayInfo(source); }
        public PaymentMethodDisplayInfo[] newArray(int size) { return new PaymentMethodDisplayInfo[size]; }
    };

    public PaymentMethodDisplayInfo(Parcel source) {
        this.title = source.readString();
        this.iconRes = source.readInt();
        this.labelRes = source.readInt();
        // The result is cast unchecked to T.
        this.method = source.readParcelable(PaymentMethod.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.iconRes);
        dest.writeInt(this.labelRes);
        dest.writeParcelable(this.method, 0);
    }
}
