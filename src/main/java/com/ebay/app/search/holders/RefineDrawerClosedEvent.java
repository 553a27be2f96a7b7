package com.ebay.app.search.holders;

/**
 * Posted (sticky) when the refine drawer has closed.
 */
public class RefineDrawerClosedEvent {}
