/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.ebay.app.sponsoredAd.googleAd.dfp;

public final class PlacementSwitchMap {
}
