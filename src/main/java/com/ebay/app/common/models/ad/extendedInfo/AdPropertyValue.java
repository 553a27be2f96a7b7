/*
 * Holds one value of an extended-info property, read in the ad namespace by Simple XML, and
 * carries it between screens as a Parcelable. Readers get the label, or the raw value when no
 * label was read.
 */
package com.ebay.app.common.models.ad.extendedInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One value of an extended-info property: {@code <ad:value localized-label="Petrol">petrol</ad:value>}.
 */
@Root(name = "value", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class AdPropertyValue implements Parcelable {

    /**
     * Text content of the value element; it stays null when the element is empty.
     */
    @Text(required = false)
    private String value;

    @Attribute(name = "localized-label", required = false)
    private String localizedLabel;

    /**
     * No-argument constructor for the XML reader, which sets the private fields itself.
     */
    public AdPropertyValue() {
    }

    public String getValue() {
        return value;
    }

    /**
     * The label, or the value itself when there is no label.
     */
    public String getLocalizedLabel() {
        return localizedLabel != null ? localizedLabel : value;
    }

    /**
     * Reads the value, then the label, in the same order writeToParcel writes them.
     */
    protected AdPropertyValue(Parcel in) {
        value = in.readString();
        localizedLabel = in.readString();
    }

    public static final Creator<AdPropertyValue> CREATOR = new Creator<AdPropertyValue>() {
        @Override
        public AdPropertyValue createFromParcel(Parcel in) {
            return new AdPropertyValue(in);
        }

        @Override
        public AdPropertyValue[] newArray(int size) {
            return new AdPropertyValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the stored label, not getLocalizedLabel's fallback. A missing label therefore
        // stays null after the round trip, and the fallback to the value still applies.
        dest.writeString(value);
        dest.writeString(localizedLabel);
    }
}
