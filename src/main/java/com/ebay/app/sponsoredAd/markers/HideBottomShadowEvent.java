/*
 * Empty class without fields or methods; instances carry only their type.
 */
package com.ebay.app.sponsoredAd.markers;

public class HideBottomShadowEvent {
}
