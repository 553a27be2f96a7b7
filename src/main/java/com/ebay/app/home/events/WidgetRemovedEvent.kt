/*
 * Carries one SponsoredAdWidget; only its class tells it apart.
 */
package com.ebay.app.home.events

import com.ebay.app.home.models.SponsoredAdWidget

class WidgetRemovedEvent(val widget: SponsoredAdWidget)
