package com.belrevex.notificationCenter.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.entity.NotificationStatus

/**
 * Keeps the welcome notification's state in the application's shared preferences, written with
 * NotificationStatus.serialize and read back with NotificationStatus.parse.
 */
class WelcomeNotificationPreferences private constructor(
    private val preferences: SharedPreferences
) : WelcomeNotificationSource {

    private val state = MutableLiveData<NotificationStatus>()

    override fun getState(): LiveData<NotificationStatus> = state

    override fun setState(state: NotificationStatus) {
        preferences.edit().putString(KEY_STATE, state.serialize()).apply()
        this.state.value = state
    }

    /**
     * The first read stores an Initialized state, so its creation date stays the same afterwards.
     */
    override fun refresh() {
        val stored = preferences.getString(KEY_STATE, null)
        val status = NotificationStatus.parse(stored)
        if (stored == null) {
            preferences.edit().putString(KEY_STATE, status.serialize()).apply()
        }
        state.value = status
    }

    companion object {
        private const val PREFERENCES_NAME = "notification_center_welcome"
        private const val KEY_STATE = "welcome_notification_state"

        private val instance: WelcomeNotificationPreferences by lazy {
            val application = NotificationCenter.getInstance().provider.application
            WelcomeNotificationPreferences(application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
        }

        /** The shared source, read from the preferences on first use. */
        fun refresh(): WelcomeNotificationSource = instance
    }
}
