/*
 * Builds a full-size FrameLayout holding one ImageView with a black background that fills it.
 * imageView is assigned inside createView, so callers can read it and set an image only after
 * createView has run.
 */
package com.belrevex.messageBox.layouts

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent

internal class ImageViewLayout : AnkoComponent<Any> {
    lateinit var imageView: ImageView
    override fun createView(ui: AnkoContext<Any>) = with(ui) {
        frameLayout {
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
            imageView = imageView {
                backgroundColor = Color.BLACK
            }.lparams(matchParent, matchParent)
        }
    }
}
