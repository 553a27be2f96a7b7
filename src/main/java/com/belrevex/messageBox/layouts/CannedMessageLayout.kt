/*
 * Builds one list row: a frame with 12dp padding around a single wrap-content TextView themed by
 * the given style. The default style is read when this object is constructed, and container and
 * message are set only inside createView, so reading them earlier throws.
 */
package com.belrevex.messageBox.layouts

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.style.MessageBoxMessageStyle
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.themedTextView

class CannedMessageLayout(private val style: MessageBoxMessageStyle = MessageBox.instance.provider.style.cannedMessageStyle) : AnkoComponent<Context> {

    lateinit var container: FrameLayout
    lateinit var message: TextView
    override fun createView(ui: AnkoContext<Context>) = ui.run {
        container = frameLayout {
            // RecyclerView.LayoutParams let the frame be attached directly as a RecyclerView
            // child.
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT)
            padding = dip(12)
            // the style supplies the theme the text view is built with
            message = themedTextView(style.message) {
                id = R.id.mb_id_cannedMessage
                // Adds 4dp between lines, while the multiplier of 1 keeps the font's own spacing.
                setLineSpacing(dip(4f).toFloat(), 1f)
            }.lparams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        }
        container
    }
}
