/*
 * Pairs a CarReportOptionId with a PurchasableFeature and parcels the enum as its ordinal followed
 * by the nested feature parcel.
 */
package com.ebay.app.postAd.models

import android.os.Parcel
import android.os.Parcelable
import com.ebay.app.featurePurchase.models.PurchasableFeature

data class CarReportOption(val optionId: CarReportOptionId,
                      val feature: PurchasableFeature = PurchasableFeature()) : Parcelable {

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Because the ordinal is stored, the parcel depends on the enum's declaration order;
        // values()[ordinal] reverses it when reading.
        parcel.writeInt(optionId.ordinal)
        parcel.writeParcelable(feature, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CarReportOption> = object : Parcelable.Creator<CarReportOption> {
            override fun createFromParcel(parcel: Parcel): CarReportOption {
                return CarReportOption(parcel)
            }

            override fun newArray(size: Int): Array<CarReportOption?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * This is the fallback option, with id NONE and a default-constructed PurchasableFeature.
         */
        val defaultOption = CarReportOption(CarReportOptionId.NONE)
    }

    /**
     * Reads the fields in write order: first the ordinal index into values(), then the feature,
     * using PurchasableFeature's class loader.
     */
    @Suppress("unused")
    private constructor(parcel: Parcel) : this(CarReportOptionId.values()[parcel.readInt()],
            parcel.readParcelable(PurchasableFeature::class.java.classLoader))
}
