/*
 * Holds one ad slot's icon, label text, target URL and analytics label, and flattens them into an
 * Android Parcel and back so a slot can be passed between components.
 */
package com.ebay.app.common.models.ad.adTabs

import android.os.Parcel
import android.os.Parcelable

data class AdSlot @JvmOverloads constructor(
    val id: String,
    val labelIcon: String = "",
    val labelText: String? = "",
    val targetURL: String = "",
    val analyticsLabel: String = ""
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes labelIcon before id, so the field order differs from the constructor;
     * createFromParcel reads in this same order, and the two must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(labelIcon)
        dest.writeString(labelText)
        dest.writeString(id)
        dest.writeString(targetURL)
        dest.writeString(analyticsLabel)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdSlot> = object : Parcelable.Creator<AdSlot> {
            override fun createFromParcel(source: Parcel): AdSlot {
                // Same field order as writeToParcel
                val labelIcon = source.readString() ?: ""
                val labelText = source.readString() ?: ""
                val id = source.readString() ?: ""
                val targetURL = source.readString() ?: ""
                val analyticsLabel = source.readString() ?: ""
                // A missing or null string is read back as an empty string, so a null labelText
                // returns as "".
                return AdSlot(id, labelIcon, labelText, targetURL, analyticsLabel)
            }

            override fun newArray(size: Int) = arrayOfNulls<AdSlot>(size)
        }
    }
}
