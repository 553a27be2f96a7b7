package com.ebay.app.common.crosspromo

/**
 * An offer of a partner app shown among the results: the address it opens.
 */
data class CrossPromoItem(val url: String)
