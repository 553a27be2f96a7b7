/*
 * Wraps a BigDecimal price in an event and returns it unchanged.
 */
package com.ebay.app.featurePurchase.events;

import java.math.BigDecimal;

public class PriceEvent {

    private BigDecimal price;

    public PriceEvent(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
