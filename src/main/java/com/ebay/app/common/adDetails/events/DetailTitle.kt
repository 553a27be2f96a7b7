package com.ebay.app.common.adDetails.events

/**
 * Event carrying the ad detail title.
 *
 * @property title The title of the ad.
 */
class DetailTitle(val title: String?)
