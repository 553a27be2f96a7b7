package com.ebay.app.common.adDetails.events

/**
 * Posted when the user's ad cannot be edited now.
 */
class EditingBlockedEvent
