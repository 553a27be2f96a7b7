/*
 * A vertical message list whose item animator and decoration come from the MessageBox provider
 * style, with scrolling done by SlowScrollingLinearLayoutManager.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.adapters.layoutManagers.SlowScrollingLinearLayoutManager

class MessageListView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    init {
        setHasFixedSize(true)
        // Both factories are called once here with this view's context, so MessageBox.instance
        // must be set before construction. The style is read only at that time.
        itemAnimator = MessageBox.instance.provider.style.conversationsListRecyclerView.itemAnimator(context)
        addItemDecoration(MessageBox.instance.provider.style.conversationsListRecyclerView.itemDecoration(context))
        layoutManager = SlowScrollingLinearLayoutManager(context, VERTICAL, false)
    }

}
