/*
 * Contract for placeholder types: an enabled check, a slot type number and a factory for a
 * nullable placeholder Ad.
 */
package com.ebay.app.sponsoredAd.definitions.placeholders

import com.ebay.app.common.models.ad.Ad

abstract class AdPlaceholderDefinition {
    public abstract fun isEnabled(): Boolean

    public abstract val slotType: Int

    public abstract fun createPlaceholder(): Ad?
}
