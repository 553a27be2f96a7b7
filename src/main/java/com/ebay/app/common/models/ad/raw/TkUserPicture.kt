/*
 * Holds a picture's rel value and its picture links for TikXml.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkUserPicture(var rel: String? = null, var userPictureLinks: MutableList<TkAdPictureLink>? = null)
