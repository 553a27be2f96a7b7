package com.ebay.app.common.adDetails.events

/**
 * Event carrying the ad detail description.
 *
 * @property description The description of the ad.
 */
class DetailDescription(val description: String? = null)
