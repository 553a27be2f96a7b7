/*
 * Declares no fields or methods, so an instance carries nothing but its type.
 */
package com.ebay.app.p2pPayments.events;

public class P2pAcknowledgement {
}
