/*
 * Uses the slot id itself as the analytics label unless a subclass overrides getLabel.
 */
package com.ebay.app.common.models.ad.adTabs

open class AdSlotAnalyticsLabelProvider{
    open fun getLabel(id : String): String{
        return id
    }
}
