package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * The adapter yields null, not this empty default, when no flags appear.
 */
@a_2
data class TkAdCategoryFlag(var flags: List<String>? = emptyList())
