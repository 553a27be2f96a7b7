/*
 * Exposes a code string; the review presenter shows a non-empty code as billing error text.
 */
package com.ebay.app.featurePurchase.events;

public class PromoCodeEvent {

    private String code;

    public String getCode() {
        return code;
    }

}
