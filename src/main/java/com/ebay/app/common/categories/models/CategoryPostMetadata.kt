/*
 * Holds one category's rules for posting an ad: field support strings, title and description
 * length limits, and digit counts for prices. The helper methods turn the support strings into
 * booleans. The Builder either starts from defaults or copies an existing instance, so a changed
 * variant can be built. clone gives an independent copy by writing the object to JSON with Gson
 * and reading it back.
 */
package com.ebay.app.common.categories.models

import com.ebay.app.common.models.AttributeData
import com.ebay.app.common.models.ad.SupportedValue
import com.google.gson.GsonBuilder

data class CategoryPostMetadata(
    val attributesList: List<AttributeData>,
    val adTypes: List<SupportedValue>,
    val priceTypes: List<SupportedValue>,
    val priceFrequency: List<SupportedValue>,
    val priceFrequencySupported: String,
    val adTypeSupported: String,
    val priceTypeSupported: String,
    val addressSupported: String,
    val fullAddressSupported: String,
    val streetSupported: String,
    val zipSupported: String,
    val emailSupported: String,
    val phoneSupported: String,
    val posterContactNameSupported: String,
    val policyRequired: PolicyRequired?,
    val minTitleLength: Int,
    val maxTitleLength: Int,
    val minDescriptionLength: Int,
    val maxDescriptionLength: Int,
    val integerDigits: Int,
    val fractionDigits: Int
) : Cloneable {

    public override fun clone(): CategoryPostMetadata = deepCopy()

    // Deep copy via a JSON round trip
    private fun deepCopy(): CategoryPostMetadata {
        val gson = GsonBuilder().create()
        // Gson decodes the JSON into fresh lists and nested objects, so changing the copy's
        // contents does not reach the original. Every property type must therefore be one Gson can
        // write and read back.
        return gson.fromJson(gson.toJson(this), CategoryPostMetadata::class.java)
    }

    /**
     * Required is the same as supported here, so any value other than "unsupported", including
     * "optional", makes the ad type count as required.
     */
    fun isAdTypeRequired() = isAdTypeSupported()

    /**
     * The comparison is exact and case-sensitive, so a value such as "Unsupported" counts as
     * supported.
     */
    fun isAdTypeSupported() = "unsupported" != adTypeSupported

    fun isPriceTypeRequired() = isPriceTypeSupported()

    fun isPriceTypeSupported() = "unsupported" != priceTypeSupported

    /**
     * Only the exact value "optional" gives true, and that value also makes isPriceTypeSupported
     * and isPriceTypeRequired return true.
     */
    fun isPriceTypeOptional() = "optional" == priceTypeSupported

    /**
     * Because policyRequired is a val, Kotlin smart-casts it after the null check. A null value
     * returns false without calling isValid.
     */
    fun isPolicyRequired() = policyRequired != null && policyRequired.isValid()

    /**
     * Builder used as a convenience to constructing instances of [CategoryPostMetadata].
     */
    class Builder() {
        var attributesList: List<AttributeData> = emptyList()
        var adTypes: List<SupportedValue> = emptyList()
        var priceTypes: List<SupportedValue> = emptyList()
        var priceFrequency: List<SupportedValue> = emptyList()
        // Every support string defaults to "unsupported", so a fresh Builder describes a category
        // where each optional field is turned off.
        var priceFrequencySupported: String = "unsupported"
        var adTypeSupported: String = "unsupported"
        var priceTypeSupported: String = "unsupported"
        var addressSupported: String = "unsupported"
        var fullAddressSupported: String = "unsupported"
        var streetSupported: String = "unsupported"
        var zipSupported: String = "unsupported"
        var emailSupported: String = "unsupported"
        var phoneSupported: String = "unsupported"
        var posterContactNameSupported: String = "unsupported"
        var policyRequired: PolicyRequired? = null
        // -1 marks a limit or digit count that was never set, since 0 could be a real limit.
        var minTitleLength: Int = -1
        var maxTitleLength: Int = -1
        var minDescriptionLength: Int = -1
        var maxDescriptionLength: Int = -1
        var integerDigits: Int = -1
        var fractionDigits: Int = -1

        // Copies references only, so the lists and policyRequired are shared with source, unlike
        // the JSON copy made by clone.
        constructor(source: CategoryPostMetadata) : this() {
            this.attributesList = source.attributesList
            this.adTypes = source.adTypes
            this.priceTypes = source.priceTypes
            this.priceFrequency = source.priceFrequency
            this.priceFrequencySupported = source.priceFrequencySupported
            this.adTypeSupported = source.adTypeSupported
            this.priceTypeSupported = source.priceTypeSupported
            this.addressSupported = source.addressSupported
            this.fullAddressSupported = source.fullAddressSupported
            this.streetSupported = source.streetSupported
            this.zipSupported = source.zipSupported
            this.emailSupported = source.emailSupported
            this.phoneSupported = source.phoneSupported
            this.posterContactNameSupported = source.posterContactNameSupported
            this.policyRequired = source.policyRequired
            this.minTitleLength = source.minTitleLength
            this.maxTitleLength = source.maxTitleLength
            this.minDescriptionLength = source.minDescriptionLength
            this.maxDescriptionLength = source.maxDescriptionLength
            this.integerDigits = source.integerDigits
            this.fractionDigits = source.fractionDigits
        }

        // Values are passed by position in the primary constructor's order, so a new property must
        // be added here and in the copy constructor in matching order.
        fun build() = CategoryPostMetadata(
            attributesList,
            adTypes,
            priceTypes,
            priceFrequency,
            priceFrequencySupported,
            adTypeSupported,
            priceTypeSupported,
            addressSupported,
            fullAddressSupported,
            streetSupported,
            zipSupported,
            emailSupported,
            phoneSupported,
            posterContactNameSupported,
            policyRequired,
            minTitleLength,
            maxTitleLength,
            minDescriptionLength,
            maxDescriptionLength,
            integerDigits,
            fractionDigits
        )
    }
}
