/*
 * Ties a named section of extra ad information to the path it is loaded from and, once loaded, to
 * its property groups. A null group list means not loaded: arePropertiesLoaded reports that, while
 * the getter hides it by returning an empty list. The parcel format keeps the null-versus-list
 * distinction, and equality ignores the groups.
 */
package com.ebay.app.common.models.ad.extendedInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.models.ad.extendedInfo.raw.RawAdPropertyGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of extra information about an ad (for example a vehicle's details) that the ad links
 * to by name and path. Its property groups are loaded from that path when the section is opened.
 */
public class ExtendedInfo implements Parcelable {

    private final String name;
    private final String path;
    /**
     * Null until setRawAdPropertyGroups is called. ExtendedInfoMapper always sets a list, even for
     * a null response, which marks the section loaded.
     */
    private List<RawAdPropertyGroup> rawAdPropertyGroups;

    public ExtendedInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<RawAdPropertyGroup> getRawAdPropertyGroups() {
        // When nothing is loaded this returns a fresh empty list, so items added to it are not
        // kept. Use arePropertiesLoaded to tell an unloaded section from one loaded but empty.
        return rawAdPropertyGroups != null ? rawAdPropertyGroups : new ArrayList<RawAdPropertyGroup>();
    }

    public void setRawAdPropertyGroups(List<RawAdPropertyGroup> rawAdPropertyGroups) {
        this.rawAdPropertyGroups = rawAdPropertyGroups;
    }

    public boolean arePropertiesLoaded() {
        return rawAdPropertyGroups != null;
    }

    protected ExtendedInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        // A nonzero flag byte means a list follows. With a zero flag the field stays null, so the
        // section still counts as not loaded.
        if (in.readByte() != 0) {
            rawAdPropertyGroups = in.createTypedArrayList(RawAdPropertyGroup.CREATOR);
        }
    }

    public static final Creator<ExtendedInfo> CREATOR = new Creator<ExtendedInfo>() {
        @Override
        public ExtendedInfo createFromParcel(Parcel in) {
            return new ExtendedInfo(in);
        }

        @Override
        public ExtendedInfo[] newArray(int size) {
            return new ExtendedInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        // Writes 1 followed by the list, or 0 alone, so null and empty lists come back different
        // after the round trip.
        dest.writeByte((byte) (rawAdPropertyGroups != null ? 1 : 0));
        if (rawAdPropertyGroups != null) {
            dest.writeTypedList(rawAdPropertyGroups);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExtendedInfo that = (ExtendedInfo) o;
        // Only name and path are compared, so a loaded copy and an unloaded copy of the same
        // section are equal.
        return (name != null ? name.equals(that.name) : that.name == null)
                && (path != null ? path.equals(that.path) : that.path == null);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only name and path, with null counting as 0. For example, a
        // null name gives just the path's hash.
        return 31 * (name != null ? name.hashCode() : 0) + (path != null ? path.hashCode() : 0);
    }
}
