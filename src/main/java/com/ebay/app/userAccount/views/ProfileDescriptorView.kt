/*
 * Shows one profile descriptor line: an optional leading image followed by a captioned text view
 * that can hold up to four inline icons. The icon property keeps its value and shows or collapses
 * the image. The caption and text-icon properties only pass their values on to the inner text
 * view. All of them can be set from XML attributes when the view is inflated, or later from code.
 */
package com.ebay.app.userAccount.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ebay.app.R
import kotlinx.android.synthetic.main.profile_descriptor_view.view.*

class ProfileDescriptorView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Only this property keeps its value, because updateIconVisibility reads it back after each
    // assignment.
    var icon: Drawable? = null
        set(value) {
            field = value
            updateIconVisibility()
        }

    // The value is passed on to the inner text view and never stored here. The same holds for the
    // other three text icons and for text.
    var textIcon1: Drawable? = null
        set(value) {
            profile_descriptor_text.textIcon1 = value
        }

    var textIcon2: Drawable? = null
        set(value) {
            profile_descriptor_text.textIcon2 = value
        }

    var textIcon3: Drawable? = null
        set(value) {
            profile_descriptor_text.textIcon3 = value
        }

    var textIcon4: Drawable? = null
        set(value) {
            profile_descriptor_text.textIcon4 = value
        }

    var text: String? = null
        set(value) {
            profile_descriptor_text.caption = value
        }

    init {
        // Inflation comes first because every property setter below writes to child views.
        LayoutInflater.from(context).inflate(R.layout.profile_descriptor_view, this, true)
        if (context != null) {
            // Attributes left out of the XML come back as null, so a descriptor with no icon
            // attribute starts with its image hidden.
            context.obtainStyledAttributes(attrs, R.styleable.ProfileDescriptorView, 0, 0).apply {
                icon = getDrawable(R.styleable.ProfileDescriptorView_icon)
                textIcon1 = getDrawable(R.styleable.ProfileDescriptorView_textIcon1)
                textIcon2 = getDrawable(R.styleable.ProfileDescriptorView_textIcon2)
                textIcon3 = getDrawable(R.styleable.ProfileDescriptorView_textIcon3)
                textIcon4 = getDrawable(R.styleable.ProfileDescriptorView_textIcon4)
                text = getString(R.styleable.ProfileDescriptorView_text)
                recycle()
            }
        } else {
            // Without a context no attributes can be read, so every property is set to null. That
            // still runs updateIconVisibility, which hides the image.
            icon = null
            textIcon1 = null
            textIcon2 = null
            textIcon3 = null
            textIcon4 = null
            text = null
        }
    }

    private fun updateIconVisibility() {
        profile_descriptor_image.setImageDrawable(icon)
        // GONE rather than INVISIBLE, so a line with no icon takes no space for it and its text
        // starts at the edge.
        if (icon == null) {
            profile_descriptor_image.visibility = View.GONE
        } else {
            profile_descriptor_image.visibility = View.VISIBLE
        }
    }
}
