/*
 * Holds no data and is only a signal; the invoice review screen posts it as a sticky EventBus
 * event.
 */
package com.ebay.app.p2pPayments.events;

public class P2pCompletion {
}
