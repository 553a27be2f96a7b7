/*
 * Lays out a message item by anchoring the message bubble and its timestamp to the parent's end
 * edge. The send progress bar and status indicator are placed just before the bubble. The style is
 * read from the MessageBox provider, and the constraints are returned as a block for the caller to
 * run.
 */
package com.belrevex.messageBox.layouts

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.style.MessageBoxMessageStyle
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.dip

internal class ConstraintSpec constructor() : MessageItemLayout() {
    /**
     * This is evaluated once, when the object is constructed, so it keeps whatever style reference
     * the provider returned at that moment.
     */
    override val style: MessageBoxMessageStyle =
        MessageBox.instance.provider.style.myMessageStyle

    /**
     * Nothing is applied here. constraintLayout is captured so that the dip conversions and the
     * screen width are read only when the returned block runs.
     */
    override fun createConstraintSet(constraintLayout: _ConstraintLayout): ConstraintSetBuilder.() -> Unit {
        // target id 0 is the parent layout
        return {
            message {
                // The message's top ties to the parent and its bottom to the timestamp, while the
                // timestamp's top ties back to the message, so the two stack vertically across the
                // parent's height.
                connect(
                    Side.END to Side.END of 0 margin constraintLayout.dip(8),
                    Side.TOP to Side.TOP of 0 margin constraintLayout.dip(4),
                    Side.BOTTOM to Side.TOP of timeStamp margin constraintLayout.dip(4)
                )
                horizontalChainStyle = 0
                horizontalBias = 1.0f
                // three quarters of the screen width
                matchConstraintMaxWidth = (constraintLayout.resources.displayMetrics.widthPixels * 0.75).toInt()
                matchConstraintDefaultWidth = 1
            }
            timeStamp {
                connect(
                    Side.END to Side.END of 0 margin constraintLayout.dip(8),
                    Side.TOP to Side.BOTTOM of message margin constraintLayout.dip(2),
                    Side.BOTTOM to Side.BOTTOM of 0 margin constraintLayout.dip(4)
                )
                horizontalBias = 1.0f
                matchConstraintDefaultWidth = 1
            }
            sendProgressBar {
                // This uses the same three connections as messageStatus, so both views sit in the
                // same spot, 8dp before the message and centred vertically in the parent.
                connect(
                    Side.END to Side.START of message margin constraintLayout.dip(8),
                    Side.TOP to Side.TOP of 0 margin constraintLayout.dip(4),
                    Side.BOTTOM to Side.BOTTOM of 0 margin constraintLayout.dip(4)
                )
                horizontalBias = 1.0f
                matchConstraintDefaultWidth = 1
            }
            messageStatus {
                connect(
                    Side.END to Side.START of message margin constraintLayout.dip(8),
                    Side.TOP to Side.TOP of 0 margin constraintLayout.dip(4),
                    Side.BOTTOM to Side.BOTTOM of 0 margin constraintLayout.dip(4)
                )
                horizontalBias = 1.0f
                matchConstraintDefaultWidth = 1
            }
        }
    }

}
