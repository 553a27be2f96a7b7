/*
 * Holds one ad category read from XML: its id, names, maximum location level, nested child
 * categories of the same type, and flags.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdCategory(var id: String? = null,
                        var idName: String? = null,
                        var localizedName: String? = null,
                        var maxLocationLevel: String? = null,
                        var childCategories: MutableList<TkAdCategory>? = null,
                        var flags: TkAdCategoryFlag? = null)
