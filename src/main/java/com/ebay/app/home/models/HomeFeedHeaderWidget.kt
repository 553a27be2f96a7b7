/*
 * Header widget for the home feed, marked ready to display as soon as it is created.
 */
package com.ebay.app.home.models

class HomeFeedHeaderWidget : LandingScreenWidget() {
    override fun getWidgetType(): WidgetType {
        return WidgetType.HOME_FEED_HEADER
    }

    init {
        updateState(State.READY_TO_DISPLAY)
    }
}
