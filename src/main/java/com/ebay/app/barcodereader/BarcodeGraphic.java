package com.ebay.app.barcodereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Graphic instance for rendering barcode position, size, and value within an associated graphic
 * overlay view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

	/**
	 * Box and text share accentPrimary. The background is black at alpha 200 of 255, so roughly
	 * 78% opaque.
	 */
	BarcodeGraphic(GraphicOverlay overlay, Context context) {
		super(overlay);

        this.context = context;

        int selectedColor = ContextCompat.getColor(this.context, R.color.accentPrimary);

        mBoxPaint = new Paint();
        mBoxPaint.setColor(selectedColor);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(8.0f);


        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.BLACK);
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackgroundPaint.setStrokeWidth(6.0f);
        mBackgroundPaint.setAlpha(200);


		mTextPaint = new Paint();
		mTextPaint.setColor(selectedColor);
		mTextPaint.setTextSize(60.0f);
	}

	private int mId;
	private Paint mBoxPaint;
	private Paint mTextPaint;
    private Paint mBackgroundPaint;
    /**
     * Written by setBarcode and read by draw, which may run on different threads; volatile makes
     * the latest value visible to draw.
     */
    private volatile Barcode mBarcode;
    private Context context;


    public void setTrackId(int id) {
		mId = id;
	}

	public Barcode getBarcode() {
		return mBarcode;
	}

	/**
	 * Updates the barcode instance from the detection of the most recent frame.  Invalidates the
	 * relevant portions of the overlay to trigger a redraw.
	 */
	void setBarcode(Barcode barcode) {
		mBarcode = barcode;

		postInvalidate();
	}

	/**
	 * Draws the barcode annotations for position, size, and value on the supplied canvas.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Reads the field once so a concurrent setBarcode cannot swap the barcode partway through
		// a draw.
		Barcode barcode = mBarcode;
		if (barcode == null) {
			return;
		}

        // Draws a dark background behind the barcode and its value.
        RectF background = new RectF(barcode.getBoundingBox());
        // Margins are added in image coordinates before translating: 20 on the left, top and
        // right, and 200 below to leave room for the text. For example, a box bottom of 500
        // becomes 700.
        background.left = translateX(background.left - 20);
        background.top = translateY(background.top - 20);
        background.right = translateX(background.right + 20);
        background.bottom = translateY(background.bottom + 200);
        canvas.drawRect(background, mBackgroundPaint);


        // Draws a bounding box around the barcode
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, mBoxPaint);

		// Draws the barcode value below the bounding box.
		canvas.drawText(barcode.rawValue, rect.left, rect.bottom + 100, mTextPaint);
	}
}
