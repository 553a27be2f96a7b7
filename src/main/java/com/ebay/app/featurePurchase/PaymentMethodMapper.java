/*
 * Maps a raw payment-methods response to a list of PaymentMethod objects through the generic
 * Mapper interface.
 */
package com.ebay.app.featurePurchase;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.raw.RawPaymentMethod;
import com.ebay.app.featurePurchase.models.raw.RawPaymentMethods;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodMapper implements Mapper {
    @Override
    public Object mapFromRaw(Object value) {
        // The cast means any value that is not a RawPaymentMethods throws ClassCastException.
        RawPaymentMethods rawPaymentMethods = (RawPaymentMethods) value;
        return getPaymentMethods(rawPaymentMethods);
    }

    List<PaymentMethod> mapPaymentMethods(RawPaymentMethods rawPaymentMethods) {
        List<PaymentMethod> paymentMethods = new ArrayList<>();
        // A null raw list gives an empty list rather than null. Each raw entry becomes one
        // PaymentMethod built from its id, type and name, keeping their order.
        if(rawPaymentMethods.paymentMethods != null) {
            for(RawPaymentMethod rawPaymentMethod : rawPaymentMethods.paymentMethods) {
                paymentMethods.add(new PaymentMethod(rawPaymentMethod.id, rawPaymentMethod.type, rawPaymentMethod.name));
            }
        }
        return paymentMethods;
    }

    public List<PaymentMethod> getPaymentMethods(RawPaymentMethods rawPaymentMethods) {
        return mapPaymentMethods(rawPaymentMethods);
    }
}
