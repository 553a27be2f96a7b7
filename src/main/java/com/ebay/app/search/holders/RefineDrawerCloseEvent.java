package com.ebay.app.search.holders;

/**
 * Asks the refine drawer to close.
 */
public class RefineDrawerCloseEvent {}
