/*
 * Converts an AdPicture into a TkAdPicture that holds one link for each imageUrls entry, pairing
 * each URL with its size key.
 */
package com.ebay.app.common.models.mapping

import com.ebay.app.common.models.AdPicture
import com.ebay.app.common.models.ad.raw.TkAdPicture
import com.ebay.app.common.models.ad.raw.TkAdPictureLink

object TkAdPictureMapper {
    internal fun mapRawPicture(sourcePicture: AdPicture?): TkAdPicture {
        val tkAdPicture = TkAdPicture()
        val links = ArrayList<TkAdPictureLink>()
        if (sourcePicture != null) {
            val imageUrls = sourcePicture.imageUrls
            if (imageUrls != null) {
                for (key in imageUrls.keys) {
                    links.add(TkAdPictureLink(sourcePicture.imageUrls[key], key))
                }
            }
        }
        // Links are set only when at least one exists. A null picture or an empty map leaves links
        // at TkAdPicture's own default.
        if (!links.isEmpty()) {
            tkAdPicture.links = links
        }
        return tkAdPicture
    }
}
