package com.ebay.app.search.holders;

/**
 * Posted when the list of location results has been hidden.
 */
public class LocationResultsHiddenEvent {}
