/*
 * Room access to the failed_text_message table, keyed by identifier and queried per
 * conversationId. getByConversationId returns a Maybe of the list, insert replaces a row with the
 * same identifier, and delete matches on that primary key.
 */
package com.belrevex.messageBox.repositories.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belrevex.messageBox.models.FailedTextMessage
import io.reactivex.Maybe

@Dao
interface FailedTextMessageDao {

    @Query("SELECT * FROM failed_text_message WHERE conversationId = :conversationId")
    fun getByConversationId(conversationId: String): Maybe<List<FailedTextMessage>>

    @Query("DELETE FROM failed_text_message")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(sendingTextMessageInlined: FailedTextMessage)

    @Query("DELETE FROM failed_text_message WHERE conversationId = :conversationId")
    fun deleteByConversationId(conversationId: String)

    @Delete
    fun delete(sendingTextMessageInlined: FailedTextMessage)
}
