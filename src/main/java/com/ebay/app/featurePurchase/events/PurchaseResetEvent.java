/*
 * Marker event with no data; its type alone signals a purchase reset.
 */
package com.ebay.app.featurePurchase.events;

public class PurchaseResetEvent {}
