/*
 * Vertical tile that shows a drawable above a title. The home category row uses its setters to
 * fill it in, colour it and switch the icon on or off.
 */
package com.ebay.app.home.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.ebay.app.R
import com.ebay.core.logging.StringUtils

/**
 * A single category button of the home feed, showing an icon above a title.
 */
class FeedCategoryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon: ImageView
    private val title: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.feed_category_button, this, true)
        icon = findViewById(R.id.image)
        title = findViewById(R.id.title)
    }

    fun setImageResource(@DrawableRes resId: Int) {
        icon.setImageResource(resId)
    }

    fun setText(text: String) {
        title.text = StringUtils.capitalizeWords(text)
    }

    fun showTextOnly() {
        // INVISIBLE rather than GONE keeps the icon's space, so text-only tiles keep the same
        // layout as tiles with icons.
        icon.visibility = View.INVISIBLE
        title.visibility = View.VISIBLE
    }

    fun showIconAndText() {
        icon.visibility = View.VISIBLE
        title.visibility = View.VISIBLE
    }

    fun setImageColor(@ColorInt color: Int) {
        // SRC_ATOP paints the colour only over the icon's opaque pixels, which tints its shape and
        // keeps its transparent parts.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    fun setTextColor(@ColorInt color: Int) {
        title.setTextColor(color)
    }
}
