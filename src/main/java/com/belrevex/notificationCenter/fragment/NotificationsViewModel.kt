/*
 * Builds the notification screen's state by merging four sources (the observed notifications, the
 * current selection, the page-loader flag and the welcome-notification state) into one item list,
 * which is rebuilt whenever any of them emits. Pages are fetched through the load use case, using
 * the last shown notification id as the cursor and a page size read once at construction. Deletion
 * works in two steps: a local delete emits the removed item or items, then a remote delete or an
 * undo re-add follows. Selection drives hasSelection, actionInProgress and deletionEnabled.
 * endReached and loadMoreVisibility together decide whether another page may be requested.
 */
package com.belrevex.notificationCenter.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.belrevex.notificationCenter.base.ResultCallback
import com.belrevex.notificationCenter.base.ResultCallbackAdapter
import com.belrevex.notificationCenter.base.SingleLiveEvent
import com.belrevex.notificationCenter.entity.DeleteNotificationDescriptor
import com.belrevex.notificationCenter.entity.DeleteNotificationsDescriptor
import com.belrevex.notificationCenter.entity.EmptyModel
import com.belrevex.notificationCenter.entity.ListItem
import com.belrevex.notificationCenter.entity.LoadNotificationsDescriptor
import com.belrevex.notificationCenter.entity.NotificationAction
import com.belrevex.notificationCenter.entity.NotificationModel
import com.belrevex.notificationCenter.entity.NotificationStatus
import com.belrevex.notificationCenter.entity.Notifications
import com.belrevex.notificationCenter.entity.WelcomeNotificationModel
import com.belrevex.notificationCenter.entity.NotificationModelItem
import com.belrevex.notificationCenter.extensions.observeNonNullSource
import com.belrevex.notificationCenter.extensions.postValueIfMutable
import com.belrevex.notificationCenter.extensions.setValueIfMutable
import com.belrevex.notificationCenter.usecase.AddNotificationUseCase
import com.belrevex.notificationCenter.usecase.AddNotificationsUseCase
import com.belrevex.notificationCenter.usecase.DeleteNotificationLocallyUseCase
import com.belrevex.notificationCenter.usecase.DeleteNotificationUseCase
import com.belrevex.notificationCenter.usecase.SaveWelcomeNotificationStateUseCase
import com.belrevex.notificationCenter.usecase.DeleteNotificationsLocallyUseCase
import com.belrevex.notificationCenter.usecase.DeleteNotificationsUseCase
import com.belrevex.notificationCenter.usecase.GetNotificationCountUseCase
import com.belrevex.notificationCenter.usecase.GetPrimarySettingUseCase
import com.belrevex.notificationCenter.usecase.GetSecondarySettingUseCase
import com.belrevex.notificationCenter.usecase.LoadNotificationsUseCase
import com.belrevex.notificationCenter.usecase.ObserveNotificationsUseCase
import com.belrevex.notificationCenter.usecase.TrackAnalyticsEventUseCase
import com.belrevex.notificationCenter.usecase.TrackBulkDeleteEventUseCase
import com.belrevex.notificationCenter.usecase.TrackBulkDeleteUseCase
import com.belrevex.notificationCenter.usecase.TrackDeleteEventUseCase
import com.belrevex.notificationCenter.usecase.TrackDeleteUseCase
import com.belrevex.notificationCenter.usecase.WelcomeNotificationQueryUseCase

internal class NotificationsViewModel(
    getNotificationsUseCase: ObserveNotificationsUseCase = ObserveNotificationsUseCase(),
    getNotificationsLimitUseCase: GetNotificationCountUseCase = GetNotificationCountUseCase(),
    getWelcomeNotificationStateUseCase: WelcomeNotificationQueryUseCase = WelcomeNotificationQueryUseCase(),
    isDeletionEnabledUseCase: GetPrimarySettingUseCase = GetPrimarySettingUseCase(),
    isShowWelcomeNotificationUseCase: GetSecondarySettingUseCase = GetSecondarySettingUseCase(),
    private val saveWelcomeNotificationStateUseCase: SaveWelcomeNotificationStateUseCase = SaveWelcomeNotificationStateUseCase(),
    private val loadNotificationsUseCase: LoadNotificationsUseCase = LoadNotificationsUseCase(),
    private val deleteNotificationLocallyUseCase: DeleteNotificationLocallyUseCase = DeleteNotificationLocallyUseCase(),
    private val deleteNotificationUseCase: DeleteNotificationUseCase = DeleteNotificationUseCase(),
    private val addNotificationUseCase: AddNotificationUseCase = AddNotificationUseCase(),
    private val deleteNotificationsLocallyUseCase: DeleteNotificationsLocallyUseCase = DeleteNotificationsLocallyUseCase(),
    private val deleteNotificationsUseCase: DeleteNotificationsUseCase = DeleteNotificationsUseCase(),
    private val addNotificationsUseCase: AddNotificationsUseCase = AddNotificationsUseCase(),
    private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(),
    private val trackDeleteNotificationEventUseCase: TrackDeleteUseCase = TrackDeleteUseCase(),
    private val trackDeleteNotificationsEventUseCase: TrackBulkDeleteUseCase = TrackBulkDeleteUseCase(),
    private val trackUndoDeleteNotificationEventUseCase: TrackDeleteEventUseCase = TrackDeleteEventUseCase(),
    private val trackUndoDeleteNotificationsEventUseCase: TrackBulkDeleteEventUseCase = TrackBulkDeleteEventUseCase()
) : ViewModel() {
    // Starts false and is rewritten after every successful page; only canLoadMore reads it.
    private var endReached = false
    private val notifications = getNotificationsUseCase.observeNotifications(Unit)
    private val welcomeNotificationState = getWelcomeNotificationStateUseCase.execute(Unit)
    private val loadMoreVisibility: LiveData<Boolean> = MutableLiveData()
    // Rebuilt by rebuildItems each time notifications, selectedNotifications, loadMoreVisibility
    // or welcomeNotificationState emits (see init).
    val notificationItems: LiveData<List<NotificationModelItem>> = MediatorLiveData()
    val hasNotifications: LiveData<Boolean> = Transformations.map(notificationItems) {
        it.isNotEmpty()
    }
    val emptyStateVisibility: LiveData<Boolean> = Transformations.map(hasNotifications) {
        !it
    }
    val hasSelection: LiveData<Boolean> = MediatorLiveData()
    val clearSelectionEvent: LiveData<Unit> = SingleLiveEvent()
    val loadingMore: LiveData<Boolean> = MutableLiveData()
    val actionInProgress: LiveData<Boolean> = MutableLiveData()
    val deletionEnabled: LiveData<Boolean> = MutableLiveData()
    val deletedItem: LiveData<ListItem> = SingleLiveEvent()
    val deletedItems: LiveData<List<ListItem>> = SingleLiveEvent()
    val errorMessage: LiveData<String> = SingleLiveEvent()
    // Posted only after a successful load that had no cursor, which is the path loadMore takes.
    val loadMoreEvent: LiveData<Unit> = MutableLiveData()
    private val selectedNotifications = MutableLiveData<List<ListItem>>()
    // Read once at construction, so every page request uses the same size and the same end-of-list
    // threshold.
    private val pageSize = getNotificationsLimitUseCase.getCount(Unit)
    // Read once at construction; toggleSelection and the selection observer rely on it staying
    // fixed.
    private val isDeletionEnabled: Boolean =
        isDeletionEnabledUseCase.execute(Unit)
    private val showWelcomeNotification: Boolean =
        isShowWelcomeNotificationUseCase.execute(Unit)

    // Shared by loadPage and both remote deletes, so a failure from any of them ends up in
    // errorMessage.
    private val errorObserver = object : ResultCallbackAdapter<Unit>() {
        override fun onError(error: Throwable) {
            (errorMessage as SingleLiveEvent<String>).postValueIfMutable(error.message)
        }
    }

    init {
        // Seeds the flag from the setting before any selection exists; the selection observer
        // later lowers it while items are selected.
        deletionEnabled.setValueIfMutable(isDeletionEnabled)
        hasSelection.observeNonNullSource(selectedNotifications) {
            val hasSelectionCurrent = hasSelection.value
            // hasSelection starts with no value, so the first selection emission always takes this
            // branch and sets it. After that, this branch runs only when the selection flips
            // between empty and non-empty.
            if (hasSelectionCurrent != !it.isEmpty()) {
                val hasSelectionNew = !it.isEmpty()
                // Selecting items sets actionInProgress false and turns off deletionEnabled;
                // clearing the selection sets actionInProgress true and restores deletionEnabled
                // to the setting.
                actionInProgress.setValueIfMutable(!hasSelectionNew)
                deletionEnabled.setValueIfMutable(!hasSelectionNew && isDeletionEnabled)
                hasSelection.setValueIfMutable(hasSelectionNew)
            } else {
                // Selection changed while the selection state itself stayed the same
                clearSelectionEvent.setValueIfMutable(Unit)
            }
        }
        notificationItems.observeNonNullSource(notifications) {
            rebuildItems()
        }
        notificationItems.observeNonNullSource(selectedNotifications) {
            rebuildItems()
        }
        notificationItems.observeNonNullSource(loadMoreVisibility) {
            rebuildItems()
        }
        notificationItems.observeNonNullSource(welcomeNotificationState) {
            rebuildItems()
        }
    }

    private fun rebuildItems() {
        val welcomeMessageNotification = welcomeNotificationState.value
        // Sources that have not emitted yet count as an empty list or a hidden loader, so the
        // first source to emit still produces a valid list.
        val notificationList = notifications.value ?: listOf()
        val selectedItems = selectedNotifications.value ?: listOf()
        val showLoadMoreLoader = loadMoreVisibility.value ?: false

        // Side effect on every rebuild: while the stored state is still Initialized, it is saved
        // as Saw with the same dateCreated.
        if (welcomeMessageNotification is NotificationStatus.Initialized) {
            saveWelcomeNotificationStateUseCase.execute(
                NotificationStatus.Saw(
                    dateCreated = welcomeMessageNotification.dateCreated
                )
            )
        }

        // Each notification becomes a NotificationModel, marked selected when an equal item is in
        // the selection list.
        val items: MutableList<NotificationModelItem> = notificationList.map {
            NotificationModel(
                it, selectedItems.contains(it)
            )
        }.toMutableList()
        // The welcome item goes after the regular notifications, and only when its state exists,
        // reports isSeen() and the setting allows it.
        if (welcomeMessageNotification != null && welcomeMessageNotification.isSeen()) {
            if (showWelcomeNotification) {
                val isSelected: Boolean = selectedItems.contains(welcomeMessageNotification)
                val welcomeItem = WelcomeNotificationModel(
                    state = welcomeMessageNotification,
                    selected = isSelected
                )
                items.add(welcomeItem)
            }
        }

        // The loader row is always appended last, after the welcome item.
        if (showLoadMoreLoader) {
            items.add(EmptyModel())
        }
        notificationItems.setValueIfMutable(items.toList())
    }

    fun trackVisit() {
        trackAnalyticsEventUseCase.execute(NotificationAction.EmptyAction)
    }

    // Loads the first page (no cursor), shown through loadingMore rather than loadMoreVisibility,
    // so canLoadMore is not blocked meanwhile.
    fun loadMore() {
        loadingMore.setValueIfMutable(true)
        loadPage {
            loadingMore.postValueIfMutable(false)
        }
    }

    // Shows the loader row, which also makes canLoadMore false until the page completes.
    fun refresh() {
        loadMoreVisibility.setValueIfMutable(true)
        // Nothing is fetched until notifications have been observed, nor for an empty list, which
        // has no last id; the loader is hidden again then.
        notifications.value?.run {
            if (isEmpty()) {
                loadMoreVisibility.setValueIfMutable(false)
                return
            }
            // The id of the last item held is the cursor for the next page.
            val lastNotificationId = last().id
            loadPage(lastNotificationId) {
                loadMoreVisibility.postValueIfMutable(false)
            }
        }
    }

    private fun loadPage(
        lastNotificationId: String? = null,
        onComplete: () -> Unit
    ) {
        // onComplete runs first in both outcomes, so the caller's loading flag is cleared even
        // when the load fails.
        val callback = object : ResultCallback<Notifications> {
            override fun onSuccess(data: Notifications) {
                onComplete()
                // A short page marks the end: with pageSize 20, a page of 12 sets endReached true,
                // while a full page of 20 leaves it false.
                endReached = data.notifications.size < pageSize
                if (lastNotificationId == null) {
                    loadMoreEvent.postValueIfMutable(Unit)
                }
            }

            override fun onError(error: Throwable) {
                onComplete()
                errorObserver.onError(error)
            }
        }
        loadNotificationsUseCase.execute(
            LoadNotificationsDescriptor(lastNotificationId, pageSize, callback)
        )
    }

    // False once a short page has arrived or while the page loader row is shown.
    fun canLoadMore() = !endReached && loadMoreVisibility.value != true

    // Removes the item locally and emits it through deletedItem. deleteNotification or
    // undoDeleteNotification then sets actionInProgress back to true.
    fun deleteLocally(item: ListItem) {
        actionInProgress.setValueIfMutable(false)

        deleteNotificationLocallyUseCase.deleteNotification(item)
        deletedItem.setValueIfMutable(item)
    }

    // The remote delete reports failures through errorObserver into errorMessage; the delete is
    // tracked right after it is requested.
    fun deleteNotification(item: ListItem) {
        deleteNotificationUseCase.deleteNotification(
            DeleteNotificationDescriptor(item, errorObserver)
        )
        actionInProgress.setValueIfMutable(true)
        trackDeleteNotificationEventUseCase.execute(item)
    }

    // Re-adds the item and tracks the undo; no remote call is made here.
    fun undoDeleteNotification(item: ListItem) {
        addNotificationUseCase.addNotification(item)
        actionInProgress.setValueIfMutable(true)
        trackUndoDeleteNotificationEventUseCase.execute(item)
    }

    fun deleteSelectedLocally() {
        // Nothing happens when no selection was ever made. `this` still holds the old list after
        // the reset below, so those items are the ones deleted and emitted.
        selectedNotifications.value?.run {
            // Clearing first lets the hasSelection observer react to the empty selection. The next
            // line then sets actionInProgress false, overriding the true that observer may have
            // set.
            selectedNotifications.value = listOf()
            actionInProgress.setValueIfMutable(false)

            deleteNotificationsLocallyUseCase.deleteNotificationsLocally(this)
            deletedItems.setValueIfMutable(this)
        }
    }

    fun deleteNotifications(items: List<ListItem>) {
        deleteNotificationsUseCase.deleteNotifications(
            DeleteNotificationsDescriptor(items, errorObserver)
        )
        actionInProgress.setValueIfMutable(true)
        trackDeleteNotificationsEventUseCase.execute(items)
    }

    fun undoDeleteNotifications(items: List<ListItem>) {
        addNotificationsUseCase.addNotifications(items)
        actionInProgress.setValueIfMutable(true)
        trackUndoDeleteNotificationsEventUseCase.execute(items)
    }

    fun getSelectedCount(): Int {
        // Returns 0 before any selection has been made.
        return selectedNotifications.value?.count() ?: 0
    }

    fun toggleSelection(item: ListItem) {
        // When deletion is disabled, selection is ignored, so the selection list never gets a
        // value through this method.
        if (!isDeletionEnabled) {
            return
        }
        val selected = selectedNotifications.value
        // An item already selected is removed; otherwise it is put in front of the existing list.
        // Starting from [b], toggling a gives [a, b], and toggling b then gives [a].
        if (selected != null && selected.contains(item)) {
            selectedNotifications.value = selected - item
        } else {
            val list = mutableListOf(item)
            selected?.run { list.addAll(this) }
            selectedNotifications.value = list
        }
    }

    fun clearSelection() {
        // Sets an empty list rather than clearing the value, so the hasSelection observer and
        // rebuildItems both run.
        selectedNotifications.value = listOf()
    }
}
