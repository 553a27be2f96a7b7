/*
 * Carries a position; WidgetPresenter posts it with the widget's index.
 */
package com.ebay.app.home.events

class ItemPositionEvent(val position: Int)
