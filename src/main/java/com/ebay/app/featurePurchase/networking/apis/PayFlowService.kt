package com.ebay.app.featurePurchase.networking.apis

/**
 * The card payment gateway. The API repository holds a [Factory] for it; no request goes through
 * it in this app.
 */
interface PayFlowService {
    class Factory
}
