package com.ebay.app.home.events

import com.ebay.app.home.models.LandingScreenWidget

/**
 * Asks the home adapter to take this one widget off the list.
 */
class WidgetLoadedEvent(val widget: LandingScreenWidget)
