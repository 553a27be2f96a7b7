/*
 * Describes one account a payer can fund a payment from, with a display label, an account
 * reference, an amount and a payment type, and parcels it between Android components. The type
 * arrives as a lower-camel-case string and becomes a PaymentType both on construction and when
 * unparceling, while writeToParcel turns it back into that string through toString, so the enum's
 * names and the switch in fromLowerCamelCase must stay in step.
 */
package com.ebay.app.p2pPayments.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ebay.core.logging.StringUtils;

public class P2pFundingSource implements Parcelable {
    private String label;
    private String accountRef;
    private Double amount;
    private PaymentType type;

    public P2pFundingSource(String label, String type, String accountRef, double amount) {
        this.label = label;
        this.accountRef = accountRef;
        this.amount = amount;
        // An unknown or blank type string makes construction throw IllegalArgumentException, so no
        // instance ends up holding an unrecognised type.
        this.type = PaymentType.fromLowerCamelCase(type);
    }

    protected P2pFundingSource(Parcel in) {
        label = in.readString();
        accountRef = in.readString();
        amount = in.readDouble();
        type = PaymentType.fromLowerCamelCase(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(accountRef);
        dest.writeDouble(amount);
        // Writes the lower-camel-case name, for example "bankAccount" for BANK_ACCOUNT, which is
        // the form fromLowerCamelCase expects on the reading side.
        dest.writeString(type.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<P2pFundingSource> CREATOR = new Creator<P2pFundingSource>() {
        @Override
        public P2pFundingSource createFromParcel(Parcel in) {
            return new P2pFundingSource(in);
        }

        @Override
        public P2pFundingSource[] newArray(int size) {
            return new P2pFundingSource[size];
        }
    };

    public String getLabel() {
        return label;
    }

    public String getAccountRef() {
        return accountRef;
    }

    public Double getAmount() {
        return amount;
    }

    public PaymentType getType() {
        return type;
    }

    public boolean isPaypalHolding() {
        return type == PaymentType.PAYPAL_HOLDING;
    }

    public enum PaymentType {
        PAYMENT_CARD("paymentCard"), BANK_ACCOUNT("bankAccount"), PAYPAL_HOLDING("paypalHolding"), PAYPAL_CREDIT("paypalCredit");
        private final String name;
        PaymentType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Names that StringUtils.isBlank accepts are rejected before the switch; any other name
         * that does not match exactly and case-sensitively, such as "PaymentCard", falls to the
         * default branch and is also rejected.
         */
        public static PaymentType fromLowerCamelCase(String typeName) {
            if (StringUtils.isBlank(typeName)) {
                throw new IllegalArgumentException(typeName + " is not a valid Type");
            }

            switch (typeName) {
                case "paymentCard":
                    return PaymentType.PAYMENT_CARD;
                case "bankAccount":
                    return PaymentType.BANK_ACCOUNT;
                case "paypalHolding":
                    return PaymentType.PAYPAL_HOLDING;
                case "paypalCredit":
                    return PaymentType.PAYPAL_CREDIT;
                default:
                    throw new IllegalArgumentException(typeName + " is not a valid Type");
            }
        }
    }
}
