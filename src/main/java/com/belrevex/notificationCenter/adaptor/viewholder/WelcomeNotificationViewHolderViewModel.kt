/*
 * Holds the display state of one welcome notification row and handles its clicks. Title, body and
 * icon are set once in init from string resources and the style, while `bind` stores the model and
 * fills the date, action-visibility and unread values from it. `bind` must run before either click
 * handler, because both read the lateinit `model`. Clicks are passed to `listener`. A dismissal
 * saves a Read status through `saveWelcomeNotificationStateUseCase`, posts `finishLiveData` and
 * tracks an analytics event.
 */
package com.belrevex.notificationCenter.adaptor.viewholder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.belrevex.notificationCenter.R
import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.config.NotificationCenterWelcomeNotificationStyle
import com.belrevex.notificationCenter.entity.NotificationAction
import com.belrevex.notificationCenter.entity.NotificationModelItem
import com.belrevex.notificationCenter.entity.NotificationStatus
import com.belrevex.notificationCenter.entity.WelcomeNotificationModel
import com.belrevex.notificationCenter.extensions.setValueIfMutable
import com.belrevex.notificationCenter.fragment.WelcomeNotificationView
import com.belrevex.notificationCenter.base.SingleLiveEvent
import com.belrevex.notificationCenter.usecase.SaveWelcomeNotificationStateUseCase
import com.belrevex.notificationCenter.usecase.TrackAnalyticsEventUseCase

import java.util.Date

class WelcomeNotificationViewHolderViewModel(private val listener: WelcomeNotificationView,
                                     private val saveWelcomeNotificationStateUseCase: SaveWelcomeNotificationStateUseCase = SaveWelcomeNotificationStateUseCase(),
                                     private val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase = TrackAnalyticsEventUseCase(),
                                     style: NotificationCenterWelcomeNotificationStyle = NotificationCenter.getInstance().provider.notificationCenterStyle.welcomeNotificationStyle) {

    /**
     * Each field is created as MutableLiveData but exposed as LiveData, so other classes can only
     * observe it, and writes go through `setValueIfMutable`.
     */
    val titleLiveData: LiveData<Int> = MutableLiveData()
    val bodyLiveData: LiveData<Int> = MutableLiveData()
    val dateLiveData: LiveData<Date> = MutableLiveData()
    val iconLiveData: LiveData<Int> = MutableLiveData()
    val actionVisibleLiveData: LiveData<Boolean> = MutableLiveData()
    val unreadLiveData: LiveData<Boolean> = MutableLiveData()
    val finishLiveData: LiveData<Unit> = SingleLiveEvent()

    /**
     * Only `bindModel` assigns this. Calling `onContentClicked` or `onActionClicked` before `bind`
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var model: WelcomeNotificationModel

    /**
     * These values do not depend on the model, so they are ready before the first `bind`.
     */
    init {
        titleLiveData.setValueIfMutable(R.string.notification_center_welcome_notification_title)
        bodyLiveData.setValueIfMutable(R.string.notification_center_welcome_notification_body)

        iconLiveData.setValueIfMutable(style.logo)
    }

    /**
     * The generic type is checked at run time. Any item that is not a WelcomeNotificationModel
     * throws IllegalArgumentException before any LiveData changes.
     */
    fun <T : NotificationModelItem> bind(data: T) {
        if(data !is WelcomeNotificationModel) {
            throw IllegalArgumentException(
                "$data was not a WelcomeNotificationModel! " +
                        "Only a WelcomeNotificationModel can be displayed with the WelcomeNotificationViewHolder!"
            )
        }

        bindModel(data)
    }

    private fun bindModel(model: WelcomeNotificationModel) {
        this.model = model

        dateLiveData.setValueIfMutable(this.model.state.getCreationDate())
        // The action shows only for Initialized or Saw, the same two states for which
        // `dismissNotification` saves a dismiss date.
        actionVisibleLiveData.setValueIfMutable(isSupportedState(this.model.state))
        // The unread value is taken from the model's `selected` flag.
        unreadLiveData.setValueIfMutable(model.selected)
    }

    /**
     * Welcome notification supports only few state which requires action
     * @param state the model status
     */
    private fun isSupportedState(state: NotificationStatus) : Boolean {
        // Every other NotificationStatus returns false, which hides the action.
        return when(state) {
            is NotificationStatus.Initialized, is NotificationStatus.Saw -> true
            else -> false
        }
    }

    /**
     * Triggered when the whole notification item is clicked
     * @see WelcomeNotificationView.toggleSelection
     */
    fun onContentClicked() {
        listener.toggleSelection(model.state)
    }

    /**
     * Triggered when the action is clicked
     * Calls [WelcomeNotificationView.toggleSelection] while a selection is in progress, otherwise dismisses the notification
     * @see WelcomeNotificationView.toggleSelection
     * @see dismissNotification
     */
    fun onActionClicked() {
        // While the listener reports an active selection, the action click behaves like a content
        // click, so nothing is dismissed during selection.
        if(listener.hasSelection()) {
            listener.toggleSelection(model.state)
        } else {
            dismissNotification()
        }
    }

    /**
     * Update the notification state in order to be dismissed
     */
    private fun dismissNotification() {
        // For Initialized or Saw, the saved Read status keeps the original creation date. For any
        // other state nothing is saved.
        when(val state = model.state) {
            is NotificationStatus.Initialized -> saveDismissDate(state.dateCreated)
            is NotificationStatus.Saw -> saveDismissDate(state.dateCreated)
            else -> {}
        }

        // The finish event and the analytics event fire for every state, including states where no
        // date was saved.
        finishLiveData.setValueIfMutable(Unit)
        trackAnalyticsEventUseCase.execute(NotificationAction.DismissAction)
    }

    private fun saveDismissDate(date: Date) {
        saveWelcomeNotificationStateUseCase.execute(NotificationStatus.Read(date))
    }
}
