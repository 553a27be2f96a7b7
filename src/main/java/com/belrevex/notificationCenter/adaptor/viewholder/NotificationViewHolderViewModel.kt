/*
 * Holds the display state of one notification row as LiveData and turns row taps into selection
 * toggles, opening, read marking and analytics. bind must run first, because it fills the lateinit
 * model and actions fields that onNotificationClicked, onPrimaryAction and publishActions read;
 * calling them earlier throws. Values are written into private LiveData fields and exposed
 * read-only through getters. Selection state lives in the listener, which this class only queries
 * and toggles.
 */
package com.belrevex.notificationCenter.adaptor.viewholder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrevex.notificationCenter.base.ResultCallbackAdapter
import com.belrevex.notificationCenter.base.SingleLiveEvent
import com.belrevex.notificationCenter.entity.ContextAwareEntity
import com.belrevex.notificationCenter.entity.MarkAsReadDescriptor
import com.belrevex.notificationCenter.entity.Notification
import com.belrevex.notificationCenter.entity.NotificationAction
import com.belrevex.notificationCenter.entity.NotificationModel
import com.belrevex.notificationCenter.entity.NotificationModelItem
import com.belrevex.notificationCenter.extensions.setValueIfMutable
import com.belrevex.notificationCenter.fragment.WelcomeNotificationView
import com.belrevex.notificationCenter.usecase.GetNotificationActionsUseCase
import com.belrevex.notificationCenter.usecase.MarkAsReadUseCase
import com.belrevex.notificationCenter.usecase.TrackAnalyticsEventUseCase
import java.util.Date

/**
 * Each use case defaults to a new instance when the caller does not pass one.
 */
internal class NotificationViewHolderViewModel(
    private val listener: WelcomeNotificationView,
    private val markAsReadUseCase: MarkAsReadUseCase = MarkAsReadUseCase(),
    private val getActionsUseCase: GetNotificationActionsUseCase = GetNotificationActionsUseCase(),
    private val trackAnalyticsUseCase: TrackAnalyticsEventUseCase = TrackAnalyticsEventUseCase()
) {

    /**
     * Both fields are set only in bindModel and are replaced on each rebind.
     */
    private lateinit var model: NotificationModel
    private lateinit var actions: List<ContextAwareEntity>

    /**
     * Declared as read-only LiveData but backed by MutableLiveData; this class writes them only
     * through setValueIfMutable.
     */
    private val titleLiveData: LiveData<String> = MutableLiveData()
    private val bodyLiveData: LiveData<String> = MutableLiveData()
    private val dateLiveData: LiveData<Date> = MutableLiveData()
    private val previewLiveData: LiveData<String?> = MutableLiveData()
    private val unreadLiveData: LiveData<Boolean> = MutableLiveData()
    private val selectedLiveData: LiveData<Boolean> = MutableLiveData()
    private val hasActionsLiveData: LiveData<Boolean> = MutableLiveData()

    /**
     * Click and action results use SingleLiveEvent, unlike the plain state fields above.
     */
    private val clickEventLiveData: LiveData<Notification> = SingleLiveEvent()
    private val actionsLiveData: LiveData<List<ContextAwareEntity>> = SingleLiveEvent()

    val title: LiveData<String>
        get() = titleLiveData
    val body: LiveData<String>
        get() = bodyLiveData
    val date: LiveData<Date>
        get() = dateLiveData
    val preview: LiveData<String?>
        get() = previewLiveData

    val isUnread: LiveData<Boolean>
        get() = unreadLiveData
    val isSelected: LiveData<Boolean>
        get() = selectedLiveData
    val hasActions: LiveData<Boolean>
        get() = hasActionsLiveData
    val clickEvent: LiveData<Notification>
        get() = clickEventLiveData
    val getActions: LiveData<List<ContextAwareEntity>>
        get() = actionsLiveData

    /**
     * Any item other than a NotificationModel throws IllegalArgumentException, so a row bound to
     * the wrong item type fails at once.
     */
    fun <T : NotificationModelItem> bind(data: T) {
        if (data is NotificationModel) {
            bindModel(data)
        } else {
            throw IllegalArgumentException("$data was not a NotificationModel! Only a NotificationModel can be displayed with the NotificationViewHolder!")
        }
    }

    private fun bindModel(notificationModel: NotificationModel) {
        model = notificationModel
        val notification = notificationModel.notification

        titleLiveData.setValueIfMutable(notification.title)
        // A null body becomes an empty string, so the body observer never receives null from bind.
        bodyLiveData.setValueIfMutable(notification.body ?: "")
        dateLiveData.setValueIfMutable(notification.dateCreated)
        // preview allows null, but bind maps a null pictureUrl to an empty string instead.
        previewLiveData.setValueIfMutable(notification.pictureUrl ?: "")
        // Inverted flag: a notification with read = true publishes false here.
        unreadLiveData.setValueIfMutable(!notification.read)
        selectedLiveData.setValueIfMutable(notificationModel.selected)

        // Actions are fetched again on every bind and kept for publishActions; an empty list sets
        // hasActions to false.
        actions = getActionsUseCase.getActions(notification)
        hasActionsLiveData.setValueIfMutable(actions.isNotEmpty())
    }

    /**
     * Toggles selection whether or not a selection is already in progress.
     */
    fun onNotificationClicked() {
        listener.toggleSelection(model.notification)
    }

    fun onPrimaryAction() {
        val notification = model.notification
        // While a selection is in progress, the tap only toggles this item. Otherwise it opens the item.
        if (listener.hasSelection()) {
            listener.toggleSelection(notification)
        } else {
            onItemSelected(notification)
        }
    }

    /**
     * Marks the notification read only while it is unread, then emits the click and records the
     * open event. unreadLiveData is not updated here; it changes on the next bind.
     */
    private fun onItemSelected(notification: Notification) {
        if (!notification.read) {
            markAsReadUseCase.execute(MarkAsReadDescriptor(notification, ResultCallbackAdapter()))
        }
        clickEventLiveData.setValueIfMutable(notification)

        trackAnalyticsUseCase.execute(NotificationAction.OpenNotification(notification))
    }

    /**
     * Pushes the actions stored by the last bind, so it relies on bind having run.
     */
    fun publishActions() {
        actionsLiveData.setValueIfMutable(actions)
    }
}
