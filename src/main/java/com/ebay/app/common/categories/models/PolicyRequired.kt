/*
 * Holds a category's required policy and whether the user has accepted it. The object is
 * immutable: accept and decline return copies. It is parcelled as title, description, text list
 * and then an accepted byte, and the parcel constructor reads the values back in that same order.
 */
package com.ebay.app.common.categories.models

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Required policies for current category
 */
data class PolicyRequired(
    val title: String,
    val description: String,
    val policyTexts: List<String>,
    val accepted: Boolean
) : Parcelable {

    /**
     * Null strings or a null list read from the parcel become empty values. Any nonzero byte means
     * accepted.
     */
    constructor(
        parcel: Parcel
    ) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createStringArrayList() ?: listOf(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Valid only when title and description are non-empty and there is at least one policy text.
     * Empty defaults from convertPolicy therefore fail this check.
     */
    fun isValid() = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description) && policyTexts.isNotEmpty()
    fun equalsPolicy(required: PolicyRequired?): Boolean {
        if (required == null) return false
        // Compares everything except acceptance. For example, an accepted and an unaccepted policy
        // with the same texts are equal here.
        return this == required.copy(accepted = accepted)
    }

    fun accept() = copy(accepted = true)
    fun decline() = copy(accepted = false)

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(title)
        writeString(description)
        writeStringList(policyTexts)
        writeByte(if (accepted) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PolicyRequired> = object : Parcelable.Creator<PolicyRequired> {
            override fun createFromParcel(parcel: Parcel) = PolicyRequired(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PolicyRequired>(size)
        }
    }
}
