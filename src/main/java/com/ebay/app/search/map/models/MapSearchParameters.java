/*
 * Key for a map histogram search made of category id, keywords and marker geohash precision,
 * compared by value so that equal searches map to one cached loader.
 */
package com.ebay.app.search.map.models;

public class MapSearchParameters {
	public int categoryId;
	public String keywords;

	public int markerGeohashPrecision;

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MapSearchParameters that = (MapSearchParameters) o;

		if (categoryId != that.categoryId) return false;
		if (markerGeohashPrecision != that.markerGeohashPrecision) return false;
		return keywords != null ? keywords.equals(that.keywords) : that.keywords == null;
	}

	@Override
	public int hashCode() {
		// Combines the three fields by multiplying by 31 at each step; null keywords contributes
		// 0, matching equals treating two nulls as equal.
		int result = categoryId;
		result = 31 * result + markerGeohashPrecision;
		result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
		return result;
	}
}
