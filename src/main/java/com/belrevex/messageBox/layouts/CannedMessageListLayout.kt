/*
 * Creates the canned-message list view, full width and as tall as its content, and keeps it in
 * recyclerView, which is set only once createView runs.
 */
package com.belrevex.messageBox.layouts

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.R
import com.belrevex.messageBox.views.CannedMessageListView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView

class CannedMessageListLayout : AnkoComponent<Context> {
    lateinit var recyclerView: CannedMessageListView

    override fun createView(ui: AnkoContext<Context>) = ui.run {
        // Theme 0 makes Anko use the plain context, with no theme wrapper.
        recyclerView = ankoView({ CannedMessageListView(it) }, theme = 0) {
            id = R.id.mb_id_cannedMessageRecyclerView
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT)
        }
        recyclerView
    }
}
