/*
 * Holds, for one dependent attribute, the list of allowed options for each value of its parent
 * attribute. The data sits in a single map keyed by the parent value. The class can be passed
 * through an Android Parcel, and equality and hashing are defined on that map alone.
 */
package com.ebay.app.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.models.ad.SupportedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependentAttributeData implements Parcelable {

    /**
     * Maps a parent attribute value to the options offered for the dependent attribute when that
     * value is chosen.
     */
    private Map<String, List<SupportedValue>> optionsListMap = new HashMap<>();

    public DependentAttributeData() {
    }

    /**
     * Reads into the map that the field initializer has already created, so the Parcel must have
     * been written by writeToParcel with its single map entry.
     */
    protected DependentAttributeData(Parcel in) {
        in.readMap(optionsListMap, getClass().getClassLoader());
    }

    public static final Creator<DependentAttributeData> CREATOR = new Creator<DependentAttributeData>() {
        @Override
        public DependentAttributeData createFromParcel(Parcel in) {
            return new DependentAttributeData(in);
        }

        @Override
        public DependentAttributeData[] newArray(int size) {
            return new DependentAttributeData[size];
        }
    };

    /**
     * A null or unknown key gives a fresh empty list. A known key returns the stored list itself,
     * so changes to it change this object.
     */
    public final List<SupportedValue> getOptionsList(String dependentValue) {
        if (dependentValue != null && optionsListMap.containsKey(dependentValue)) {
            return optionsListMap.get(dependentValue);
        }
        return new ArrayList<>();
    }

    /**
     * A null options list is stored as an empty list. A null key can be stored, but getOptionsList
     * never returns it, because it treats null as absent.
     */
    public final void putOptionsList(String dependentValue, List<SupportedValue> options) {
        if (options == null) {
            options = new ArrayList<>();
        }
        if (optionsListMap == null) {
            optionsListMap = new HashMap<>();
        }
        optionsListMap.put(dependentValue, options);
    }

    /**
     * Returns a new map, but the option lists inside it are the same list objects that this object
     * holds.
     */
    public final Map<String, List<SupportedValue>> getOptionsListMap() {
        return new HashMap<String, List<SupportedValue>>(optionsListMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(optionsListMap);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DependentAttributeData that = (DependentAttributeData) o;

        return optionsListMap != null ? optionsListMap.equals(that.optionsListMap) : that.optionsListMap == null;

    }

    @Override
    public int hashCode() {
        return optionsListMap != null ? optionsListMap.hashCode() : 0;
    }
}
