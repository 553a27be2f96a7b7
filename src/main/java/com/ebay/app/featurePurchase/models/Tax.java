/*
 * Holds one tax line as four strings (name, rate, amount and code) and carries it through Android
 * parcels. The order's tax total parses getAmount with the BigDecimal string constructor, skipping
 * null amounts, so a non-numeric amount would throw NumberFormatException there.
 */
package com.ebay.app.featurePurchase.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Tax implements Parcelable {

    private String name;
    private String rate;
    private String amount;
    private String code;

    public Tax() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(rate);
        dest.writeString(amount);
        dest.writeString(code);
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    public Tax(Parcel in) {
        this.name = in.readString();
        this.rate = in.readString();
        this.amount = in.readString();
        this.code = in.readString();
    }

    public Tax(String name, String rate, String amount, String code) {
        this.name = name;
        this.rate = rate;
        this.amount = amount;
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance with equal fields also compares equal.
        if (!(o instanceof Tax)) return false;

        Tax tax = (Tax) o;

        if (name != null ? !name.equals(tax.name) : tax.name != null) return false;
        if (rate != null ? !rate.equals(tax.rate) : tax.rate != null) return false;
        if (amount != null ? !amount.equals(tax.amount) : tax.amount != null) return false;
        return code != null ? code.equals(tax.code) : tax.code == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (rate != null ? rate.hashCode() : 0);
        result = 31 * result + (amount != null ? amount.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }

    public String getRate() {
        return rate;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Used by the order's createTypedArrayList to rebuild its tax list from a parcel.
     */
    public static final Creator<Tax> CREATOR = new Creator<Tax>() {
        @Override
        public Tax createFromParcel(Parcel in) {
            return new Tax(in);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };
}
