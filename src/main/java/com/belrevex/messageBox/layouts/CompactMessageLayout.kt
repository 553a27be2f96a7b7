/*
 * Lays out a compact message row, styled with the system message style. The inherited view is
 * built first, then its send progress bar and status indicator are hidden. A constraint set stacks
 * the message above its timestamp, and places both after a profile image that is anchored to the
 * parent's start.
 */
package com.belrevex.messageBox.layouts

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import android.view.View
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.style.MessageBoxMessageStyle
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.dip

class CompactMessageLayout : MessageItemLayout() {
    override fun createView(ui: AnkoContext<Context>): View {
        // Visibility is changed inside apply after super.createView returns, because the progress
        // bar and status views must already exist.
        return super.createView(ui).apply {
            sendProgressBar.setVisible(false)
            messageStatus.setVisible(false)
        }
    }

    override val style: MessageBoxMessageStyle = MessageBox.instance.provider.style.systemMessageStyle

    override fun createConstraintSet(constraintLayout: _ConstraintLayout): ConstraintSetBuilder.() -> Unit = with(constraintLayout) {
        {
        profileImage {
            // Bottom-aligning with the message keeps the image level with the message's last line
            // as the message grows.
            connect(
                START to START of ConstraintSet.PARENT_ID margin dip(8),
                BOTTOM to BOTTOM of message
            )
        }

        message {
            connect(
                START to END of profileImage margin dip(8),
                TOP to TOP of ConstraintSet.PARENT_ID margin dip(4),
                BOTTOM to TOP of timeStamp margin dip(4)
            )
            horizontalBias = 0.0f
            // The width is fixed at 75% of the screen width in pixels, so a 1080 px screen gives
            // 810 px; a bias of 0 sends any slack to the end side.
            width = (constraintLayout.resources.displayMetrics.widthPixels * 0.75).toInt()
            height = ConstraintSet.WRAP_CONTENT

        }
        timeStamp {
            // Chained between the message bottom and the parent bottom, so the row's height is
            // both views plus their margins.
            connect(
                START to END of profileImage margin dip(8),
                TOP to BOTTOM of message margin dip(2),
                BOTTOM to BOTTOM of ConstraintSet.PARENT_ID margin dip(4)
            )
            horizontalBias = 0.0f
            height = ConstraintSet.WRAP_CONTENT
        }

        }
    }
}
