/*
 * Cluster search inputs (category id, geohash, keywords) with no setters, used as the repository
 * cache key and sent through a Parcel as three strings.
 */
package com.ebay.app.search.map.repositories;

import android.os.Parcel;
import android.os.Parcelable;

public class ClusterAdSearchParameters implements Parcelable {
	public static final Parcelable.Creator<ClusterAdSearchParameters> CREATOR = new Parcelable.Creator<ClusterAdSearchParameters>() {
		@Override
		public ClusterAdSearchParameters createFromParcel(Parcel source) {
			return new ClusterAdSearchParameters(source);
		}

		@Override
		public ClusterAdSearchParameters[] newArray(int size) {
			return new ClusterAdSearchParameters[size];
		}
	};

	private String categoryId;
	private String geohash;
	private String keywords;

	/**
	 * Any argument may be null; equals, hashCode and the Parcel round trip all accept null.
	 */
	public ClusterAdSearchParameters(String categoryId, String geohash, String keywords) {
		this.categoryId = categoryId;
		this.geohash = geohash;
		this.keywords = keywords;
	}

	protected ClusterAdSearchParameters(Parcel in) {
		// The read order must match writeToParcel; because all three are strings, swapping two
		// would silently exchange their values.
		this.categoryId = in.readString();
		this.geohash = in.readString();
		this.keywords = in.readString();
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getGeohash() {
		return geohash;
	}

	public String getKeywords() {
		return keywords;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClusterAdSearchParameters that = (ClusterAdSearchParameters) o;

		// Value equality with null equal only to null, so two separately built parameter objects
		// find the same cached repository.
		if (categoryId != null ? !categoryId.equals(that.categoryId) : that.categoryId != null) return false;
		if (geohash != null ? !geohash.equals(that.geohash) : that.geohash != null) return false;
		return keywords != null ? keywords.equals(that.keywords) : that.keywords == null;

	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal keys land in the same LinkedHashMap
		// bucket.
		int result = categoryId != null ? categoryId.hashCode() : 0;
		result = 31 * result + (geohash != null ? geohash.hashCode() : 0);
		result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.categoryId);
		dest.writeString(this.geohash);
		dest.writeString(this.keywords);
	}
}
