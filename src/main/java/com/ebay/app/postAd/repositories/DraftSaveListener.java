/*
 * Callback for a draft upload: onSaved on success, onSaveFailed on failure.
 */
package com.ebay.app.postAd.repositories;

public interface DraftSaveListener {
    public void onSaved();
    public void onSaveFailed();
}
