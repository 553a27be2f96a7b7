/*
 * Callback for fetchDraft: onLoaded receives the downloaded ad, onFailed reports failure.
 */
package com.ebay.app.postAd.repositories;

import com.ebay.app.common.models.ad.Ad;

public interface DraftDownloadListener {
    public void onLoaded(Ad ad);
    public void onFailed();
}
