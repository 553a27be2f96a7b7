package com.ebay.app.search.refine.events

/**
 * Carries no data; only its type signals, within this module.
 */
internal class RefineDrawerEmptyEvent
