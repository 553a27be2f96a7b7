/*
 * Schema upgrades for the database: version 2 adds the drafts table, and version 3 adds the failed
 * text and image message tables and then clears the shared-preference files for failed messages.
 */
package com.belrevex.messageBox.repositories.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `drafts` " +
                "(`conversationId` TEXT NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`conversationId`))"
        )
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {

    // This is built together with the MIGRATION_2_3 object, but it reads the application context
    // only when clearFailedMessages runs during the migration.
    private val cleaner = FailedMessagesPreferencesCleaner()

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `failed_text_message` " +
                "(`identifier` TEXT NOT NULL, `text` TEXT NOT NULL, `sortByDate` INTEGER NOT NULL, `conversationId` TEXT NOT NULL, PRIMARY KEY(`identifier`))"
        )
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `failed_image_message` " +
                "(`identifier` TEXT NOT NULL, `text` TEXT NOT NULL, `sortByDate` INTEGER NOT NULL, `uri` TEXT NOT NULL, `conversationId` TEXT NOT NULL, PRIMARY KEY(`identifier`))"
        )
        clearFailedMessages()
    }

    // Clears the failed messages kept in shared preferences
    private fun clearFailedMessages() {
        cleaner.clearFailedMessages()
    }
}
