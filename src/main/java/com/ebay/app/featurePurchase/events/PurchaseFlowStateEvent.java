/*
 * Groups a base fragment, a purchase flow and an item order so a single event can describe a
 * flow's state, with each value read through its own getter.
 */
package com.ebay.app.featurePurchase.events;

import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.featurePurchase.flows.PurchaseFlow;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;

public class PurchaseFlowStateEvent {
    private BaseFragment fragment;
    private PurchaseFlow flow;
    private PurchasableItemOrder order;

    public BaseFragment getFragment() {
        return fragment;
    }

    public PurchaseFlow getFlow() {
        return flow;
    }

    public PurchasableItemOrder getOrder() {
        return order;
    }

}
