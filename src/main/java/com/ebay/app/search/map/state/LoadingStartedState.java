package com.ebay.app.search.map.state;

/**
 * Posted when the map starts loading its markers.
 */
public class LoadingStartedState {}
