/*
 * Holds a display price as an immutable value that a Builder assembles and Android Parcels carry.
 * The Builder turns null strings into empty ones and defaults to no frequency. writeToParcel and
 * the private Parcel constructor must handle the five fields in the same order.
 */
package com.ebay.app.common.models

import android.os.Parcel
import android.os.Parcelable

data class AdPrice(val priceValue: String,
                   val currencySymbol: String,
                   val isCurrencySymbolOnLeft: Boolean,
                   val isApproxString: Boolean,
                   val frequency: PriceFrequency) : Parcelable {

    /**
     * Reads fields in the order writeToParcel wrote them. A null string becomes empty and a
     * nonzero byte means true, so a missing frequency parses to NONE.
     */
    private constructor(parcel: Parcel) : this(parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            PriceFrequency.parse(parcel.readString() ?: "")
    )

    class Builder {

        private var builderPriceValue = ""

        private var builderCurrencySymbolValue = ""

        private var builderCurrencySymbolOnLeft = false

        private var builderShouldShowApproxString = false

        private var builderPriceFrequency = PriceFrequency.NONE

        fun price(price: String?): Builder {
            builderPriceValue = price ?: ""
            return this
        }

        fun currencySymbol(symbol: String?): Builder {
            builderCurrencySymbolValue = symbol ?: ""
            return this
        }

        fun symbolOnLeft(symbolOnLeft: Boolean): Builder {
            builderCurrencySymbolOnLeft = symbolOnLeft
            return this
        }

        fun showApproxString(shouldShowApproxString: Boolean): Builder {
            builderShouldShowApproxString = shouldShowApproxString
            return this
        }

        fun priceFrequency(priceFrequencyParam: PriceFrequency): Builder {
            builderPriceFrequency = priceFrequencyParam
            return this
        }

        // Unknown or lowercase text, e.g. "monthly", maps to NONE because parse matches enum names
        // exactly.
        fun priceFrequency(priceFrequencyStringParam: String): Builder {
            builderPriceFrequency = PriceFrequency.parse(priceFrequencyStringParam)
            return this
        }

        // Unset fields keep their defaults, so Builder().build() yields empty price and symbol,
        // both flags false and frequency NONE.
        fun build() = AdPrice(builderPriceValue, builderCurrencySymbolValue, builderCurrencySymbolOnLeft, builderShouldShowApproxString, builderPriceFrequency)
    }

    override fun toString(): String {
        return "AdPrice{" +
                "mPriceString='" + priceValue + '\'' +
                ", mCurrencySymbol='" + currencySymbol + '\'' +
                ", mCurrencySymbolOnLeft=" + isCurrencySymbolOnLeft +
                ", isApprox=" + isApproxString +
                ", frequency=" + frequency.toString() +
                '}'
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(priceValue)
        writeString(currencySymbol)
        writeByte(if (isCurrencySymbolOnLeft) 1 else 0)
        writeByte(if (isApproxString) 1 else 0)
        // Written as the enum name, which parse turns back into the same constant.
        writeString(frequency.toString())
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, the form Android looks up when recreating a
         * Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdPrice> = object : Parcelable.Creator<AdPrice> {
            override fun createFromParcel(source: Parcel): AdPrice = AdPrice(source)
            override fun newArray(size: Int): Array<AdPrice?> = arrayOfNulls(size)
        }
    }
}
