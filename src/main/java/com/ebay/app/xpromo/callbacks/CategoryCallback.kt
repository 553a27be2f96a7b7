/*
 * Single-method callback that receives a category id string through onCategoryChange.
 */
package com.ebay.app.xpromo.callbacks

interface CategoryCallback {
    fun onCategoryChange(categoryId: String)
}
