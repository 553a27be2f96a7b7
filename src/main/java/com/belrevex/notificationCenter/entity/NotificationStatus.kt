/*
 * Models a notification's lifecycle as a closed set of states and round-trips them through a plain
 * string form. serialize writes a state keyword plus the creation time in epoch milliseconds, and
 * the companion parse reads that form back by keyword prefix, pulling the millis out with
 * parseDateCreated. Deleted carries no date in either direction, and null or unrecognised text
 * parses to a fresh Initialized.
 */
package com.belrevex.notificationCenter.entity

import java.util.Date
import java.util.GregorianCalendar

sealed class NotificationStatus : ListItem {

    fun serialize(): String {
        // For example, Read(Date(1000)) becomes "read {dateCreated = 1000}", which parse turns
        // back into an equal Read.
        return when (this) {
            is Initialized -> "initialized {dateCreated = ${dateCreated.time}}"
            is Saw -> "saw {dateCreated = ${dateCreated.time}}"
            is Read -> "read {dateCreated = ${dateCreated.time}}"
            is DeletedLocally -> "deleted_locally {dateCreated = ${dateCreated.time}}"
            is Deleted -> "deleted"
        }
    }

    fun isSeen(): Boolean {
        return this is Initialized || this is Saw || this is Read
    }

    fun getCreationDate(): Date {
        // Deleted stores no date, so each call for it yields the current time.
        return when (this) {
            is Initialized -> this.dateCreated
            is Saw -> this.dateCreated
            is Read -> this.dateCreated
            is DeletedLocally -> this.dateCreated
            is Deleted -> Date()
        }
    }

    data class Initialized(val dateCreated: Date = Date()) : NotificationStatus()
    data class Saw(val dateCreated: Date) : NotificationStatus()
    data class Read(val dateCreated: Date) : NotificationStatus()
    data class DeletedLocally(val dateCreated: Date) : NotificationStatus()
    object Deleted : NotificationStatus()

    companion object {
        fun parse(value: String?): NotificationStatus {
            return when {
                value == null -> Initialized()
                value.startsWith("initialized") -> Initialized(parseDateCreated(value))
                value.startsWith("saw") -> Saw(parseDateCreated(value))
                value.startsWith("read") -> Read(parseDateCreated(value))
                value.startsWith("deleted_locally") -> DeletedLocally(parseDateCreated(value))
                value == "deleted" -> Deleted
                else -> Initialized()
            }
        }

        /**
         * Takes the text between "dateCreated = " and the first "}" as epoch millis; a missing
         * marker or non-numeric text throws inside the try and yields the current time instead.
         */
        private fun parseDateCreated(status: String): Date {
            return try {
                val dateCreatedStartIndex = status.indexOf("dateCreated = ") + "dateCreated = ".length
                val dateCreatedEndIndex = status.indexOf("}")
                val dateCreatedString = status.substring(dateCreatedStartIndex, dateCreatedEndIndex)
                val timeInMillis = dateCreatedString.toLong()
                val calendar = GregorianCalendar()
                calendar.timeInMillis = timeInMillis
                calendar.time
            } catch (ignored: Exception) {
                Date()
            }
        }
    }
}
