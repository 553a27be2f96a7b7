/*
 * Maps one property element of an extended-info group, with its name, sub-type, label and values,
 * through Simple XML, and passes it in parcels together with its AdPropertyValue list. The fields
 * are private with getters only, so only the XML reader or the Parcel constructor sets them.
 */
package com.ebay.app.common.models.ad.extendedInfo.raw;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.models.Namespaces;
import com.ebay.app.common.models.ad.extendedInfo.AdPropertyValue;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A property of an extended-info group, with its values:
 * {@code <ad:property name="fuel" localized-label="Fuel"><ad:value>petrol</ad:value></ad:property>}.
 */
@Root(name = "property", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawAdProperty implements Parcelable {

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "sub-type", required = false)
    private String subType;

    @Attribute(name = "localized-label", required = false)
    private String localizedLabel;

    /**
     * Value elements sit directly inside the property, without a wrapping element. The field stays
     * null when there are none.
     */
    @ElementList(entry = "value", inline = true, required = false)
    @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
    private List<AdPropertyValue> values;

    public RawAdProperty() {
    }

    public String getName() {
        return name;
    }

    public String getSubType() {
        return subType;
    }

    public String getLocalizedLabel() {
        return localizedLabel;
    }

    public List<AdPropertyValue> getValues() {
        // A null list becomes a fresh empty list on each call. Callers never need a null check,
        // but anything added to that list is lost.
        return values != null ? values : new ArrayList<AdPropertyValue>();
    }

    protected RawAdProperty(Parcel in) {
        name = in.readString();
        subType = in.readString();
        localizedLabel = in.readString();
        // Read last, after the three strings, matching writeToParcel; the list is rebuilt through
        // AdPropertyValue's creator.
        values = in.createTypedArrayList(AdPropertyValue.CREATOR);
    }

    public static final Creator<RawAdProperty> CREATOR = new Creator<RawAdProperty>() {
        @Override
        public RawAdProperty createFromParcel(Parcel in) {
            return new RawAdProperty(in);
        }

        @Override
        public RawAdProperty[] newArray(int size) {
            return new RawAdProperty[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(subType);
        dest.writeString(localizedLabel);
        // Writes getValues rather than the field, so a null list is written as empty and comes
        // back as an empty, non-null list.
        dest.writeTypedList(getValues());
    }
}
