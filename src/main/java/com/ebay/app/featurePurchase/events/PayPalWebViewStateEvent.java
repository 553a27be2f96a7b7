package com.ebay.app.featurePurchase.events;

/**
 * Tells the checkout screen how the web checkout went, so it can go on with the order.
 */
public class PayPalWebViewStateEvent {

    public enum State {
        COMPLETE_ORDER_PROGRESS, ORDER_COMPLETED, APPLY_PURCHASED_FEATURES, CALL_RECONCILE, CANCEL_PAYMENT_FROM_WEBVIEW
    }

    private final State state;

    public PayPalWebViewStateEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
