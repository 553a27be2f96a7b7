/*
 * Keeps the selected conversation ids in insertion order and pushes them to
 * activatedConversationsSubject after every activate, deactivate and reset. Selecting the first id
 * notifies the ActionModeOwner. The ActionMode later stored by setActionMode is what
 * isActionModeActive reads and what gets invalidated after each change. Removing the last id
 * finishes that action mode. Nothing changes unless config.canDeleteConversation is true.
 */
package com.belrevex.messageBox.adapters

import android.view.ActionMode
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxConfig
import io.reactivex.subjects.BehaviorSubject

/**
 * Handles all things that have to do with having extra actions displayed on a TopBar when selecting message threads.
 */
class ConversationSelectionTracker(
        private val config: MessageBoxConfig = MessageBox.instance.provider.config,
        private val actionModeOwner: ActionModeOwner
) {

    private val mutableActivatedConversations: LinkedHashSet<String> = LinkedHashSet() // Track ordering of elements
    private var actionMode: ActionMode? = null

    val activatedConversations: Set<String>
        get() = mutableActivatedConversations

    /**
     * Each emission is the same backing set object, not a copy, so subscribers also see its later
     * changes. It starts with the empty set, so it emits as soon as it is subscribed.
     */
    val activatedConversationsSubject: BehaviorSubject<Set<String>> =
            BehaviorSubject.createDefault(activatedConversations)

    val selectedCount: Int
        get() = activatedConversations.size

    val isActionModeActive: Boolean
        get() = actionMode != null

    fun setActionMode(actionMode: ActionMode) {
        this.actionMode = actionMode
    }

    fun reset() {
        actionMode = null
        mutableActivatedConversations.clear()
        activatedConversationsSubject.onNext(activatedConversations)
    }

    /**
     * Unlike reset, this keeps actionMode and sends nothing to the subject.
     */
    fun clearActivatedConversations() {
        mutableActivatedConversations.clear()
    }

    private fun startSelection() {
        actionModeOwner.onSelectionStarted()
    }

    /**
     * The owner is told before the first id is added, so selectedCount is still 0 when
     * onSelectionStarted runs.
     */
    private fun activate(identifier: String) {
        if (selectedCount == 0) {
            startSelection()
        }

        mutableActivatedConversations.add(identifier)
        activatedConversationsSubject.onNext(activatedConversations)
        invalidateActionMode()
    }

    /**
     * Finishing the action mode here does not clear the actionMode field.
     */
    private fun deactivate(identifier: String) {
        mutableActivatedConversations.remove(identifier)

        if (selectedCount == 0) {
            finishActionMode()
        }
        activatedConversationsSubject.onNext(activatedConversations)
        invalidateActionMode()
    }

    private fun finishActionMode() {
        actionMode?.finish()
    }

    private fun invalidateActionMode() {
        actionMode?.invalidate()
    }

    /**
     * activated is the current state: true deselects the id and false selects it.
     */
    fun toggleConversation(identifier: String, activated: Boolean) {
        if (config.canDeleteConversation) {
            if (activated) {
                deactivate(identifier)
            } else {
                this.activate(identifier)
            }
        }
    }
}
