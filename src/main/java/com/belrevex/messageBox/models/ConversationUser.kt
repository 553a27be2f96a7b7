/*
 * Conversation participant, made of an id, a name and an image URL, that can be sent as a Parcel.
 * Its three strings are written in declaration order and read back in that order, so both sides
 * must change together. The companion provides three shared instances.
 */
package com.belrevex.messageBox.models

import android.os.Parcel
import android.os.Parcelable

data class ConversationUser(val identifier: String, val name: String, val imageUrl: String) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ConversationUser> {
        override fun createFromParcel(parcel: Parcel): ConversationUser = ConversationUser(parcel)

        override fun newArray(size: Int): Array<ConversationUser?> = arrayOfNulls(size)

        val DEFAULT: ConversationUser = ConversationUserBuilder().build()

        val PLACEHOLDER: ConversationUser = ConversationUserBuilder().build()

        val EMPTY: ConversationUser = ConversationUser("", "", "")
    }

    /**
     * The read order must match writeToParcel; because every field is a string, a mismatch swaps
     * values with no error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(identifier)
            writeString(name)
            writeString(imageUrl)
        }
    }

    override fun describeContents(): Int = 0
}
