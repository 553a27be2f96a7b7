package com.ebay.app.common.adDetails.pager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ebay.app.R

/**
 * A pager item which displays a static {@link Drawable} resource
 */
class ResourcePagerItem(
    private val mImageResId: Int, private val mBackgroundColor: Int = -1
) : PagerItem {

    override fun createView(position: Int,parent: ViewGroup, viewClickListener: View.OnClickListener?): View {
        val image = ImageView(parent.context)
        // -1 means no background color was given
        if(-1!=mBackgroundColor){
            // This colors the parent container, not the image.
            parent.setBackgroundColor(mBackgroundColor)
        }
        image.setBackgroundResource(R.color.windowBackground)
        // Draws the image at 60% of the view size, scaled around its center.
        image.scaleX = 0.6f
        image.scaleY = 0.6f
        image.setImageResource(mImageResId)
        return image
    }
}
