/*
 * Shows a caption followed by up to four optional drawables as inline image spans within one
 * TextView text. Setting the caption, any of the four icon properties or imagesOnNewLine calls
 * refresh, which rebuilds the whole Spannable through buildText and createIconSpan and assigns it
 * to text. The init block reads these properties from styled attributes, and each assignment
 * triggers its own rebuild. Without attributes it sets them to null, which still fires refresh
 * once per property.
 */
package com.ebay.app.common.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.utils.ViewUtils
import kotlin.properties.Delegates

/**
 * Icon height in dp, converted to pixels by ViewUtils.dpToPx at each use; each icon's width
 * follows from its own aspect ratio.
 */
private const val IMAGES_MAX_SIZE = 14

/**
 * Dynamic TextView with many option to set icons in it.
 * Supports caption and up to four icons.
 *
 * Example layout:
 *
 *   caption text, [img1], [img2], [img3], [img4]
 */
class TextWithImagesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TextView(context, attrs, defStyle) {

    /**
     * The caption on the left from icons
     */
    var caption: String? by Delegates.observable<String?>(null) { _, _, _ -> refresh() }


    /**
     * Icons are appended in the order 1 to 4 and null slots are skipped, so if only textIcon3 is
     * set it follows the caption directly.
     */
    var textIcon1: Drawable? by Delegates.observable<Drawable?>(null) { _, _, _ -> refresh() }
    var textIcon2: Drawable? by Delegates.observable<Drawable?>(null) { _, _, _ -> refresh() }
    var textIcon3: Drawable? by Delegates.observable<Drawable?>(null) { _, _, _ -> refresh() }
    var textIcon4: Drawable? by Delegates.observable<Drawable?>(null) { _, _, _ -> refresh() }

    /**
     * When true, the first shown icon is preceded by a line break as well as the comma.
     */
    var imagesOnNewLine = false
        set(value) {
            field = value
            refresh()
        }

    init {
        // styled attributes are only read when an AttributeSet is given
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.TextWithImagesView).apply {
                caption = getString(R.styleable.TextWithImagesView_text)
                textIcon1 = getDrawable(R.styleable.TextWithImagesView_textIcon1)
                textIcon2 = getDrawable(R.styleable.TextWithImagesView_textIcon2)
                textIcon3 = getDrawable(R.styleable.TextWithImagesView_textIcon3)
                textIcon4 = getDrawable(R.styleable.TextWithImagesView_textIcon4)
                imagesOnNewLine = getBoolean(R.styleable.TextWithImagesView_imagesOnNewLine,
                        imagesOnNewLine)
            }.recycle()
        } else {
            caption = null
            textIcon1 = null
            textIcon2 = null
            textIcon3 = null
            textIcon4 = null
        }
    }

    private fun refresh() {
        text = buildText()
    }

    /**
     * Build text with icons
     */
    private fun buildText(): Spannable {
        val builder = SpannableStringBuilder()
        caption?.also { builder.append(SpannableString(it)) }

        // filterNotNull runs before indexing, so index 0 is the first non-null icon, and only that
        // icon gets the line break.
        arrayOf(textIcon1, textIcon2, textIcon3, textIcon4)
                .filterNotNull()
                .forEachIndexed { i, icon -> builder.append(createIconSpan(i, icon)) }

        return builder
    }

    private fun createIconSpan(position: Int, icon: Drawable): Spannable {
        // Each icon becomes a short string whose last character, the s, is covered by the
        // ImageSpan. The leading comma separates it from the caption or the previous icon, and the
        // comma appears even when caption is null.
        val spannableString =
                if (position == 0 && imagesOnNewLine) SpannableString(",\n s") else SpannableString(", s")

        val iconSize = ViewUtils.dpToPx(IMAGES_MAX_SIZE, resources)
        // Height is fixed to iconSize and width is scaled to match. For example, iconSize 42 with
        // a 48x24 drawable gives bounds of 84 by 42. Multiplying before dividing keeps integer
        // precision.
        icon.setBounds(0, 0, iconSize * icon.intrinsicWidth / icon.intrinsicHeight, iconSize)
        spannableString.setSpan(ImageSpan(icon), spannableString.length - 1, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }
}
