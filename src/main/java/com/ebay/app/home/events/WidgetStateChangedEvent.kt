package com.ebay.app.home.events

import com.ebay.app.home.models.LandingScreenWidget

/**
 * Posted by LandingScreenWidget.updateState when a widget's state changed; previousState is the
 * state it left.
 */
class WidgetStateChangedEvent(val widget: LandingScreenWidget, val previousState: LandingScreenWidget.State)
