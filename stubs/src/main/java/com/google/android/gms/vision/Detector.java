/*
 * Stand-in for Google Play services Vision (com.google.android.gms.vision, not served here: the
 * one registry query for it was refused). On-device barcode detection is not rebuilt: this is a
 * plain stand-in with the types that the app's barcode tracker code (com.ebay.app.barcodereader)
 * uses; nothing in the app builds a detector.
 */
package com.google.android.gms.vision;

public abstract class Detector<T> {

    /** The results of one detection pass. */
    public static class Detections<T> {
    }
}
