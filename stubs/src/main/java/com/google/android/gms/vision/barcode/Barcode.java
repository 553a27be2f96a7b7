/*
 * Stand-in for Google Play services Vision (com.google.android.gms.vision, not served here: the
 * one registry query for it was refused). On-device barcode detection is not rebuilt: this is a
 * plain stand-in with the types that the app's barcode tracker code (com.ebay.app.barcodereader)
 * uses; nothing in the app builds a detector.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {

    public String rawValue;
    public String displayValue;
    public Point[] cornerPoints;

    /** The smallest axis-aligned rectangle holding all corner points (empty without any). */
    public Rect getBoundingBox() {
        if (cornerPoints == null || cornerPoints.length == 0) {
            return new Rect();
        }
        Rect box = new Rect(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[0].x, cornerPoints[0].y);
        for (Point p : cornerPoints) {
            box.union(p.x, p.y);
        }
        return box;
    }
}
