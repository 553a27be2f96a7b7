/*
 * Shows how far a profile has been completed as a row of three progress marks. Each mark has a
 * hider view on top of it. Setting progress, from code or from the layout's progress attribute,
 * works out which hiders to show, and layout always forces full width and wrapped height.
 */
package com.ebay.app.userAccount.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ebay.app.R
import kotlinx.android.synthetic.main.complete_profile_nudge_view.view.*

class CompleteProfileNudgeView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // Expected range is 0 to 3. Any other value is treated like 0.
    var progress = 0
        set(value) {
            field = value
            updateProgressViews()
        }

    init {
        // The layout must be inflated before the attribute is read, because setting progress at
        // once touches the hider views. If the attribute is missing, progress keeps its initial 0.
        LayoutInflater.from(context).inflate(R.layout.complete_profile_nudge_view, this, true)
        context.obtainStyledAttributes(attrs, R.styleable.CompleteProfileNudgeView, 0, 0).apply {
            progress = getInt(R.styleable.CompleteProfileNudgeView_progress, progress)
            recycle()
        }
    }

    private fun updateProgressViews() {
        // Progress N makes the first N hiders INVISIBLE, which keeps their space. For example, 2
        // hides hiders 1 and 2 and leaves hider 3 visible, while 0, 5 or -1 leave all three hiders
        // visible.
        when (progress) {
            1 -> applyProgressHiders(progress1 = true, progress2 = false, progress3 = false)
            2 -> applyProgressHiders(progress1 = true, progress2 = true, progress3 = false)
            3 -> applyProgressHiders(progress1 = true, progress2 = true, progress3 = true)
            else -> {
                // Default to nothing done
                applyProgressHiders(false, false, false)
            }
        }
    }

    private fun applyProgressHiders(progress1: Boolean, progress2: Boolean, progress3: Boolean) {
        complete_profile_progress_1_hider.visibility = if (progress1) View.INVISIBLE else View.VISIBLE
        complete_profile_progress_2_hider.visibility = if (progress2) View.INVISIBLE else View.VISIBLE
        complete_profile_progress_3_hider.visibility = if (progress3) View.INVISIBLE else View.VISIBLE
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The size is reset on every layout pass, so any width or height set by the parent layout
        // or in XML is replaced by full width and wrapped height.
        val lP = layoutParams
        lP.width = ViewGroup.LayoutParams.MATCH_PARENT
        lP.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams = lP
        super.onLayout(changed, left, top, right, bottom)
    }
}
