package com.ebay.app.common.adDetails.events

import android.content.Context
import android.widget.ImageView

/**
 * Parameters for loading an image into a gallery image view.
 *
 * @property imageUrl complete Image URL for the gallery image view
 * @property altText Alternative text for the gallery image
 * @property imageView The imageView on which the image details can be loaded
 * @property context The context
 */
class GalleryImageParams(
    val imageUrl: String?,
    val altText: String?,
    val imageView: ImageView?,
    val context: Context?
)
