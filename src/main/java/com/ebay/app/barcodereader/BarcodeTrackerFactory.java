package com.ebay.app.barcodereader;

import android.content.Context;

import com.ebay.app.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode.  The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each individual
 * barcode found.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    /**
     * MultiProcessor calls create once per new barcode. Each tracker gets a fresh graphic but
     * shares this overlay, listener and context.
     */
    private GraphicOverlay<BarcodeGraphic> overlay;
    private BarcodeTracker.Listener listener;
    private Context context;


    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, BarcodeTracker.Listener listener, Context context) {
        this.overlay = overlay;
        this.listener = listener;
        this.context = context;
    }

    @Override
	public Tracker<Barcode> create(Barcode barcode) {
        BarcodeGraphic graphic = new BarcodeGraphic(overlay, context);
		return new BarcodeTracker(overlay, graphic, listener);
	}
}
