/*
 * Value holding x, y, width and height integers, compared by value.
 */
package com.ebay.app.home.events

data class HomeFeedHeaderClickedEvent(val x: Int, val y: Int, val width: Int, val height: Int)
