/*
 * Stand-in for Google Play services Vision (com.google.android.gms.vision, not served here: the
 * one registry query for it was refused). On-device barcode detection is not rebuilt: this is a
 * plain stand-in with the types that the app's barcode tracker code (com.ebay.app.barcodereader)
 * uses; nothing in the app builds a detector.
 */
package com.google.android.gms.vision;

public class MultiProcessor<T> {

    /** Makes a tracker for each newly detected item. */
    public interface Factory<T> {
        Tracker<T> create(T item);
    }
}
