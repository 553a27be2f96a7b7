/*
 * A price made of a currency and an amount, compared by value and copied across Parcels as a
 * string followed by a double.
 */
package com.ebay.app.search.map.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkerPrice implements Parcelable {
	public String currency;
	public double amount;

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MarkerPrice price = (MarkerPrice) o;

		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// hashCode's use of doubleToLongBits, so equal prices always hash alike.
		if (Double.compare(price.amount, amount) != 0) return false;
		return currency != null ? currency.equals(price.currency) : price.currency == null;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		result = currency != null ? currency.hashCode() : 0;
		temp = Double.doubleToLongBits(amount);
		// Folds the 64 bits of the double into an int by XORing its high and low halves, the same
		// value Double.hashCode gives.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/* -------------------- Parcelable implementation goes here ----------------- */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.currency);
		dest.writeDouble(this.amount);
	}

	protected MarkerPrice(Parcel in) {
		this.currency = in.readString();
		this.amount = in.readDouble();
	}

	public static final Parcelable.Creator<MarkerPrice> CREATOR = new Parcelable.Creator<MarkerPrice>() {
		public MarkerPrice createFromParcel(Parcel source) {
			return new MarkerPrice(source);
		}

		public MarkerPrice[] newArray(int size) {
			return new MarkerPrice[size];
		}
	};
}
