/*
 * Counts the widgets in a list whose type is SINGLE_AD_CARD or SPONSORED_AD_AFSN_HOME_FEED.
 */
package com.ebay.app.home.filter

import com.ebay.app.home.models.LandingScreenWidget
import com.ebay.app.home.models.LandingScreenWidget.WidgetType

fun List<LandingScreenWidget>.countAdCards(): Int {
    return this
        .filter { it.widgetType.containsType(WidgetType.SINGLE_AD_CARD, WidgetType.SPONSORED_AD_AFSN_HOME_FEED) }
        .size
}
