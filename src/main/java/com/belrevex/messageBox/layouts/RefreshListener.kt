/*
 * Adapts a Kotlin lambda to SwipeRefreshLayout's refresh callback, invoking it on each
 * pull-to-refresh.
 */
package com.belrevex.messageBox.layouts

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshListener(private val refresh: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() = refresh()
}
