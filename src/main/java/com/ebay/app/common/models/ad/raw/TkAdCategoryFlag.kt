/*
 * Wraps the list of flag strings attached to one category.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdCategoryFlag(var flags: List<String>? = emptyList())
