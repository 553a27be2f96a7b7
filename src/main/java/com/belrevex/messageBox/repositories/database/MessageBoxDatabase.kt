/*
 * Declares the Room database for conversations, drafts and failed text and image messages at
 * schema version 3, and exposes one shared instance. The instance is built on first access through
 * a holder object, using MessageBox.instance.provider.application as its context and registering
 * migrations from versions 1 and 2.
 */
package com.belrevex.messageBox.repositories.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.Draft
import com.belrevex.messageBox.models.FailedImageMessage
import com.belrevex.messageBox.models.FailedTextMessage

@Database(
    entities = [
        Conversation2::class,
        Draft::class,
        FailedTextMessage::class,
        FailedImageMessage::class
    ], version = 3, exportSchema = false
)
@TypeConverters(Converters::class)
internal abstract class MessageBoxDatabase : RoomDatabase() {

    companion object {
        val instance by lazy {
            DatabaseHolder.database
        }
    }

    abstract val conversationDao: ConversationDao

    abstract val conversationUserDao: ConversationUserDao

    abstract val failedTextMessageDao: FailedTextMessageDao

    abstract val failedImageMessageDao: FailedImageMessageDao

    private object DatabaseHolder {

        /**
         * Room chains the migrations, so a version 1 file runs MIGRATION_1_2 and then
         * MIGRATION_2_3 in order when it opens.
         */
        val database: MessageBoxDatabase = Room.databaseBuilder(
            MessageBox.instance.provider.application,
            MessageBoxDatabase::class.java,
            "messageBoxDatabase.db"
        ).addMigrations(MIGRATION_1_2, MIGRATION_2_3).build()
    }
}
