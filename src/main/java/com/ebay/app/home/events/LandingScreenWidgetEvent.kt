/*
 * Wraps a landing-screen widget with an animate flag defaulting to false.
 */
package com.ebay.app.home.events

import com.ebay.app.home.models.LandingScreenWidget

class LandingScreenWidgetEvent(val widget: LandingScreenWidget, val isAnimate: Boolean = false)
