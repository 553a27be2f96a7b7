/*
 * Carries one SponsoredAdWidget; identical in shape to WidgetUpdatedEvent.
 */
package com.ebay.app.home.events

import com.ebay.app.home.models.SponsoredAdWidget

class WidgetSelectedEvent(val widget: SponsoredAdWidget)
