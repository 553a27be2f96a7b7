/*
 * Marks where an ad slot sits in an ad's details, as one of two positions. A parcel carries that
 * position as the enum constant's name.
 */
package com.ebay.app.common.models.ad.adTabs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ad slot inside an ad's details, at the top or at the bottom.
 */
public class InlineAdSlot implements Parcelable {

    public enum Position {
        TOP,
        BOTTOM
    }

    private final Position position;

    public InlineAdSlot(Position position) {
        this.position = position;
    }

    public Position getPosition() {
        return position;
    }

    protected InlineAdSlot(Parcel in) {
        String name = in.readString();
        // A null name falls back to TOP. Any other name must match a constant exactly, or valueOf
        // throws IllegalArgumentException.
        position = name != null ? Position.valueOf(name) : Position.TOP;
    }

    public static final Creator<InlineAdSlot> CREATOR = new Creator<InlineAdSlot>() {
        @Override
        public InlineAdSlot createFromParcel(Parcel in) {
            return new InlineAdSlot(in);
        }

        @Override
        public InlineAdSlot[] newArray(int size) {
            return new InlineAdSlot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the constant's name, for example BOTTOM, which the Parcel constructor turns back
        // into the constant.
        dest.writeString(position.name());
    }
}
