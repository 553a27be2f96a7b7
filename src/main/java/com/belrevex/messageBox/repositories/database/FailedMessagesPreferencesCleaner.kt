/*
 * Empties the two private shared-preference files that held failed text and image messages by
 * clearing each file through its editor.
 */
package com.belrevex.messageBox.repositories.database

import android.content.Context
import android.content.SharedPreferences
import com.belrevex.messageBox.MessageBox

/**
 * Runs inside MIGRATION_2_3, so it needs MessageBox.instance.provider.application to be ready while
 * the database opens.
 */
internal class FailedMessagesPreferencesCleaner {

    fun clearFailedMessages() {
        clearFailedTextMessages()
        clearFailedImageMessages()
    }

    private fun clearFailedTextMessages() {
        clearPreferences("failed_messages_text")
    }

    private fun clearFailedImageMessages() {
        clearPreferences("failed_messages_image")
    }

    private fun clearPreferences(name: String) {
        // apply updates the in-memory preferences at once but writes to disk in the background, so
        // the migration can return before the files are empty on disk.
        preferences(name).edit().clear().apply()
    }

    private fun preferences(
        name: String
    ): SharedPreferences = MessageBox.instance.provider.application.getSharedPreferences(
        name, Context.MODE_PRIVATE
    )
}
