package com.ebay.app.home.events

import com.ebay.app.home.models.SponsoredAdWidget

/**
 * A home screen sponsored ad was hidden.
 */
class HomeScreenSponsoredAdHiddenEvent(val widget: SponsoredAdWidget)
