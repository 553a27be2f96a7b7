package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * All fields are nullable and default to null, so an absent element leaves its field null.
 */
@a_2
data class TkAdCategory(var id: String? = null,
                        var idName: String? = null,
                        var localizedName: String? = null,
                        var maxLocationLevel: String? = null,
                        var childCategories: MutableList<TkAdCategory>? = null,
                        var flags: TkAdCategoryFlag? = null)
