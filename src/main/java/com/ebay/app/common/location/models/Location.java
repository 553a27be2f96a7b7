/*
 * Models one node of a location tree built on HierarchicalItem, adding coordinates and
 * breadcrumbs. Its level comes from the tree depth, and a roll-up method climbs parent links to an
 * ancestor at a requested level. Equality and hashing cover the node's own fields and,
 * recursively, its children. A nested comparator orders locations by name, and a nested Gson
 * adapter reads and writes the extra fields.
 */
package com.ebay.app.common.location.models;

import com.ebay.app.common.models.HierarchicalItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Gson reads and writes this type through the nested JsonAdapter, whose hooks handle the lat, long
 * and breadcrumbs keys.
 */
@com.google.gson.annotations.JsonAdapter(Location.JsonAdapter.class)
public class Location extends HierarchicalItem<Location> {
    /**
     * Starts empty so equals, hashCode and writeAdditional can iterate it before any setter runs.
     */
    private List<String> breadCrumbs = new LinkedList<>();
    private double mLatitude;
    private double mLongitude;

    /**
     * Reached only through getEmptyItem, which gives the Gson adapter a blank instance to fill
     * while reading.
     */
    private Location() {
    }

    /**
     * Links to the parent but does not add itself to the parent's children; callers must do that.
     */
    public Location(Location parent, String locationId, String name, String idName, double latitude, double longitude) {
        mId = locationId;
        mName = name;
        mIdName = idName;
        mParentItem = parent;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * @param depth The location level to roll up to. Supply -1 to get this node's own id.
     * @return The id of the first ancestor node (or this node) whose level is not deeper than the passed in parameter.
     */
    public String getLocationIdRolledUpToDepth(int depth) {
        // -1 means no roll-up, so this node's own id is returned.
        if (depth == -1) {
            return this.getId();
        }

        Location current = this;
        // Climbs while the current level is deeper than the target: a level 3 node asked for depth
        // 1 steps to its level 2 parent, then its level 1 grandparent, and returns that id.
        while (current.getLocationLevel() > depth) {
            current = current.getParent();
        }
        return current.getId();
    }

    public int getLocationLevel() {
        // One more than the depth HierarchicalItem reports.
        return getTreeDepth() + 1;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng on each call from the current coordinates.
        return new LatLng(mLatitude, mLongitude);
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void overrideLatLongForLocation(double latitude, double longitude) {
        // Both coordinates feed equals and hashCode, so changing them on a location already held
        // in a hash-based set or map leaves it under its old hash.
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public void setBreadCrumbs(List<String> breadCrumbs) {
        // Stores the given list itself; no copy is made.
        this.breadCrumbs = breadCrumbs;
    }

    public List<String> getBreadCrumbs() {
        return breadCrumbs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location location = (Location) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0; the parent is
        // never compared.
        if (Double.compare(location.mLatitude, mLatitude) != 0) return false;
        if (Double.compare(location.mLongitude, mLongitude) != 0) return false;
        if (mId != null ? !mId.equals(location.mId) : location.mId != null)
            return false;
        if (mName != null ? !mName.equals(location.mName) : location.mName != null)
            return false;
        if (mIdName != null ? !mIdName.equals(location.mIdName) : location.mIdName != null)
            return false;
        if (!breadCrumbs.equals(location.breadCrumbs)) return false;
        // List equality calls equals on each child in turn, so this compares the whole subtree.
        return mChildItems.equals(location.mChildItems);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Uses the same fields as equals, including every child's hash, so the cost grows with
        // subtree size.
        result = (mId != null ? mId.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mIdName != null ? mIdName.hashCode() : 0);
        temp = Double.doubleToLongBits(mLatitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + breadCrumbs.hashCode();
        result = 31 * result + mChildItems.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Location{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mIdName='" + mIdName + '\'' +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mChildLocation Size =" + mChildItems.size() +
                '}';
    }

    /**
     * A comparator class which is used to compare two instances of {@link Location} alphabetically based on the name
     * attribute.
     */
    public static class AlphabeticalComparator implements Comparator<Location> {
        @Override
        public int compare(Location left, Location right) {
            // Null names sort after named ones; otherwise names compare ignoring case, and ties
            // fall back to comparing parents, a parentless location going last. Two Springfields
            // under Ohio and Illinois sort with Illinois's first.
            if (left.getName() == null) {
                return 1;
            } else if (right.getName() == null) {
                return -1;
            }
            int ret = left.getName().compareToIgnoreCase(right.getName());
            if (ret != 0) {
                return ret;
            }
            if (left.getParent() == null) {
                return 1;
            } else if (right.getParent() == null) {
                return -1;
            }
            return compare(left.getParent(), right.getParent());
        }
    }

    // Gson adapter for the location specific fields.
    static class JsonAdapter extends HierarchicalItem.JsonAdapter<Location> {
        /**
         * Key names shared by reading and writing, so a written location reads back.
         */
        private static final String LATITUDE = "lat";
        private static final String LONGITUDE = "long";
        private static final String BREADCRUMBS = "breadcrumbs";

        @Override
        protected void readAdditional(Location locationItem, String name, JsonReader reader) throws IOException {
            switch (name) {
                case LATITUDE:
                    locationItem.mLatitude = reader.nextDouble();
                    break;
                case LONGITUDE:
                    locationItem.mLongitude = reader.nextDouble();
                    break;
                case BREADCRUMBS:
                    // Replaces the default breadcrumb list with a fresh one built from the array.
                    List<String> breadcrumbs = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        String value = reader.nextString();
                        breadcrumbs.add(value);
                    }
                    locationItem.setBreadCrumbs(breadcrumbs);
                    reader.endArray();
                    break;
            }
        }

        @Override
        protected void writeAdditional(JsonWriter writer, Location item) throws IOException {
            writer.name(LATITUDE).value(item.mLatitude);
            writer.name(LONGITUDE).value(item.mLongitude);
            writer.name(BREADCRUMBS).beginArray();
            for (String breadcrumb : item.getBreadCrumbs()) {
                writer.value(breadcrumb);
            }
            writer.endArray();
        }

        @Override
        protected Location getEmptyItem() {
            // Blank instance with zero coordinates and empty breadcrumbs, for the reader to fill.
            return new Location();
        }
    }
}
