/*
 * Holds an upper price bound as a currency and a whole amount.
 */
package com.ebay.app.common.models

data class MaxPrice(val currency: String,
                    val amount: Int)
