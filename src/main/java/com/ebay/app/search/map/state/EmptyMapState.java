/*
 * An empty class with no fields or methods; the type alone is what it conveys.
 */
package com.ebay.app.search.map.state;

public class EmptyMapState {}
