/*
 * Records a payment state at a point in time, together with a reason, description, link and
 * timestamp, with no setters after construction. Like the payment model, it can be built only
 * through P2pStatusBuilder, whose setState parses the state string with P2pState.fromString and
 * whose copy constructor starts from an existing status. equals and hashCode both cover all five
 * fields.
 */
package com.ebay.app.p2pPayments.models;

import java.util.Date;
import java.util.Objects;

public class P2pStatus {
    private P2pState state;
    private String reason;
    private String description;
    private String link;
    private Date timestamp;

    private P2pStatus(P2pState state, String reason, String description, String link, Date timestamp) {
        this.state = state;
        this.reason = reason;
        this.description = description;
        this.link = link;
        this.timestamp = timestamp;
    }

    public P2pState getState() {
        return state;
    }

    public String getReason() {
        return reason;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof P2pStatus)) {
            return false;
        }

        P2pStatus that = (P2pStatus) o;

        // Returns false as soon as any field differs and true only when all five match; state is
        // compared with ==, and the others with Objects.equals, which treats two nulls as equal.
        return
            this.state != that.state ||
            !Objects.equals(this.reason, that.reason) ||
            !Objects.equals(this.description, that.description) ||
            !Objects.equals(this.link, that.link) ||
            !Objects.equals(this.timestamp, that.timestamp) ? false : true;

    }

    @Override
    public int hashCode() {
        return Objects.hash(state, reason, description, link, timestamp);
    }

    /**
     * Builder class for P2pStatus
     * <p>
     *
     * <pre>
     * {@code
     * new P2pStatus.P2pStatusBuilder()
     *      .setState(state)
     *      .setReason(reason)
     *      ...
     *      .build()
     * }
     * </pre>
     */
    public static class P2pStatusBuilder {
        private P2pState state;
        private String reason;
        private String description;
        private String link;
        /**
         * Unlike in the payment builder, the timestamp has no default and stays null unless
         * setTimestamp is called.
         */
        private Date timestamp;

        public P2pStatusBuilder() {
        }

        /**
         * Copies all five fields and shares the same Date reference for timestamp, so a caller can
         * change one value and build a new status.
         */
        public P2pStatusBuilder(P2pStatus status) {
            this.state = status.state;
            this.reason = status.reason;
            this.description = status.description;
            this.link = status.link;
            this.timestamp = status.timestamp;
        }

        /**
         * The state is parsed when this setter runs, not when build is called.
         */
        public P2pStatusBuilder setState(String state) {
            this.state = P2pState.fromString(state);

            return this;
        }

        public P2pStatusBuilder setReason(String reason) {
            this.reason = reason;

            return this;
        }

        public P2pStatusBuilder setDescription(String description) {
            this.description = description;

            return this;
        }

        public P2pStatusBuilder setLink(String link) {
            this.link = link;

            return this;
        }

        public P2pStatusBuilder setTimestamp(Date timestamp) {
            this.timestamp = timestamp;

            return this;
        }

        public P2pStatus build() {
            return new P2pStatus(this.state, this.reason, this.description, this.link, this.timestamp);
        }
    }
}
