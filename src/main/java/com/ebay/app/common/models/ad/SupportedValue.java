/*
 * Models one allowed value and its display label. Simple XML reads it, a parcel carries it between
 * screens, it is compared by both fields, and it is shown by its label. Its fields are public and
 * mutable, so equals and hashCode reflect whatever the fields hold when they are called.
 */
package com.ebay.app.common.models.ad;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One allowed value of an attribute or option, with the label shown for it.
 *
 * Looks like: {@code <attr:supported-value localized-label="Red">red</attr:supported-value>}
 */
@Root(name = "supported-value", strict = false)
public class SupportedValue implements Parcelable {

    /**
     * The element's text content; it stays null when the element has no text.
     */
    @Text(required = false)
    public String value;

    @Attribute(name = "localized-label", required = false)
    public String localizedLabel;

    /**
     * Empty constructor for the XML reader, which then fills the fields from the element.
     */
    public SupportedValue() {
    }

    public SupportedValue(String value, String localizedLabel) {
        this.value = value;
        this.localizedLabel = localizedLabel;
    }

    /**
     * Reads the value, then the label, matching the order writeToParcel writes them.
     */
    protected SupportedValue(Parcel in) {
        value = in.readString();
        localizedLabel = in.readString();
    }

    public static final Creator<SupportedValue> CREATOR = new Creator<SupportedValue>() {
        @Override
        public SupportedValue createFromParcel(Parcel in) {
            return new SupportedValue(in);
        }

        @Override
        public SupportedValue[] newArray(int size) {
            return new SupportedValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(localizedLabel);
    }

    /**
     * Two values are equal only when both value and label match, with null matching null. The same
     * value with a different label is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SupportedValue that = (SupportedValue) o;
        return (value != null ? value.equals(that.value) : that.value == null)
                && (localizedLabel != null ? localizedLabel.equals(that.localizedLabel) : that.localizedLabel == null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike, and a null field counts as
        // 0. For example, both fields null gives 31 * 0 + 0 = 0.
        int result = value != null ? value.hashCode() : 0;
        return 31 * result + (localizedLabel != null ? localizedLabel.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Shows the label when present, otherwise the raw value. Label Red with value red gives
        // Red; no label gives red.
        return localizedLabel != null ? localizedLabel : value;
    }
}
