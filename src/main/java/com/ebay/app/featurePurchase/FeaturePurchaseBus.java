/*
 * Wraps the default greenrobot EventBus in a lazily built singleton and hands orders to a
 * PurchaseFlow. prepareOrder shows the review and placeOrder submits the order. completeOrder
 * posts a sticky OrderFeatureEvent for the order id, then passes the order to the flow's error
 * handling.
 */
package com.ebay.app.featurePurchase;

import com.ebay.app.featurePurchase.events.OrderFeatureEvent;
import com.ebay.app.featurePurchase.flows.PurchaseFlow;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;

import org.greenrobot.eventbus.EventBus;

public class FeaturePurchaseBus {

    private final EventBus eventBus;

    private FeaturePurchaseBus() {
        this.eventBus = EventBus.getDefault();
    }

    public static FeaturePurchaseBus getInstance() {
        return EventBusHolder.INSTANCE;
    }

    /**
     * The isRegistered check means a repeated call does nothing, instead of making EventBus throw
     * for a subscriber that is already registered.
     */
    public void registerListener(EventSubscriber listener) {
        if(!eventBus.isRegistered(listener)) {
            eventBus.register(listener);
        }
    }

    public void unregisterListener(EventSubscriber listener) {
        eventBus.unregister(listener);
    }

    public void prepareOrder(PurchasableItemOrder order, PurchaseFlow purchaseFlow) {
        purchaseFlow.showOrderReview(order);
    }

    public void completeOrder(PurchasableItemOrder order, PurchaseFlow purchaseFlow) {
        // Because the event is sticky, a subscriber that registers later still receives the last
        // event of this type.
        eventBus.postSticky(new OrderFeatureEvent(0, order.getOrderUuid(), null));

        PurchaseCallback purchaseCallback = new PurchaseCallback() {};
        purchaseFlow.handleOrderError(order, purchaseCallback);
    }

    public void placeOrder(PurchasableItemOrder order, PurchaseFlow purchaseFlow) {
        //Prepare orderCallback and invoke purchaseFlow.submitOrder
        OrderCallback orderCallback = new OrderCallback() {};
        purchaseFlow.submitOrder(order, orderCallback);
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class.
     */
    private static class EventBusHolder {
        private static final FeaturePurchaseBus INSTANCE = new FeaturePurchaseBus();
    }

    public interface OrderCallback {
    }

    public interface PurchaseCallback {
    }

    public interface EventSubscriber {
    }
}
