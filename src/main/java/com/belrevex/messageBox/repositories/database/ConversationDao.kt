/*
 * Room access to the conversations table: getAll lists every row newest sortByDate first as a
 * Maybe, and insert replaces any existing row with the same primary key.
 */
package com.belrevex.messageBox.repositories.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belrevex.messageBox.models.Conversation2
import io.reactivex.Maybe

@Dao
interface ConversationDao {

    @Query("SELECT * FROM conversations ORDER BY sortByDate DESC")
    fun getAll(): Maybe<List<Conversation2>>

    /**
     * The Maybe completes without a value when no row has this conversationId.
     */
    @Query("SELECT * FROM conversations WHERE conversationId = :conversationId")
    fun getConversation(conversationId: String): Maybe<Conversation2>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(conversationInlined: Conversation2)

    @Query("DELETE FROM conversations")
    fun deleteAll()

    @Query("DELETE FROM conversations WHERE conversationId = :conversationId")
    fun delete(conversationId: String)
}
