/*
 * Holds one attribute's name, type and value, with an optional localized value.
 */
package com.ebay.app.common.models

data class CategoryAttribute(
    val name: String,
    val type: String,
    val value: String,
    val localizedValue: String?)
