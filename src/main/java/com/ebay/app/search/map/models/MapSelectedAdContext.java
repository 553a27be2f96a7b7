/*
 * Parcels the selected ad's id with the map centre and zoom so the map view can be rebuilt. The
 * parcel holds the id, a presence byte, the latitude and longitude only when present, then the
 * zoom.
 */
package com.ebay.app.search.map.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * The ad selected on the search map, with the map's centre and zoom at that moment, so that the
 * map can be shown again as it was.
 */
public class MapSelectedAdContext implements Parcelable {

    private final String selectedAdId;
    private final LatLng position;
    private final float zoom;

    public MapSelectedAdContext(String selectedAdId, LatLng position, float zoom) {
        this.selectedAdId = selectedAdId;
        this.position = position;
        this.zoom = zoom;
    }

    protected MapSelectedAdContext(Parcel in) {
        selectedAdId = in.readString();
        // The reads must follow writeToParcel's order exactly. The doubles are read only when the
        // presence byte is nonzero, so a null position takes up only that byte.
        position = in.readByte() != 0 ? new LatLng(in.readDouble(), in.readDouble()) : null;
        zoom = in.readFloat();
    }

    public String getSelectedAdId() {
        return selectedAdId;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selectedAdId);
        // The flag byte lets a null position round-trip: 1 is followed by the latitude and
        // longitude, 0 by nothing.
        dest.writeByte((byte) (position != null ? 1 : 0));
        if (position != null) {
            dest.writeDouble(position.latitude);
            dest.writeDouble(position.longitude);
        }
        // The zoom is always written last, after any coordinates, matching where the constructor
        // reads it.
        dest.writeFloat(zoom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MapSelectedAdContext> CREATOR = new Creator<MapSelectedAdContext>() {
        @Override
        public MapSelectedAdContext createFromParcel(Parcel in) {
            return new MapSelectedAdContext(in);
        }

        @Override
        public MapSelectedAdContext[] newArray(int size) {
            return new MapSelectedAdContext[size];
        }
    };
}
