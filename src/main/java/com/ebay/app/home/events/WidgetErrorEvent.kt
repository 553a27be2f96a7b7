package com.ebay.app.home.events

import com.ebay.app.home.models.LandingScreenWidget

/**
 * Asks the home adapter to drop this widget and every widget after it.
 */
class WidgetErrorEvent(val widget: LandingScreenWidget)
