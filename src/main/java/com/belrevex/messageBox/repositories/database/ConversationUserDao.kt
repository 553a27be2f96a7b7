/*
 * Room access to the drafts table, where conversationId is the primary key; getAll is a Flowable
 * that emits a fresh list each time the table changes, while getById is a one-shot Maybe.
 */
package com.belrevex.messageBox.repositories.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belrevex.messageBox.models.Draft
import io.reactivex.Flowable
import io.reactivex.Maybe

@Dao
interface ConversationUserDao {

    @Query("SELECT * FROM drafts")
    fun getAll(): Flowable<List<Draft>>

    /**
     * REPLACE means saving a second draft for the same conversationId overwrites the first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(draft: Draft)

    @Query("DELETE FROM drafts WHERE conversationId = :conversationId")
    fun delete(conversationId: String)

    @Query("DELETE FROM drafts")
    fun deleteAll()

    @Query("SELECT * FROM drafts WHERE conversationId = :conversationId")
    fun getById(conversationId: String): Maybe<Draft>
}
