/*
 * Room type converters that store dates as epoch milliseconds, URIs and flag states as strings,
 * and users, ads and message lists as Gson JSON. Each pair must round-trip, so whatever one side
 * writes the other can read back.
 */
package com.belrevex.messageBox.repositories.database

import android.net.Uri
import androidx.room.TypeConverter
import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.models.ConversationFlag
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.models.SortableMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * This pattern applies only to dates nested inside the JSON objects; Date columns go through
 * fromTimestamp and toTimestamp as milliseconds instead.
 */
internal class Converters(private val gson: Gson = GsonBuilder().setDateFormat("EEE, dd MMM yyyy HH:mm:ss.SSS zzz").create()) {

    @TypeConverter
    fun fromTimestamp(value: Long): Date = Date(value)

    @TypeConverter
    fun toTimestamp(value: Date): Long = value.time

    @TypeConverter
    fun conversationUserFromJson(json: String): ConversationUser = gson.fromJson(json, ConversationUser::class.java)

    @TypeConverter
    fun conversationUserToJson(conversationUser: ConversationUser): String = gson.toJson(conversationUser)

    @TypeConverter
    fun conversationAdFromJson(json: String): ConversationAd = gson.fromJson(json, ConversationAd::class.java)

    @TypeConverter
    fun conversationAdToJson(conversationAd: ConversationAd): String = gson.toJson(conversationAd)

    @TypeConverter
    fun messagesFromJson(json: String): List<SortableMessage> {
        val type = MessageListType().type
        return gson.fromJson(json, type)
    }

    /**
     * Only ConversationMessage entries are written, so a list of three holding one other
     * SortableMessage kind is stored, and later read back, as two.
     */
    @TypeConverter
    fun messagesToJson(sortableMessages: List<SortableMessage>): String {
        return gson.toJson(sortableMessages.filterIsInstance<ConversationMessage>())
    }

    /**
     * Any string other than the two flagged names, including the "NotFlagged" written below, maps
     * to NotFlagged.
     */
    @TypeConverter
    fun flagStateFromString(json: String): ConversationFlag = when (json) {
        "FlaggedByMe" -> ConversationFlag.FlaggedByMe()
        "FlaggedByCounterParty" -> ConversationFlag.FlaggedByCounterParty()
        else -> ConversationFlag.NotFlagged
    }

    @TypeConverter
    fun flagStateToString(flagState: ConversationFlag): String = when (flagState) {
        is ConversationFlag.FlaggedByMe -> "FlaggedByMe"
        is ConversationFlag.FlaggedByCounterParty -> "FlaggedByCounterParty"
        else -> "NotFlagged"
    }

    @TypeConverter
    fun uriToString(uri: Uri): String = uri.toString()

    @TypeConverter
    fun uriFromString(uriString: String): Uri = Uri.parse(uriString)

    /**
     * Subclassing TypeToken keeps the generic element type at runtime, so Gson builds
     * ConversationMessage objects rather than untyped maps.
     */
    private class MessageListType : TypeToken<List<ConversationMessage>>()
}
