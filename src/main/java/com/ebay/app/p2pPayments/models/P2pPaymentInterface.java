package com.ebay.app.p2pPayments.models;

/**
 * A person-to-person payment or payment request as the chat shows it.
 */
public interface P2pPaymentInterface {

    /** Who started the request: the ad's poster or the person who replied to the ad. */
    enum Origin {
        POSTER,
        REPLIER
    }

    String getSubject();

    String getFormattedReference();
}
