/*
 * Builds one themed TextView for the legal disclaimer, sized as a full-width RecyclerView row. It
 * uses the theme passed in, or the provider's legalDisclaimerTextView style by default.
 */
package com.belrevex.messageBox.layouts

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.wrapContent

internal class LegalTextLayout constructor(
    private val theme: Int =
        MessageBox.instance.provider.style.legalDisclaimerTextView
) : AnkoComponent<Context> {

    /**
     * Only createView sets this, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var legalText: TextView

    override fun createView(ui: AnkoContext<Context>): View = with(ui) {
        legalText = themedTextView(this@LegalTextLayout.theme) {
            id = R.id.mb_id_legalDisclaimerText
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        }
        legalText
    }
}
