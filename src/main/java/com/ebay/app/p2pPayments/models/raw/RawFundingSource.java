/*
 * One funding source from the JSON response, with payment type, label, currency and amount, each
 * of which may be null. PaymentType maps wire strings to constants in two ways: for Gson through
 * its SerializedName annotations, and for fromValue through a static lookup table. Its toString
 * returns the same wire string.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.ebay.core.logging.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class RawFundingSource {

    /**
     * Null when the field is absent, or when it holds a string that Gson does not recognise as a
     * constant.
     */
    @Expose
    @SerializedName("paymentType")
    private PaymentType paymentType;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * A boxed Double, so a missing amount stays null; FundingOptionsFetcher drops sources that
     * have no amount.
     */
    @Expose
    @SerializedName("amount")
    private Double amount;

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public String getLabel() {
        return label;
    }

    public String getCurrency() {
        return currency;
    }

    public Double getAmount() {
        return amount;
    }

    public enum PaymentType {
        @SerializedName("paymentCard")
        PAYMENT_CARD("paymentCard"),

        @SerializedName("bankAccount")
        BANK_ACCOUNT("bankAccount"),

        @SerializedName("paypalHolding")
        PAYPAL_HOLDING("paypalHolding"),

        @SerializedName("paypalCredit")
        PAYPAL_CREDIT("paypalCredit");

        private static final Map<String, PaymentType> valueMap = new HashMap<>();

        static {
            for (PaymentType t : PaymentType.values()) {
                valueMap.put(t.value, t);
            }
        }

        private final String value;

        PaymentType(String v) {
            this.value = v;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public static PaymentType fromValue(String v) {
            // Returns null for a blank string and also for any string that is not one of the four
            // wire values; matching is case-sensitive.
            return StringUtils.isBlank(v) ? null : valueMap.get(v);
        }

    }
}
