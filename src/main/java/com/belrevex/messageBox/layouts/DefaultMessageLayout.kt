/*
 * Positions the counterparty message row's views inside the ConstraintLayout that MessageLayout
 * builds. The avatar sits at the start with its bottom aligned to the message image. The image
 * follows the avatar and is capped at three quarters of the screen width. The timestamp sits below
 * the image, and the status icon follows the image, centred vertically. The constraint lambda runs
 * only when createView applies it, so the views it names already exist.
 */
package com.belrevex.messageBox.layouts

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.belrevex.messageBox.MessageBox
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.dip

class DefaultMessageLayout : MessageLayout() {

    /**
     * Read from MessageBox.instance when this object is constructed, which is before createView
     * uses it.
     */
    override val style = MessageBox.instance.provider.style.counterPartyMessageStyle


    override fun buildConstraints(constraintLayout: _ConstraintLayout): ConstraintSetBuilder.() -> Unit {
        with(constraintLayout) {
            return {
                profileImage {
                    connect(
                        START to START of PARENT_ID margin dip(8),
                        BOTTOM to BOTTOM of messageImage
                    )
                }
                messageImage {
                    connect(
                        START to END of profileImage margin dip(8),
                        TOP to TOP of PARENT_ID margin dip(4),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                    )

                    horizontalBias = 0.0f
                    // Derived from three quarters of the screen width
                    val width = constraintLayout.resources.displayMetrics.widthPixels
                    // For example, a 1080 px wide screen gives a cap of 810 px; toInt drops any
                    // fraction.
                    matchConstraintMaxWidth = (width * 0.75).toInt()

                    // 1 is ConstraintSet's MATCH_CONSTRAINT_WRAP, so a match-constraint width
                    // wraps the content but stays within the constraints and the cap.
                    matchConstraintDefaultWidth = 1
                }

                timeStamp {
                    connect(
                        START to END of profileImage margin dip(8),
                        TOP to BOTTOM of messageImage margin dip(2),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                    )

                    horizontalBias = 0.0f
                    matchConstraintDefaultWidth = 1
                }
                messageStatus {
                    connect(
                        START to END of messageImage margin dip(8),
                        TOP to TOP of PARENT_ID margin dip(4),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                    )
                    horizontalBias = 0.0f
                    matchConstraintDefaultWidth = 1
                }
            }
        }
    }
}
