/*
 * Maps a property-group element that can hold nested groups as well as properties, so the model
 * forms a tree. The getters turn missing lists into empty ones. The parcel methods write and read
 * the whole tree recursively, with nested groups before properties.
 */
package com.ebay.app.common.models.ad.extendedInfo.raw;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.models.Namespaces;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A titled group of extended-info properties, which may hold further groups.
 */
@Root(name = "property-group", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawAdPropertyGroup implements Parcelable {

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "localized-label", required = false)
    private String localizedLabel;

    /**
     * Nested groups are inline children with the same element name as this class, so the reader
     * builds the tree to whatever depth the XML has.
     */
    @ElementList(entry = "property-group", inline = true, required = false)
    @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
    private List<RawAdPropertyGroup> propertyGroups;

    /**
     * Properties are also inline children. Both lists stay null when their elements are absent.
     */
    @ElementList(entry = "property", inline = true, required = false)
    @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
    private List<RawAdProperty> properties;

    public RawAdPropertyGroup() {
    }

    public String getName() {
        return name;
    }

    public String getLocalizedLabel() {
        return localizedLabel;
    }

    public List<RawAdPropertyGroup> getPropertyGroups() {
        // Returns a new empty list when no groups were read, so code walking the tree needs no
        // null checks.
        return propertyGroups != null ? propertyGroups : new ArrayList<RawAdPropertyGroup>();
    }

    public List<RawAdProperty> getProperties() {
        return properties != null ? properties : new ArrayList<RawAdProperty>();
    }

    protected RawAdPropertyGroup(Parcel in) {
        name = in.readString();
        localizedLabel = in.readString();
        // Nested groups are read through this class's own CREATOR, recursing into each child. The
        // order must match writeToParcel: name, label, groups, then properties.
        propertyGroups = in.createTypedArrayList(RawAdPropertyGroup.CREATOR);
        properties = in.createTypedArrayList(RawAdProperty.CREATOR);
    }

    public static final Creator<RawAdPropertyGroup> CREATOR = new Creator<RawAdPropertyGroup>() {
        @Override
        public RawAdPropertyGroup createFromParcel(Parcel in) {
            return new RawAdPropertyGroup(in);
        }

        @Override
        public RawAdPropertyGroup[] newArray(int size) {
            return new RawAdPropertyGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(localizedLabel);
        // Writing through the getters stores missing lists as empty, so after a round trip both
        // lists are non-null.
        dest.writeTypedList(getPropertyGroups());
        dest.writeTypedList(getProperties());
    }
}
