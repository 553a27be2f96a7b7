/*
 * Minimum, maximum and average price for a marker, each a MarkerPrice that may be null. They are
 * compared field by field and parcelled as three nested Parcelables.
 */
package com.ebay.app.search.map.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkerPrices implements Parcelable {
	public MarkerPrice min;
	public MarkerPrice max;
	public MarkerPrice average;

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MarkerPrices prices = (MarkerPrices) o;

		// Each field matches when both are null or when MarkerPrice.equals finds the same currency
		// and amount.
		if (min != null ? !min.equals(prices.min) : prices.min != null) return false;
		if (max != null ? !max.equals(prices.max) : prices.max != null) return false;
		return average != null ? average.equals(prices.average) : prices.average == null;
	}

	@Override
	public int hashCode() {
		int result = min != null ? min.hashCode() : 0;
		result = 31 * result + (max != null ? max.hashCode() : 0);
		result = 31 * result + (average != null ? average.hashCode() : 0);
		return result;
	}


	/* -------------------- Parcelable implementation goes here ----------------- */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable accepts null and readParcelable returns null for it, so any of the three
		// prices may be absent and still round-trip.
		dest.writeParcelable(this.min, flags);
		dest.writeParcelable(this.max, flags);
		dest.writeParcelable(this.average, flags);
	}

	protected MarkerPrices(Parcel in) {
		// Reads follow the write order min, max, average; MarkerPrice's class loader is passed so
		// its Creator can be found while unpacking.
		this.min = in.readParcelable(MarkerPrice.class.getClassLoader());
		this.max = in.readParcelable(MarkerPrice.class.getClassLoader());
		this.average = in.readParcelable(MarkerPrice.class.getClassLoader());
	}

	public static final Parcelable.Creator<MarkerPrices> CREATOR = new Parcelable.Creator<MarkerPrices>() {
		public MarkerPrices createFromParcel(Parcel source) {
			return new MarkerPrices(source);
		}

		public MarkerPrices[] newArray(int size) {
			return new MarkerPrices[size];
		}
	};
}
