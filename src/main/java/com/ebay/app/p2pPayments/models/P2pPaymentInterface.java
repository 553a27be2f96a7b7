package com.ebay.app.p2pPayments.models;

/**
 * A person-to-person payment or payment request as the chat shows it.
 */
public interface P2pPaymentInterface {

    /** Who started the request: the ad's poster or the person who replied to the ad. */
    enum Origin {
        POSTER,
        REPLIER;

        /**
         * Reads the origin as the payments API names it ("poster", "replier"); null when it names
         * none.
         */
        public static Origin fromLowerCamelCase(String name) {
            for (Origin origin : values()) {
                if (origin.name().equalsIgnoreCase(name)) {
                    return origin;
                }
            }
            return null;
        }
    }

    String getSubject();

    String getFormattedReference();
}
