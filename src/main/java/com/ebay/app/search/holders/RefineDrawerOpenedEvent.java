package com.ebay.app.search.holders;

/**
 * Posted (sticky) when the refine drawer has opened.
 */
public class RefineDrawerOpenedEvent {}
