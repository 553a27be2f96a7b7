/*
 * Builds a centred vertical title block with a 16sp title above a 14sp subtitle; callers fill in
 * titleText and subTitleText.
 */
package com.belrevex.messageBox.layouts

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class MessageTitleView : AnkoComponent<Context> {
    /**
     * Lateinit: reading either field before createView has run throws, and the private setter
     * leaves createView as the only place that assigns it.
     */
    lateinit var  titleText: TextView
        private set
    lateinit var  subTitleText: TextView
        private set
     override fun createView(ui: AnkoContext<Context>): View = with(ui) {
         verticalLayout {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER
                titleText = textView {
                    textSize = 16f
                }

               subTitleText = textView {
                    textSize = 14f
                }
         }
    }
}
