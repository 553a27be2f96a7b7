package com.ebay.app.common.adDetails.events

/**
 * Posted when the app asks the user for a permission.
 */
class PermissionRequestedEvent
