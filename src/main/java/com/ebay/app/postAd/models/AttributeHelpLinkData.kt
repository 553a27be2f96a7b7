/*
 * Holds three resource ids (help title, help description and help link) for an attribute and
 * parcels them as three ints.
 */
package com.ebay.app.postAd.models

import android.os.Parcel
import android.os.Parcelable

data class AttributeHelpLinkData(val helpStringTitleRes: Int, val helpStringDescriptionRes: Int,
                            val helpLinkRes: Int) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order of title, description and link must match the read order in the Parcel
        // constructor.
        parcel.writeInt(helpStringTitleRes)
        parcel.writeInt(helpStringDescriptionRes)
        parcel.writeInt(helpLinkRes)
    }

    override fun describeContents(): Int {
        return 0;
    }

    /**
     * The companion object is named CREATOR so Android's Parcelable machinery can find the
     * creator.
     */
    companion object CREATOR : Parcelable.Creator<AttributeHelpLinkData>{

        override fun createFromParcel(parcel: Parcel): AttributeHelpLinkData {
            return AttributeHelpLinkData(parcel)
        }

        override fun newArray(size: Int): Array<AttributeHelpLinkData?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel):this(parcel.readInt(), parcel.readInt(), parcel.readInt())
}
