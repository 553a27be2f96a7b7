/*
 * Landing widget base whose isSponsored defaults to false for subclasses to override.
 */
package com.ebay.app.search.browse.widgets

import com.ebay.app.home.models.LandingScreenWidget

abstract class BaseLandingWidget : LandingScreenWidget() {

    open fun isSponsored(): Boolean {
        return false
    }
}
