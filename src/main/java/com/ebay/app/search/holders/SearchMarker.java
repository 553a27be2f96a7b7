package com.ebay.app.search.holders;

/**
 * Marker type that carries no data.
 */
public class SearchMarker {
}
