package com.ebay.app.search.map.state;

/**
 * Posted when the map has finished loading its markers.
 */
public class LoadingFinishedState {}
