package com.ebay.app.common.adDetails.events

/**
 * Posted when chat is switched on or off for the shown ad; the ad page updates its tooltip.
 */
class ChatToggledEvent
