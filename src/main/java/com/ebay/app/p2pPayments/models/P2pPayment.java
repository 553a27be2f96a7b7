/*
 * Holds one peer-to-peer payment: its id, origin, state, payer and payee names, memo, subject,
 * reference and two dates, with no setters. The constructor is private, so instances are made only
 * through P2pPaymentBuilder. The builder turns origin and state strings into their types, and its
 * copy constructor lets a caller start from an existing payment, change a few fields and build a
 * new one. Equality and hashing cover all ten fields, so two payments with the same id but
 * different states are distinct.
 */
package com.ebay.app.p2pPayments.models;

import com.ebay.app.common.utils.MiscUtils;

import java.util.Date;
import java.util.Objects;

/**
 * P2P payment model class.
 * <p>
 *
 * <pre>
 * {@code
 *  // Methods calls can be chained
 *  new P2pPayment.P2pPaymentBuilder()
 *      .setPaymentId(id)
 *      .setOrigin(origin)
 *      .setState(state)
 *      ...
 *      .build()                        // calls the constructor and returns an P2pPayment object
 * }
 * </pre>
 */
public class P2pPayment implements P2pPaymentInterface {

    private String paymentId;
    private Origin origin;
    private P2pState state;
    private String payerName;
    private String payeeName;
    private String memo;
    private String subject;
    private String reference;
    private Date createdAt;
    private Date expiresAt;

    private P2pPayment(String paymentId, Origin origin, P2pState state, String payerName, String payeeName, String memo, String subject, String reference, Date createdAt, Date expiresAt) {
        this.paymentId = paymentId;
        this.origin = origin;
        this.state = state;
        this.payerName = payerName;
        this.payeeName = payeeName;
        this.memo = memo;
        this.subject = subject;
        this.reference = reference;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public Origin getOrigin() {
        return origin;
    }

    public P2pState getState() {
        return state;
    }

    public String getPayerName() {
        return payerName;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    public String getReference() {
        return reference;
    }

    /**
     * @return the reference passed through {@link MiscUtils#formatAmount(String)}
     */
    @Override
    public String getFormattedReference() {
        // The formatting runs on every call; the raw value is still available from getReference.
        return MiscUtils.formatAmount(this.reference);
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(!(o instanceof P2pPayment)) {
            return false;
        }
        P2pPayment that = (P2pPayment) o;
        // origin and state are compared by reference with ==, while the strings and dates go
        // through Objects.equals, so two null values count as equal.
        if(Objects.equals(this.paymentId, that.paymentId) && this.origin == that.origin && this.state == that.state &&
            Objects.equals(this.payerName, that.payerName) && Objects.equals(this.payeeName, that.payeeName) &&
                Objects.equals(this.memo, that.memo) && Objects.equals(this.subject, that.subject) &&
                Objects.equals(this.reference, that.reference) && Objects.equals(this.createdAt, that.createdAt) && Objects.equals(this.expiresAt, that.expiresAt)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal payments always share a hash
        // code.
        return Objects.hash(paymentId, origin, state, payerName, payeeName, memo, subject, reference, createdAt, expiresAt);
    }

    public static class P2pPaymentBuilder {
        private String paymentId;
        private Origin origin;
        private P2pState state;
        private String payerName;
        private String payeeName;
        private String memo;
        private String subject;
        private String reference;
        /**
         * Both dates default to the time the builder object is created, not the time build runs,
         * so a payment built without setCreatedAt or setExpiresAt takes both dates from when its
         * builder was made.
         */
        private Date createdAt = new Date();
        private Date expiresAt = new Date();

        public P2pPaymentBuilder() {
        }

        /**
         * Copies every field, including the Date references themselves, so the new builder and the
         * source payment share the same Date objects rather than copies of them.
         */
        public P2pPaymentBuilder(P2pPayment payment) {
            this.paymentId = payment.paymentId;
            this.origin = payment.origin;
            this.state = payment.state;
            this.payerName = payment.payerName;
            this.payeeName = payment.payeeName;
            this.memo = payment.memo;
            this.subject = payment.subject;
            this.reference = payment.reference;
            this.createdAt = payment.createdAt;
            this.expiresAt = payment.expiresAt;
        }

        public P2pPaymentBuilder setPaymentId(String id) {
            this.paymentId = id;

            return this;
        }

        /**
         * The string is converted at once by Origin.fromLowerCamelCase, so whatever that
         * conversion does with an unexpected value happens during this call rather than in build.
         */
        public P2pPaymentBuilder setOrigin(String origin) {
            this.origin = Origin.fromLowerCamelCase(origin);

            return this;
        }

        /**
         * Follows the same pattern as setOrigin: P2pState.fromString parses the state string as
         * soon as this setter runs.
         */
        public P2pPaymentBuilder setState(String state) {
            this.state = P2pState.fromString(state);

            return this;
        }

        public P2pPaymentBuilder setPayerName(String payerName) {
            this.payerName = payerName;

            return this;
        }

        public P2pPaymentBuilder setPayeeName(String payeeName) {
            this.payeeName = payeeName;

            return this;
        }

        public P2pPaymentBuilder setMemo(String memo) {
            this.memo = memo;

            return this;
        }

        public P2pPaymentBuilder setSubject(String subject) {
            this.subject = subject;

            return this;
        }

        public P2pPaymentBuilder setReference(String reference) {
            this.reference = reference;

            return this;
        }

        public P2pPaymentBuilder setCreatedAt(Date createdAt) {
            this.createdAt = createdAt;

            return this;
        }

        public P2pPaymentBuilder setExpiresAt(Date expiresAt) {
            this.expiresAt = expiresAt;

            return this;
        }

        /**
         * Any field that was never set stays null, except the two dates, which keep their
         * builder-creation defaults unless they are explicitly set to null.
         */
        public P2pPayment build() {
            return new P2pPayment(
                this.paymentId,
                this.origin,
                this.state,
                this.payerName,
                this.payeeName,
                this.memo,
                this.subject,
                this.reference,
                this.createdAt,
                this.expiresAt);
        }
    }
}
