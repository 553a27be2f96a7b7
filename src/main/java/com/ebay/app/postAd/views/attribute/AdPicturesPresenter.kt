/*
 * Rebuilds the image scroller from the posting ad's pictures: it clears the view, adds each
 * picture by remote URL or else by local file, shows an add-photo placeholder while below the
 * configured maximum, then scrolls to the end.
 */
package com.ebay.app.postAd.views.attribute

import com.ebay.app.common.config.AppConfig
import com.ebay.app.postAd.views.ImageScrollerView
import java.io.File

class AdPicturesPresenter(
    private val view: ImageScrollerView,
    private val appConfig: AppConfig
) {
    fun showPictures() {
        view.removeAllViews()
        assert(view.postingAd != null) { "PostingAd can not be null! Please set it." }
        val pictures = view.postingAd!!.pictures
        for (picture in pictures) {
            val detailsUrl = picture.detailsUrl ?: picture.papiImageUrl
            if (detailsUrl != null) {
                view.setAdImageWithUrl(detailsUrl)
            }
            val localPath = picture.localPath
            // A local file is used only when no URL exists, so a picture with neither is skipped.
            if (detailsUrl == null && localPath != null) {
                val imageFile = File(localPath)
                view.setAdImageWithFile(imageFile)
            }
        }
        // With maxValues 10, nine pictures still show the placeholder and ten do not.
        if (pictures.size < appConfig.postAdConfig.maxValues) {
            view.showAddPhotoPlaceholder()
        }
        view.scrollToEnd()
    }
}
