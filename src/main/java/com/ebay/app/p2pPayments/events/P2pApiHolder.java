package com.ebay.app.p2pPayments.events;

import com.ebay.app.p2pPayments.callback.model.P2pErrorResult;

/**
 * Holds one P2pErrorResult. The field is package-visible and not final.
 */
public class P2pApiHolder {
    P2pErrorResult api;
    public P2pApiHolder(P2pErrorResult api) { this.api = api; }
    public P2pErrorResult getApi() { return api; }
}
