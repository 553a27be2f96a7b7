/*
 * Stand-in for Google Play services Vision (com.google.android.gms.vision, not served here: the
 * one registry query for it was refused). On-device barcode detection is not rebuilt: this is a
 * plain stand-in with the types that the app's barcode tracker code (com.ebay.app.barcodereader)
 * uses; nothing in the app builds a detector.
 */
package com.google.android.gms.vision;

/** Follows one detected item; the callbacks do nothing unless a subclass overrides them. */
public abstract class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
