/*
 * Extends the base payment method with card details (token, last four digits, expiry, brand) and a
 * saved flag, filled by setDetails and setSaved or by the Parcel constructor. Parceling writes the
 * base fields first and then these five, and the Parcel constructor reads them back in that same
 * order, so the two methods must change together.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCardPaymentMethod extends PaymentMethod implements Parcelable {
    private String token;
    private String lastFour;
    private String expiry;
    private String brand;
    private boolean saved;

    public void setDetails(String token, String lastFour, String expiry, String brand) {
        this.token = token;
        this.lastFour = lastFour;
        this.expiry = expiry;
        this.brand = brand;
    }

    public String getLastFour() { return lastFour; }

    public int getPaymentType() {
        // A fixed value for every instance, unlike getType, which returns whatever type the base
        // fields hold.
        return 3;
    }

    public String normalize(String paymentText) {
        return paymentText;
    }

    public boolean isSupported(String currency) {
        // Returns false for every currency, and isRecurring below likewise returns false for every
        // title.
        return false;
    }

    public boolean isRecurring(String title) {
        return false;
    }

    public void setSaved(boolean saved){
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }

    /** implement for Parcelable*/

    public CreditCardPaymentMethod() {
        super();
    }

    public static final Creator<CreditCardPaymentMethod> CREATOR = new Creator<CreditCardPaymentMethod>() {
        public CreditCardPaymentMethod createFromParcel(Parcel source) { return new CreditCardPaymentMethod(source); }
        public CreditCardPaymentMethod[] newArray(int size) { return new CreditCardPaymentMethod[size]; }
    };

    public CreditCardPaymentMethod(Parcel source) {
        super(source);
        this.token = source.readString();
        this.lastFour = source.readString();
        this.expiry = source.readString();
        this.brand = source.readString();
        // Saved travels as the text "true" or "false"; Boolean.parseBoolean gives false for null
        // or any text other than true in any letter case, so a missing value reads back as not
        // saved.
        this.saved = Boolean.parseBoolean(source.readString());
    }

    public int describeContents() {
        return super.describeContents();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.token);
        dest.writeString(this.lastFour);
        dest.writeString(this.expiry);
        dest.writeString(this.brand);
        dest.writeString(Boolean.toString(this.saved));
    }
}
