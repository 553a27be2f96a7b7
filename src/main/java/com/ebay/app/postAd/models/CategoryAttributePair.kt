/*
 * A value-compared pair of category and attribute name, usable as a map key.
 */
package com.ebay.app.postAd.models

data class CategoryAttributePair(val category: String, val attributeName: String)
