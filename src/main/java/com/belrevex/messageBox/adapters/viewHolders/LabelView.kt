package com.belrevex.messageBox.adapters.viewHolders

import android.text.Spannable

/**
 * Display contract for a label item: the time stamp and its visibility, the profile image, and
 * styled text through a Spannable.
 */
interface LabelView {

    fun setTimeStampVisible(visible: Boolean)
    fun setProfileImageUrl(imageUrl: String)
    fun setSpannableText(spannable: Spannable)
    fun setTimeStamp(timeStampText: String)
}
