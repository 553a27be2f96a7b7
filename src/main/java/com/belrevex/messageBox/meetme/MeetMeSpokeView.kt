/*
 * Shows a text field styled as a read-only display box, with a small red error line pinned under
 * it, inside a white frame padded by 24dp. The input is neither focusable nor clickable, so it
 * cannot be edited and no keyboard opens. Taps reach callers through `getClicks` instead. Callers
 * fill in the text, hint, error and trailing icon through the setters.
 */
package com.belrevex.messageBox.meetme

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.belrevex.messageBox.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class MeetMeSpokeView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var spokeText: TextInputEditText
    private lateinit var spokeInputLayout: TextInputLayout
    private lateinit var spokeError: TextView

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Resolves the theme's borderless ripple to a resource id, or 0 when the theme lacks it.
        // The TypedArray must be recycled after reading.
        val tva = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackgroundBorderless))
        val selectableItemBackgroundBorderless = tva.getResourceId(0, 0)
        tva.recycle()

        val layout = FrameLayout(context)
        layout.setBackgroundColor(Color.WHITE)

        val container = TextInputLayout(context)
        container.setBackgroundResource(selectableItemBackgroundBorderless)
        // The spoke style is applied through a themed context
        spokeText = TextInputEditText(ContextThemeWrapper(context, R.style.mb_style_meetme_hub_spoke))
        with(spokeText) {
            maxLines = 1
            background = null
            isClickable = false
            // With focus disabled the field only displays text; editing is not possible.
            isFocusable = false
        }

        container.addView(spokeText)
        val margin = dip(16)
        container.layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
            setMargins(margin, margin, margin, margin)
        }
        layout.addView(container)
        spokeInputLayout = container

        spokeError = TextView(context).apply {
            setTextColor(Color.RED)
            maxLines = 1
            textSize = 12F
        }
        layout.addView(spokeError)

        // Gravity BOTTOM places the error at the bottom of the frame's content area, 2dp above the
        // 24dp padding, beneath the input's 16dp bottom margin.
        spokeError.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM
            bottomMargin = dip(2)
            leftMargin = dip(4)
        }

        layout.setPadding(dip(24), dip(24), dip(24), dip(24))
        addView(layout)
    }

    fun setError(text: String) {
        spokeError.text = text
    }

    fun setText(text: String) {
        spokeText.setText(text)
    }

    fun setHint(id: Int) {
        // The hint goes on the `TextInputLayout`, not the edit text, so the layout manages its
        // floating label.
        spokeInputLayout.hint = context?.getString(id)
    }

    /**
     * RxBinding registers a click listener on subscribe, and in Android setting a click listener
     * makes the view clickable again despite `isClickable = false`.
     */
    fun getClicks(): Observable<Unit> = spokeText.clicks()

    fun setCompoundDrawableRight(id: Int) {
        // Zeros clear the other three sides, so only the right drawable is shown. Passing 0
        // removes the icon.
        spokeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0)
    }
}
