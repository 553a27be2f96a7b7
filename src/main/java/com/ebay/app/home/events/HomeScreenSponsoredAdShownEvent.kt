package com.ebay.app.home.events

import com.ebay.app.home.models.SponsoredAdWidget

/**
 * A home screen sponsored ad was shown.
 */
class HomeScreenSponsoredAdShownEvent(val widget: SponsoredAdWidget)
