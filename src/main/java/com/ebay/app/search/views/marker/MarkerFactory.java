/*
 * Builds Google Maps marker options whose icons are drawn at runtime: a pill-shaped text label, a
 * circle with a count, or a leaf-shaped cluster marker with a count. Each create*MarkerOptions
 * method renders a bitmap through its create*Bitmap helper, then wraps it in a non-draggable
 * MarkerOptions with an anchor suited to the shape. Sizes scale with the display density from the
 * context's resources, and fills, outlines and text colors come from the app's color resources.
 * The tinted leaf image is built once into a static field shared by every instance, and each leaf
 * marker is derived from it.
 */
package com.ebay.app.search.views.marker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerFactory {
    private Context context;

    /**
     * Filled lazily by createLeafBitmap using the density passed on the first call. Later calls
     * reuse it even if they pass a different density.
     */
    private static Bitmap leafBitmap;

    public MarkerFactory(Context context) {
        this.context = context;
    }

    public MarkerOptions createMarkerOptions(String text, double lat, double lng, boolean isActive) {
        Bitmap textBitmap = createLabelBitmap(text, isActive);
        MarkerOptions markerOptions = new MarkerOptions();
        // Anchor (0.5, 0.5) centers the pill on the coordinate.
        markerOptions.draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(textBitmap))
                .anchor(0.5f, 0.5f)
                .position(new LatLng(lat, lng));

        return markerOptions;
    }

    /**
     * The count is turned into its decimal string, so 1234 becomes a four-character label and
     * widens the leaf.
     */
    public MarkerOptions createLeafMarkerOptions(double lat, double lng, long count) {
        Bitmap labelBitmap = createLeafLabelBitmap(String.valueOf(count));
        MarkerOptions markerOptions = new MarkerOptions();
        // Anchor (0.5, 1) places the bottom-center of the icon on the coordinate instead of its
        // middle.
        markerOptions.draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(labelBitmap))
                .anchor(0.5f, 1)
                .position(new LatLng(lat, lng));

        return markerOptions;
    }

    public MarkerOptions createCircleMarkerOptions(double lat, double lng, long count) {
        Bitmap labelBitmap = createCircleLabelBitmap(String.valueOf(count));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(labelBitmap))
                .anchor(0.5f, 0.5f)
                .position(new LatLng(lat, lng));

        return markerOptions;
    }

    public Bitmap createLabelBitmap(String text, boolean active) {
        float screenDensity = getResources().getDisplayMetrics().density;
        // Width is 6 dp per character plus 28 unscaled pixels. For example, "Centro" at density 2
        // gives 6*6*2+28 = 100 px wide and 42 px high. Null text gives 28 px and draws no label.
        int bitmapWidth = (int) ((((text != null) ? text.length() : 0) * 6 * screenDensity) + 28);
        int bitmapHeight = (int) (21 * screenDensity);

        return createRoundRectBitmap(bitmapWidth, bitmapHeight, screenDensity, text, active);
    }

    public Bitmap createLeafLabelBitmap(String text) {
        float screenDensity = getResources().getDisplayMetrics().density;
        Bitmap labelBitmap = createLeafBitmap(screenDensity);

        // widen the marker for labels longer than two characters
        if (!TextUtils.isEmpty(text) && text.length() > 2) {
            // Each character beyond two adds 25% width. For example, "1234" gives a factor of 1.5,
            // so a 40 px leaf becomes 60 px wide with its height unchanged.
            double factor = 1 + (text.length() - 2) * 0.25;
            labelBitmap = Bitmap.createScaledBitmap(labelBitmap, (int) (labelBitmap.getWidth() * factor),
                    labelBitmap.getHeight(), true);
        }

        Canvas canvas = new Canvas(labelBitmap);

        // invertColors=true draws the count in the primary dark color and lifts the baseline to
        // three quarters of its centered position.
        drawLabel(labelBitmap.getWidth(), screenDensity, text, labelBitmap, canvas, true, false);
        return labelBitmap;
    }

    public Bitmap createLeafBitmap(float screenDensity) {
        if (leafBitmap == null) {
            // The decoded resource is copied into a mutable ARGB_8888 bitmap so it can be drawn
            // on.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.leaf_cluster_marker).copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            int primaryDarkColor = ContextCompat.getColor(getContext(), R.color.primaryDark);
            // SRC_ATOP recolors only the opaque pixels of the image and leaves its transparent
            // areas clear.
            p.setColorFilter(new PorterDuffColorFilter(primaryDarkColor, PorterDuff.Mode.SRC_ATOP));
            // The bitmap is drawn onto itself through the filter, which tints it in place.
            canvas.drawBitmap(bitmap, new Matrix(), p);

            p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(0xFFFFFFFF);

            float ovalSize = screenDensity * 3;
            // Both bottom and right use the canvas width, so the white shape is a circle inset 3
            // dp inside the top square of the image.
            canvas.drawOval(new RectF(ovalSize, ovalSize, canvas.getWidth() - ovalSize,
                    canvas.getWidth() - ovalSize), p);
            leafBitmap = bitmap;
        }

        return Bitmap.createBitmap(leafBitmap);
    }

    public Bitmap createCircleLabelBitmap(String text) {
        float screenDensity = getResources().getDisplayMetrics().density;
        // Width is 8 dp per character plus 28 px, and the bitmap is square. For example, "42" at
        // density 3 gives 8*2*3+28 = 76 px. Text must be non-null here.
        int markerWidth = (int) ((8 * text.length() * screenDensity) + 28);

        return createOvalBitmap(markerWidth, screenDensity, text, false, false);
    }

    private Bitmap createOvalBitmap(int size, float screenDensity, String text,
            boolean isActivePin, boolean isLeftPin) {

        Bitmap pinBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas pinCanvas = new Canvas(pinBitmap);

        Paint fillPaint = createFillPaint(isActivePin);
        // The fill spans size-1 so its antialiased edge stays inside the bitmap.
        pinCanvas.drawOval(new RectF(0, 0, size - 1, size - 1), fillPaint);

        Paint strokePaint = createStrokePaint(screenDensity);
        // The outline is inset by half its 1 dp width so the whole stroke stays inside the fill
        // bounds.
        pinCanvas.drawOval(new RectF(screenDensity / 2, screenDensity / 2, size - 1 - (screenDensity / 2), size - 1 - (screenDensity / 2)), strokePaint);

        drawLabel(size, screenDensity, text, pinBitmap, pinCanvas, false, false);

        return pinBitmap;
    }

    private Bitmap createRoundRectBitmap(int bitmapWidth, int bitmapHeight, float screenDensity, String text, boolean active) {
        Bitmap pinBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas pinCanvas = new Canvas(pinBitmap);

        Paint pinBackPaint = createFillPaint(active);
        // A corner radius of half the height gives fully rounded ends. The integer division drops
        // any odd pixel.
        pinCanvas.drawRoundRect(new RectF(0, 0, bitmapWidth - 1, bitmapHeight - 1),
                bitmapHeight / 2, bitmapHeight / 2, pinBackPaint);

        Paint strokePaint = createStrokePaint(screenDensity);
        pinCanvas.drawRoundRect(new RectF(screenDensity / 2, screenDensity / 2,
                bitmapWidth - 1 - (screenDensity / 2), bitmapHeight - 1 - (screenDensity / 2)),
                bitmapHeight / 2, bitmapHeight / 2, strokePaint);

        // isLeft=true selects 10 dp text instead of 12 dp for pill labels.
        drawLabel(bitmapWidth, screenDensity, text, pinBitmap, pinCanvas, false, true);

        return pinBitmap;
    }

    private Paint createFillPaint(boolean active) {
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Active markers use the accent color and all others use the primary dark color.
        int colorId = active ? R.color.accentPrimary : R.color.primaryDark;
        fillPaint.setColor(ContextCompat.getColor(getContext(), colorId));
        return fillPaint;
    }

    private Paint createStrokePaint(float screenDensity) {
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(screenDensity);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        return strokePaint;
    }

    private void drawLabel(int width, float screenDensity, String text, Bitmap pinBitmap,
            Canvas pinCanvas, boolean invertColors, boolean isLeft) {

        // Null or empty text leaves the shape without a label.
        if (!TextUtils.isEmpty(text)) {
            Rect nameBounds = new Rect();
            Paint textPaint = createTextPaint(screenDensity, text, isLeft, nameBounds);

            // Centers the measured text, then shifts it one dp left. For example, width 100, text
            // width 40 and density 2 give x = 50-20-2 = 28.
            int x = (int) (width / 2f - nameBounds.width() / 2f - screenDensity);
            int y;

            if (invertColors) {
                textPaint.setColor(ContextCompat.getColor(getContext(), R.color.primaryDark));
                y = (pinBitmap.getHeight() / 2 + nameBounds.height() / 2) * 3 / 4;
            } else {
                textPaint.setColor(0xFFFFFFFF);
                // Puts the baseline half the text height below center so the glyphs sit roughly
                // centered. For example, height 42 and text height 16 give y = 21+8 = 29.
                y = pinBitmap.getHeight() / 2 + nameBounds.height() / 2;
            }

            pinCanvas.drawText(text, x, y, textPaint);
        }
    }

    private Paint createTextPaint(float screenDensity, String text, boolean isLeft, Rect nameBounds) {
        Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isLeft) {
            namePaint.setTextSize(screenDensity * 10);
        } else {
            namePaint.setTextSize(screenDensity * 12);
        }
        // getTextBounds fills the caller's Rect, which drawLabel then uses to position the text.
        namePaint.getTextBounds(text, 0, text.length(), nameBounds);
        return namePaint;
    }

    private Resources getResources() {
        return context.getResources();
    }

    private Context getContext() {
        return context;
    }
}
