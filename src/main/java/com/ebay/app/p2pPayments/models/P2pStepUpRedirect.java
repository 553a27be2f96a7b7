/*
 * Keeps the step-up address as an Android Uri so it can travel in a Parcel. The constructor
 * converts a java.net.URI through its string form; the parcel constructor reads it back as
 * written.
 */
package com.ebay.app.p2pPayments.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;

/**
 * Where the payment provider sends the user to confirm who they are before funding options can be
 * used (step-up authentication).
 */
public class P2pStepUpRedirect implements Parcelable {
    private final Uri uri;

    public P2pStepUpRedirect(URI uri) {
        // Uri.parse takes the full string, e.g. with scheme, host, path and query intact.
        this.uri = Uri.parse(uri.toString());
    }

    protected P2pStepUpRedirect(Parcel in) {
        // Uri's own class loader is needed to read the parcelled Uri back.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<P2pStepUpRedirect> CREATOR = new Creator<P2pStepUpRedirect>() {
        @Override
        public P2pStepUpRedirect createFromParcel(Parcel in) {
            return new P2pStepUpRedirect(in);
        }

        @Override
        public P2pStepUpRedirect[] newArray(int size) {
            return new P2pStepUpRedirect[size];
        }
    };
}
