/*
 * Contract a presenter uses to fill a horizontal photo strip and to read the ad being posted.
 */
package com.ebay.app.postAd.views

import com.ebay.app.common.models.ad.Ad
import java.io.File

interface ImageScrollerView {
    val postingAd: Ad?
    fun setAdImageWithFile(file: File)
    fun setAdImageWithUrl(url: String)
    fun showAddPhotoPlaceholder()
    fun scrollToEnd()
    fun removeAllViews()
}
