/*
 * Ad summary for a conversation, including its poster, that can travel between Android components
 * as a Parcel. Fields are written in a fixed order that ends with the nested user, and the Parcel
 * constructor must read them back in exactly that order.
 */
package com.belrevex.messageBox.models

import android.os.Parcel
import android.os.Parcelable

data class ConversationAd(
    val identifier: String,
    val displayPrice: String,
    val displayTitle: String,
    val displayImageUrl: String,
    val poster: ConversationUser
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ConversationAd> {
        /**
         * Shared blank ad, built through the builder with the empty user as its poster.
         */
        val EMPTY: ConversationAd = ConversationAdBuilder().apply {
            setAdId("")
            setTitle("")
            setSubtitle("")
            setImageUrl("")
            setUser(ConversationUser.EMPTY)
        }.build()

        override fun createFromParcel(parcel: Parcel): ConversationAd = ConversationAd(parcel)

        override fun newArray(size: Int): Array<ConversationAd?> = arrayOfNulls(size)
    }

    /**
     * Reads fields in the same order that writeToParcel writes them; reordering either side
     * scrambles fields on a Parcel round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(ConversationUser::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            parcel.writeString(identifier)
            parcel.writeString(displayPrice)
            parcel.writeString(displayTitle)
            parcel.writeString(displayImageUrl)
            parcel.writeParcelable(poster, flags)
        }
    }

    override fun describeContents(): Int = 0
}
