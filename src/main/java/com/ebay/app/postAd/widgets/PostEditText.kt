package com.ebay.app.postAd.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewManager
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.widgets.MaterialEditText
import org.jetbrains.anko.custom.ankoView

class PostEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? =
            /* attrs = */ null, defStyleAttr: Int = 0
) : MaterialEditText(context, attrs, defStyleAttr) {
    init {
        // Add some extra bottom padding to move the floating label further from the edit text
        setExtraBottomPaddingForFloatingLabel(resources.getDimensionPixelOffset(R.dimen.postad_spoke_label_floating_label_bottom_padding))
        setHideUnderline(true)
        // The error text is hidden, so errors set on this field are not shown below it.
        setHideErrorText(true)
        setBaseHintTextColor(resources.getColor(R.color.post_label_views_hint_color))
        setUseCustomHintTextColor(true)
        // Typeface comes from the shared post-ad config.
        setAccentTypeface(AppConfig.instanceOf().postAdConfig.loadFont(context))
    }

    companion object {
        /**
         * Adds a PostEditText to a view built with the layout DSL, set up by init.
         */
        inline fun ViewManager.textInputField(init: PostEditText.() -> Unit): PostEditText =
                ankoView({ PostEditText(it) }, 0, init)
    }
}
