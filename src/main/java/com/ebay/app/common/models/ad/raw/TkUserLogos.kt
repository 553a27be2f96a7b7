/*
 * Holds the optional list of user logo pictures mapped from XML.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkUserLogos(
    @get:JvmName("getUserPicture")
    var userPicture: List<TkUserPicture>? = null)
