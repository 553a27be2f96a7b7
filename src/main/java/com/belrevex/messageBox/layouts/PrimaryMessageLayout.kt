/*
 * Lays out an outgoing message row, styled with the provider's own-message style. The message
 * image hugs the parent's end at 75% of the screen width, and the timestamp sits under it on the
 * same side. The status indicator is placed just before the image's start, and the send progress
 * bar overlays the image.
 */
package com.belrevex.messageBox.layouts

import androidx.constraintlayout.widget.ConstraintSet
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.style.MessageBoxMessageStyle
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.dip

class PrimaryMessageLayout : MessageLayout() {

    override val style: MessageBoxMessageStyle = MessageBox.instance.provider.style.myMessageStyle

    override fun buildConstraints(constraintLayout: _ConstraintLayout): ConstraintSetBuilder.() -> Unit = with(constraintLayout) {
        {

            messageImage {
                connect(
                    END to END of ConstraintSet.PARENT_ID margin dip(8),
                    TOP to TOP of ConstraintSet.PARENT_ID  margin dip(4),
                    BOTTOM to BOTTOM of ConstraintSet.PARENT_ID margin dip(4)
                )
                // A bias of 1 sends leftover space to the start side, keeping the image
                // end-aligned; a 1080 px screen gives an 810 px wide image.
                horizontalBias = 1.0f
                width = (constraintLayout.resources.displayMetrics.widthPixels * 0.75).toInt()
            }

              timeStamp {
                   connect(
                       END to END of ConstraintSet.PARENT_ID margin dip(8),
                       TOP to BOTTOM of messageImage margin dip(2),
                       BOTTOM to BOTTOM of ConstraintSet.PARENT_ID margin dip(4)
                   )
                   // Matches the image's end bias so the timestamp lines up under the image's end
                   // edge.
                   horizontalBias = 1.0f
               }

                messageStatus {
                      // The status is anchored to the image's start rather than the parent, so it
                      // moves with the image's width.
                      connect(
                          END to START of messageImage margin dip(8),
                          TOP to TOP of ConstraintSet.PARENT_ID margin dip(4),
                          BOTTOM to BOTTOM of ConstraintSet.PARENT_ID margin dip(4)
                      )
                      horizontalBias = 1.0f
                  }

                // the progress bar sits on top of the message image
                sendProgressBar {
                    // Pinning all four sides to the image centres the bar within the image's
                    // bounds.
                    connect(
                        START to START of messageImage ,
                        END to END of messageImage ,
                        TOP to TOP of messageImage,
                        BOTTOM to BOTTOM of messageImage
                    )
                }
        }
    }

}
