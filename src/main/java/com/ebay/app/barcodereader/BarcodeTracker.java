package com.ebay.app.barcodereader;

import com.ebay.app.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracker which is used for reading a barcode.  This is used to receive newly detected items,
 * add a graphical representation to an overlay, update the graphics as the item changes, and
 * remove the graphics when the item goes away.
 */
public class BarcodeTracker extends Tracker<Barcode> {
	/**
	 * One tracker exists per detected barcode, each with its own graphic over a shared overlay.
	 */
	private GraphicOverlay<BarcodeGraphic> mOverlay;
	private BarcodeGraphic mGraphic;
    private Listener listener;

    public interface Listener {
        void onBarcodeFound();
    }

    BarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, Listener listener) {
		mOverlay = overlay;
		mGraphic = graphic;
        this.listener = listener;
    }

	/**
	 * Start tracking the detected item instance within the item overlay.
	 */
	@Override
	public void onNewItem(int id, Barcode item) {
		// Only records the id; the graphic is not added until an update passes the checks in
		// onUpdate.
		mGraphic.setTrackId(id);
	}

	/**
	 * Called when the item is updated. Barcodes with a value shorter than 17 characters are
	 * ignored; otherwise the graphic is added to the overlay, updated, and the listener notified.
	 */
	@Override
	public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        // Items that are null, whose c is null, or whose c is under 17 characters leave the
        // overlay and listener untouched. Accepted updates notify the listener every time, not
        // just once.
        if (item == null) {
            return;
        }
        if (item.displayValue == null) {
            return;
        }
        if (item.displayValue.length() < 17) {
            return;
        }

		mOverlay.add(mGraphic);
		mGraphic.setBarcode(item);
        listener.onBarcodeFound();

    }

	/**
	 * Called when the item is missing. Removes the graphic from the overlay.
	 */
	@Override
	public void onMissing(Detector.Detections<Barcode> detectionResults) {
		// A later accepted update adds the graphic again.
		mOverlay.remove(mGraphic);
	}

	/**
	 * Called when the item is no longer tracked. Removes the graphic from the overlay.
	 */
	@Override
	public void onDone() {
		mOverlay.remove(mGraphic);
	}

}
