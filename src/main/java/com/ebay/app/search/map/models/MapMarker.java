/*
 * A map marker value holding a cell's two geohashes, ad count, ad ids and price summary. It is
 * compared by all five fields and passed between Android components as a Parcelable, with its
 * prices written in their own Parcelable form.
 */
package com.ebay.app.search.map.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MapMarker implements Parcelable {
	public ArrayList<String> adIds;

	public String areaGeohash;
	public String markerGeohash;
	public int count;
	public MarkerPrices prices;

	/**
	 * Two markers are equal only when count, both geohashes, the ad id list (element by element,
	 * in order) and prices all match, with null equal only to null; hashCode mixes the same five
	 * fields, so equal markers hash alike.
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MapMarker marker = (MapMarker) o;

		if (count != marker.count) return false;
		if (areaGeohash != null ? !areaGeohash.equals(marker.areaGeohash) : marker.areaGeohash != null) return false;
		if (markerGeohash != null ? !markerGeohash.equals(marker.markerGeohash) : marker.markerGeohash != null)
			return false;
		if (adIds != null ? !adIds.equals(marker.adIds) : marker.adIds != null) return false;
		return prices != null ? prices.equals(marker.prices) : marker.prices == null;
	}

	@Override
	public String toString() {
		return "MapMarker{" +
				"adIds=" + adIds +
				", areaGeohash='" + areaGeohash + '\'' +
				", markerGeohash='" + markerGeohash + '\'' +
				", count=" + count +
				", prices=" + prices +
				'}';
	}

	@Override
	public int hashCode() {
		int result = areaGeohash != null ? areaGeohash.hashCode() : 0;
		result = 31 * result + (markerGeohash != null ? markerGeohash.hashCode() : 0);
		result = 31 * result + count;
		result = 31 * result + (adIds != null ? adIds.hashCode() : 0);
		result = 31 * result + (prices != null ? prices.hashCode() : 0);
		return result;
	}

	/**
	 * Leaves every field null or zero, so callers fill the public fields directly.
	 */
	public MapMarker() {
	}

	/* -------------------- Parcelable implementation goes here ----------------- */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads fields back in exactly this order; changing one side
		// without the other misreads every later field.
		dest.writeString(this.areaGeohash);
		dest.writeString(this.markerGeohash);
		dest.writeInt(this.count);
		dest.writeStringList(this.adIds);
		dest.writeParcelable(this.prices, flags);
	}

	protected MapMarker(Parcel in) {
		this.areaGeohash = in.readString();
		this.markerGeohash = in.readString();
		this.count = in.readInt();
		// createStringArrayList mirrors writeStringList, so a null list comes back as null rather
		// than empty.
		this.adIds = in.createStringArrayList();
		this.prices = in.readParcelable(MarkerPrices.class.getClassLoader());
	}

	public static final Parcelable.Creator<MapMarker> CREATOR = new Parcelable.Creator<MapMarker>() {
		public MapMarker createFromParcel(Parcel source) {
			return new MapMarker(source);
		}

		public MapMarker[] newArray(int size) {
			return new MapMarker[size];
		}
	};
}
