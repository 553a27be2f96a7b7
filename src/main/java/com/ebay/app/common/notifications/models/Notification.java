/*
 * Models one notification subscription as a mutable record of id, user id, channel type and
 * feature type. Two enums translate to and from the server's type strings. Type.toString and
 * Type.fromString are inverses for the six named values and match case-insensitively; UNKNOWN has
 * no string form.
 */
package com.ebay.app.common.notifications.models;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class Notification {
    public String id;
    public NotificationType notificationType;
    public Type featureType;
    public String userId;

    public Notification() {
    }

    /**
     * Sets only the feature type; id, userId and notificationType stay null.
     */
    public Notification(Type type) {
        this.featureType = type;
    }


    public Notification(Type type, String id) {
        this.featureType = type;
        this.id = id;
    }

    public enum Type  {
        BUMP_UP,
        SEARCH_ALERTS,
        CHAT_MESSAGE,
        P2P_PAYMENT_REQUEST,
        WATCHLIST_FOMO,
        MARKETING,
        UNKNOWN;

        /** This should be all of the enumerated values.  Do not modify this when adding values. */
        public static final Set<Type> All = EnumSet.allOf(Type.class);

        /** Empty set of types. */
        public static final Set<Type> None = new HashSet<>();


        @Override
        public String toString() {
            // Gives the wire string used in payloads; for example, WATCHLIST_FOMO becomes
            // "WATCHLISTFOMO" and P2P_PAYMENT_REQUEST becomes "P2P_PAY_REQUEST".
            switch (this) {
                case BUMP_UP:
                    return "BUMPUP";
                case SEARCH_ALERTS:
                    return "SEARCHALERTS";
                case CHAT_MESSAGE:
                    return "CHATMESSAGE";
                case P2P_PAYMENT_REQUEST:
                    return "P2P_PAY_REQUEST";
                case WATCHLIST_FOMO:
                    return "WATCHLISTFOMO";
                case MARKETING:
                    return "MARKETING";
                case UNKNOWN:
                default:
                    return null;
            }
        }

        /**
         * Expects a non-null value; "bumpup" and "BUMPUP" both give BUMP_UP.
         */
        public static Type fromString(String value) {
            if (value.equalsIgnoreCase("BUMPUP")) {
                return BUMP_UP;
            } else if (value.equalsIgnoreCase("SEARCHALERTS")) {
                return SEARCH_ALERTS;
            } else if (value.equalsIgnoreCase("CHATMESSAGE")) {
                return CHAT_MESSAGE;
            } else if (value.equalsIgnoreCase("P2P_PAY_REQUEST")) {
                return P2P_PAYMENT_REQUEST;
            } else if (value.equalsIgnoreCase("WATCHLISTFOMO")) {
                return WATCHLIST_FOMO;
            } else if (value.equalsIgnoreCase("MARKETING")) {
                return MARKETING;
            } else {
                // Unmatched strings, including "UNKNOWN", return null rather than the UNKNOWN
                // constant.
                return null;
            }
        }


    }

    public enum NotificationType {
        EMAIL,
        PUSH,
        UNKNOWN;


        /**
         * Uses the same case-insensitive matching as Type.fromString, but a non-null value that
         * matches neither name yields UNKNOWN instead of null.
         */
        public static NotificationType fromString(String value) {
            if (value.equalsIgnoreCase("EMAIL")) {
                return EMAIL;
            } else if (value.equalsIgnoreCase("PUSH")) {
                return PUSH;
            }

            return UNKNOWN;
        }

    }
}
