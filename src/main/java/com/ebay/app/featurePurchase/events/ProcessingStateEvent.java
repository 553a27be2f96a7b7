/*
 * Signals whether processing is under way through one boolean set at construction.
 */
package com.ebay.app.featurePurchase.events;

public class ProcessingStateEvent {

    private boolean processing;

    public ProcessingStateEvent(boolean processing) {
        this.processing = processing;
    }

    public boolean isProcessing() {
        return processing;
    }
}
