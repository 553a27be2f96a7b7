/*
 * Base payment method holding a type code, account id and label, shared by subclasses that add
 * their own fields. Parceling writes these three first, so subclasses append after them and call
 * super before reading their own. Equality and hashing use only these three fields.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentMethod implements Parcelable {
    protected int type;
    protected String accountId;
    protected String label;

    public PaymentMethod(){}

    
    public PaymentMethod(int type, String accountId, String label){
        this.type = type;
        this.accountId = accountId;
        this.label = label;
    }

    /**
     * Overwrites just the three base fields; subclass fields on either object stay as they were.
     */
    public void copyFrom(PaymentMethod method) {
        this.type = method.type;
        this.accountId = method.accountId;
        this.label = method.label;
    }

    public int getType() {
        return type;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getLabel() {
        return this.label;
    }

    /*Implement for Parcelable*/

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        public PaymentMethod createFromParcel(Parcel source) { return new PaymentMethod(source); }
        public PaymentMethod[] newArray(int size) { return new PaymentMethod[size]; }
    };

    public PaymentMethod(Parcel source) {
        this.type = source.readInt();
        this.accountId = source.readString();
        this.label = source.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.accountId);
        dest.writeString(this.label);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses instanceof, so a subclass object can equal a base or other subclass object holding
        // the same three fields, and fields added by subclasses are ignored.
        if (!(o instanceof PaymentMethod)) {
            return false;
        }

        PaymentMethod rhs = (PaymentMethod) o;

        if (this.type != rhs.type) {
            return false;
        } else if (!this.accountId.equals(rhs.accountId)) {
            return false;
        } else if (!this.label.equals(rhs.label)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the three fields with multiplier 31, wrapping on int overflow: type 2 with empty
        // id and label gives (2*31+0)*31+0 = 1922.
        int hashval = type;
        hashval = (hashval * 31) + accountId.hashCode();
        hashval = (hashval * 31) + label.hashCode();
        return hashval;
    }
}
