/*
 * Shows a canned message list as one horizontal row, with spacing and layout set up once in the
 * constructor and a new adapter made for each list passed to setCannedMessageList.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.adapters.CannedMessageAdapter
import com.belrevex.messageBox.adapters.itemDecorations.SpacingItemDecoration
import com.belrevex.messageBox.models.CannedMessageList
import org.jetbrains.anko.dip

class CannedMessageListView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    init {
        // Tells RecyclerView that adapter changes never resize this view, so it can skip relayout
        // of the view itself.
        setHasFixedSize(true)
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        // dip converts 4 dp to pixels for the screen density, e.g. 8 px at density 2.0.
        val marginTopInPixels = dip(4)
        addItemDecoration(SpacingItemDecoration(marginTopInPixels))
    }

    fun setCannedMessageList(cannedMessageList: CannedMessageList) {
        adapter = CannedMessageAdapter(cannedMessageList)
    }
}
