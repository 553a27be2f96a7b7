package com.ebay.app.p2pPayments.events;

import com.ebay.app.p2pPayments.data.callback.model.P2pApiError;

/**
 * Holds one P2pApiError. The field is package-visible and not final.
 */
public class P2pApiHolder {
    P2pApiError api;
    public P2pApiHolder(P2pApiError api) { this.api = api; }
    public P2pApiError getApi() { return api; }
}
