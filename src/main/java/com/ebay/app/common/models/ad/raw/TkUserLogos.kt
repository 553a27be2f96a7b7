package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * userPicture is null, not empty, when no "pic:picture" child appears.
 */
@a_2
data class TkUserLogos(
    @get:JvmName("getUserPicture")
    var userPicture: List<TkUserPicture>? = null)
