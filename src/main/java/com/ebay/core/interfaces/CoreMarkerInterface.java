package com.ebay.core.interfaces;

/**
 * Marker interface.
 */
public interface CoreMarkerInterface {
}
