/*
 * Shows the conversation list and lets the user pick several conversations to delete through an
 * action mode, then offers an undo snackbar. The fragment owns a layout, a presenter built on that
 * layout, and an adapter that shares a selection tracker with the fragment; the tracker calls back
 * into the fragment to start the action mode. onStart attaches the adapter, binds the presenter
 * and restores the scroll position, while onStop saves the position and calls presenter.onDestroy.
 * Repository errors are logged and passed on through errors while a view exists.
 */
package com.belrevex.messageBox.fragments.conversationList

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.adapters.ActionModeOwner
import com.belrevex.messageBox.adapters.ConversationSelectionTracker
import com.belrevex.messageBox.adapters.ConversationAdapter
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.createView
import com.belrevex.messageBox.extensions.quantityString
import com.belrevex.messageBox.extensions.trackScreen
import com.belrevex.messageBox.layouts.ConversationListLayout
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.models.MessageBoxError
import com.belrevex.messageBox.repositories.ConversationRepository
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class ConversationListFragment : Fragment(), ActionMode.Callback, ActionModeOwner, DisposableOwner {

    private val layout: ConversationListLayout = ConversationListLayout()
    private val presenter: ConversationListPresenter = ConversationListPresenter(layout)
    /**
     * Built lazily with this fragment as its owner, but the adapter initializer below reads it
     * during construction, so the adapter and the fragment share this one tracker instance.
     */
    private val actionModeProvider: ConversationSelectionTracker by lazy {
        ConversationSelectionTracker(actionModeOwner = this)
    }

    private val adapter = ConversationAdapter(actionModeProvider = actionModeProvider)
    /**
     * Read from the global style when the fragment is constructed, so MessageBox.instance must be
     * set up before create() is called.
     */
    private val deleteIcon: Int = MessageBox.instance.provider.style.actionModeStyle.deleteImageButton

    // Layout manager state, kept across stop/start and saved instance state
    private var recyclerViewState: Parcelable? = null
    /**
     * A relay never terminates, so subscribers to errors get only the errors sent after they
     * subscribe and are never ended by one.
     */
    private val errorRelay = PublishRelay.create<MessageBoxError>()

    override val disposable = CompositeDisposable()

    val errors: Observable<MessageBoxError> = errorRelay
    private val scrollEvents: Observable<Int> = presenter.scrollSubject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on first creation; otherwise it is the state written in onSaveInstanceState under
        // the same key.
        recyclerViewState = savedInstanceState?.getParcelable("conversation_recycler_view_state")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A new subscription is made on each view creation and held in disposable, and each error
        // is logged by its errorWhile value before being relayed.
        ConversationRepository.instance.errors
            .subscribe { error: MessageBoxError ->
                Log.e("MessageBoxError", error.errorWhile.toString())
                errorRelay.accept(error)
            }
            .addTo(disposable)

        return layout.createView(this)
    }

    private fun showUndoSnackbar() {
        val view: View = layout.recyclerView
        val snackbar: Snackbar = Snackbar.make(
            view,
            quantityString(
                R.plurals.mb_string_n_conversations_removed,
                adapter.getSelectedCount()
            ),
            Snackbar.LENGTH_INDEFINITE
        )
        // This overrides the indefinite length given above, so the snackbar stays for 5 s, which
        // is 5000 ms.
        snackbar.setDuration(TimeUnit.SECONDS.toMillis(5).toInt())
        snackbar.setAction(R.string.mb_string_undo) { restoreItems() }
        snackbar.setActionTextColor(Color.WHITE)
        snackbar.show()
    }

    private fun restoreItems() {
        adapter.unsubscribe()
    }

    override fun onSelectionStarted() {
        // Multi-select, and so the action mode, is only available when the config allows deleting
        // conversations.
        if (presenter.isMultiSelectEnabled) {
            activity?.startActionMode(this)
        }
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mb_menu_conversation_delete -> {
                // The snackbar text reads adapter.getSelectedCount() when it is built, so it comes
                // before the selection is cleared and the mode is finished.
                showUndoSnackbar()
                adapter.clearSelection()
                // Finishing the mode leads the framework to call onDestroyActionMode, which resets
                // the tracker.
                mode.finish()
                true
            }
            else -> false
        }
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        activity?.let {
            // The tracker gets the mode before the menu is built; the method still returns true,
            // so the mode starts even when no activity is attached.
            actionModeProvider.setActionMode(mode)
            mode.menuInflater?.inflate(R.menu.mb_conversation_list_action_menu, menu)
            menu.findItem(R.id.mb_menu_conversation_delete).setTitle(R.string.mb_string_delete)
            menu.findItem(R.id.mb_menu_conversation_delete).setIcon(deleteIcon)
        }

        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        val deleteItem = menu.findItem(R.id.mb_menu_conversation_delete)
        // Delete is hidden while nothing is selected.
        deleteItem.isVisible = actionModeProvider.selectedCount != 0

        activity?.let {
            // The plural title follows the selected count, so 1 and 3 selections pick different
            // quantity forms of the same string.
            mode.title =
                quantityString(
                    R.plurals.mb_string_conversation_list_action_mode_title,
                    actionModeProvider.selectedCount
                )
        }

        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        actionModeProvider.reset()
    }

    override fun onStart() {
        super.onStart()
        attachAdapter()
        adapter.attachRecyclerView(layout.recyclerView)
        presenter.bind()
        // Restored after the adapter is attached and the presenter is bound; on a first start with
        // no saved state the value passed is null.
        layout.recyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
        trackScreen("MessageCenter")
    }

    override fun onStop() {
        // Saved before the adapter is detached, so the position is kept across stop and start and
        // is what onSaveInstanceState later writes.
        recyclerViewState = layout.recyclerView.layoutManager?.onSaveInstanceState()
        presenter.onDestroy()
        adapter.detachRecyclerView()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("conversation_recycler_view_state", recyclerViewState)
    }

    override fun onDestroyView() {
        // Ends the error subscription made in onCreateView, so a new view subscribes only once.
        DisposableOwner.DisposableHelper.clear(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposes what the fragment still holds once it is destroyed for good.
        DisposableOwner.DisposableHelper.dispose(this)
        super.onDestroy()
    }

    private fun attachAdapter() {
        layout.recyclerView.adapter = adapter
    }

    companion object {
        fun create(): ConversationListFragment {
            return ConversationListFragment()
        }
    }
}
