package com.ebay.app.search.holders;

/**
 * Asks the location search to look up the device's location.
 */
public class GpsLocationRequestEvent {}
