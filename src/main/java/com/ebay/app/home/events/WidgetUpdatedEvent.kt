/*
 * Carries one SponsoredAdWidget; identical in shape to WidgetSelectedEvent.
 */
package com.ebay.app.home.events

import com.ebay.app.home.models.SponsoredAdWidget

class WidgetUpdatedEvent(val widget: SponsoredAdWidget)
