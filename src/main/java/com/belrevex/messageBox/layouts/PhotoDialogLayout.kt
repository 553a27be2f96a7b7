/*
 * Builds the content of a photo-source dialog: a bold title, a divider, a camera row, a thinner
 * divider and a gallery row, stacked vertically. Each time a row is tapped, it calls the
 * cameraClick or galleryClick callback supplied to the constructor.
 */
package com.belrevex.messageBox.layouts

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.belrevex.messageBox.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

internal class PhotoDialogLayout(
    private val cameraClick: () -> Unit,
    private val galleryClick: () -> Unit
) : AnkoComponent<Context> {

    private lateinit var cameraButton: View
    private lateinit var galleryButton: View

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        // The width wraps its content but never drops below 280dp, and the matchParent rows
        // stretch to fill it.
        verticalLayout {
            orientation = LinearLayout.VERTICAL
            minimumWidth = dip(280)
            layoutParams = ViewGroup.LayoutParams(wrapContent, wrapContent)
            textView(R.string.mb_string_send_photo_dialog_title) {
                textSize = 16f
                padding = dip(16)
                // 8388627 = Gravity.START | Gravity.CENTER_VERTICAL
                gravity = 8388627
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(width = matchParent, height = dip(56))
            // Because it is clickable, the divider consumes touches that land on it.
            view {
                isClickable = true
                backgroundColor = Color.LTGRAY
            }.lparams(width = matchParent, height = dip(2))
            // lparams returns the same TextView, so the row can be stored here and given its click
            // listener afterwards.
            cameraButton = textView(R.string.mb_string_camera) {
                textSize = 16f
                padding = dip(16)
                gravity = 8388627
            }.lparams(width = matchParent, height = dip(56))
            cameraButton.setOnClickListener { cameraClick() }

            //divider
            view {
                isClickable = true
                backgroundColor = Color.LTGRAY
            }.lparams(width = matchParent, height = 1)

            galleryButton = textView(R.string.mb_string_gallery) {
                textSize = 16f
                padding = dip(16)
                gravity = 8388627
            }.lparams(width = matchParent, height = dip(56))
            galleryButton.setOnClickListener { galleryClick() }
        }
    }
}
