/*
 * Lays out an incoming message row in the counterparty style by returning a constraint-builder
 * lambda for the inherited views. The avatar sits at the start, the bubble beside it at the top
 * and the timestamp under the bubble. The progress bar and status share one slot after the bubble.
 * The lambda is built inside with(constraintLayout), so dip and resources resolve against that
 * layout when the lambda later runs.
 */
package com.belrevex.messageBox.layouts

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.style.MessageBoxMessageStyle
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.dip

class ConstraintMessageBoxLayout : MessageItemLayout() {
    /**
     * Read once from the MessageBox singleton's provider when this layout is constructed.
     */
    override val style: MessageBoxMessageStyle = MessageBox.instance.provider.style.counterPartyMessageStyle

    override fun createConstraintSet(
        constraintLayout: _ConstraintLayout
    ): ConstraintSetBuilder.() -> Unit {
        with(constraintLayout) {
            return {
                // The avatar's bottom is aligned with the bubble's bottom, so it follows the
                // bubble rather than the timestamp; 0 here means the parent.
                profileImage {
                    connect(
                        START to START of 0 margin dip(8),
                        BOTTOM to BOTTOM of message
                    )
                }

                message {
                    connect(
                        START to END of profileImage margin dip(8),
                        TOP to TOP of 0 margin dip(4),
                        BOTTOM to TOP of timeStamp margin dip(4)
                    )

                    // Bias 0 puts any free horizontal space after the bubble. The width cap below
                    // gives (1080 * .75).toInt() = 810 px on a 1080 px wide screen.
                    horizontalBias = 0F

                    // the message bubble may take at most three quarters of the screen width
                    matchConstraintMaxWidth =
                            (resources.displayMetrics.widthPixels * .75).toInt()
                    matchConstraintMinWidth = 1
                }

                // The timestamp is chained under the bubble with a 2 dp gap and pinned to the
                // parent's bottom, so the two stack to fill the row height.
                timeStamp {
                    connect(
                        START to END of profileImage margin dip(8),
                        TOP to BOTTOM of message margin dip(2),
                        BOTTOM to BOTTOM of 0 margin dip(4)
                    )

                    horizontalBias = 0F

                    matchConstraintMinWidth = 1
                }

                // This has the same constraints as messageStatus, so both sit in one spot after
                // the bubble, between the row's top and bottom margins.
                sendProgressBar {
                    connect(
                        START to END of message margin dip(8),
                        TOP to TOP of 0 margin dip(4),
                        BOTTOM to BOTTOM of 0 margin dip(4)
                    )

                    horizontalBias = 0F

                    matchConstraintMinWidth = 1
                }

                messageStatus {
                    connect(
                        START to END of message margin dip(8),
                        TOP to TOP of 0 margin dip(4),
                        BOTTOM to BOTTOM of 0 margin dip(4)
                    )

                    horizontalBias = 0F

                    matchConstraintMinWidth = 1
                }
            }
        }
    }
}
