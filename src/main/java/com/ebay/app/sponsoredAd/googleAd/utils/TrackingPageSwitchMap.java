/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.ebay.app.sponsoredAd.googleAd.utils;

public final class TrackingPageSwitchMap {
}
