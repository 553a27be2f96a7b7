/*
 * Returns true when the receiver equals any of the given types, and false when no types are given.
 */
package com.ebay.app.home.filter

import com.ebay.app.home.models.LandingScreenWidget.WidgetType

fun WidgetType.containsType(vararg types: WidgetType): Boolean = types.any { this == it }
