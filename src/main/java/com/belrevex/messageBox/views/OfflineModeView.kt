/*
 * Shows a not-connected text while the conversation repository reports that its data comes from
 * disk. It subscribes to the repository's data source on each lifecycle start and clears the
 * subscription on stop, so the view reacts only between those events.
 */
package com.belrevex.messageBox.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.belrevex.messageBox.R
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.extensions.subscribeIoObserveMain
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.models.DataSource
import com.belrevex.messageBox.repositories.ConversationRepository
import io.reactivex.disposables.CompositeDisposable

internal class OfflineModeView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TextView(context, attrs, defStyleAttr), LifecycleContextView {

    private val disposables = CompositeDisposable()
    /**
     * The shared repository instance, read once when the view is constructed.
     */
    private val networkRepository = ConversationRepository.instance

    init {
        id = R.id.mb_id_offlineModeView
        text = context.getString(R.string.mb_string_not_connected)
        // Registering in init makes the view follow the owner's lifecycle from construction on,
        // even before it is attached to a window.
        registerLifecycleObserver()
    }

    private fun registerLifecycleObserver() {
        lifecycle.addObserver(this)
    }

    override fun onStart() {
        super.onStart()
        // Each start adds a new subscription, so onStop has to clear it. Otherwise repeated start
        // and stop cycles would stack subscriptions.
        subscribeToNetworkState()
    }

    override fun onStop() {
        super.onStop()
        // clear disposes the subscriptions but keeps the container usable for the next onStart,
        // unlike dispose.
        disposables.clear()
    }

    private fun subscribeToNetworkState() {
        networkRepository.dataSource
                .subscribeIoObserveMain()
                .subscribeWithErrorLog {
                    // Visibility follows each emitted value: DISK shows the notice, and every
                    // other DataSource hides it.
                    setVisible(it == DataSource.DISK)
                }
                .addTo(disposables)
    }
}
