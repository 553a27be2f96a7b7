/*
 * Lists a conversation's messages vertically, taking its item animator and decoration from the
 * MessageBox style. The list is filled from the bottom, and the adapter is attached only while the
 * lifecycle is started.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.adapters.ConversationMessageAdapter

class ConversationMessageRecyclerView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), LifecycleContextView {
    private val adapter = ConversationMessageAdapter()
    /**
     * With stackFromEnd, messages sit at the bottom when they do not fill the screen.
     */
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false).apply {
        stackFromEnd = true
    }

    init {
        // Content changes do not resize the RecyclerView, so it can skip a full relayout.
        setHasFixedSize(true)
        setAdapter(adapter)
        itemAnimator = MessageBox.instance.provider.style.conversationRecyclerView.itemAnimator(context)
        addItemDecoration(MessageBox.instance.provider.style.conversationRecyclerView.itemDecoration(context))
        setLayoutManager(layoutManager)

        lifecycle.addObserver(this)
    }

    override fun onStart() = adapter.attachRecyclerView(this)
    override fun onStop() = adapter.detachRecyclerView()
}
