/*
 * Contract for an attribute config: whether it applies, and which view renders a given attribute.
 */
package com.ebay.app.postAd.config

import com.ebay.app.postAd.models.AttributeUiData
import com.ebay.app.postAd.views.BaseAttributeView

interface PostAdConfig {
    fun shouldShow(): Boolean
    fun createView(attribute: AttributeUiData): BaseAttributeView<*>
}
