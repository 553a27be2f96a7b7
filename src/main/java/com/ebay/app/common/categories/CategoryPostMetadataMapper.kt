package com.ebay.app.common.categories

import com.ebay.app.common.api.Mapper
import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.common.categories.models.PolicyRequired
import com.ebay.app.common.categories.models.RawMetaData
import com.ebay.app.common.categories.models.RawPolicyRequired
import com.ebay.app.common.models.AttributeMapper
import com.ebay.app.postAd.config.PostAdConfig2

/**
 * Maps [RawMetaData] object to [CategoryPostMetadata] object.
 */
class CategoryPostMetadataMapper(private val mAttributeMapper: AttributeMapper,
                                 private val mPostConfig: PostAdConfig2) : Mapper {

    constructor(): this(AttributeMapper(), PostAdConfig2.getInstance())

    /**
     * Input must be a RawMetaData or null; any other type throws ClassCastException.
     */
    override fun mapFromRaw(o: Any?): Any = toPostMetadata(o as RawMetaData?)

    /**
     * Null yields metadata from an untouched builder, so every field keeps the builder's default.
     */
    fun convertMetadata(rawMetaData: RawMetaData?): CategoryPostMetadata =
        if (rawMetaData == null) CategoryPostMetadata.Builder().build() else buildMetadata(rawMetaData)

    /**
     * Constructs PostAd metadata
     */
    private fun buildMetadata(rawMetaData: RawMetaData): CategoryPostMetadata {
        val builder = CategoryPostMetadata.Builder()
        val attributesList = mAttributeMapper.map(rawMetaData)
        builder.setAttributesList(attributesList)
        // Each section below is applied only when the backend sent it; absent sections leave
        // builder defaults.
        rawMetaData.adTypes?.let {
            builder.setAdTypes(it.supportedValues)
            builder.setAdTypeSupported(it.write)
        }
        rawMetaData.address?.let {
            builder.setAddressSupported(it.write)
            it.street?.let { builder.setStreetSupported(it.write) }
            it.zipCode?.let { builder.setZipSupported(it.write) }

            // When the config flag is set the full address is always required, otherwise
            // the backend value is used
            if (mPostConfig.isEnabled) {
                builder.setFullAddressSupported("required")
            } else {
                it.fullAddress?.let { fullAddress -> builder.setFullAddressSupported(fullAddress.write) }
            }
        }
        rawMetaData.email?.let { builder.setEmailSupported(it.write) }
        rawMetaData.phone?.let { builder.setPhoneSupported(it.write) }
        rawMetaData.posterContactName?.let { builder.setPosterContactNameSupported(it.write) }
        rawMetaData.title?.let {
            builder.setMinTitleLength(it.minSize)
            builder.setMaxTitleLength(it.maxSize)
        }
        rawMetaData.description?.let {
            builder.setMinDescriptionLength(it.minSize)
            builder.setMaxDescriptionLength(it.maxSize)
        }
        rawMetaData.price?.let { rawPrice ->
            rawPrice.priceTypes?.let { priceTypes ->
                if (priceTypes.supportedValues.isEmpty()) {
                    // With no backend price types, the configured default label becomes the only
                    // type and support follows the amount's write flag; without a default label
                    // nothing is set.
                    mPostConfig.defaultValue?.let { defaultLabel ->
                        builder.setPriceTypes(listOf(defaultLabel))
                        builder.setPriceTypeSupported(rawPrice.amount.write)
                    }
                }
                else {
                    builder.setPriceTypes(priceTypes.supportedValues)
                    builder.setPriceTypeSupported(priceTypes.write)
                }
            }
            // Digit limits are applied whether or not price types were present.
            rawPrice.amount?.let {
                builder.setIntegerDigits(it.digitsInteger)
                builder.setFractionDigits(it.digitsFraction)
            }
        }
        rawMetaData.priceFrequency?.let {
            builder.setPriceFrequency(it.supportedValues)
            builder.setPriceFrequencySupported(it.write)
        }
        // Passes null explicitly when no policy was sent.
        builder.setPolicyRequired(rawMetaData.policyRequired?.let(::convertPolicy))
        return builder.build()
    }

    /**
     * Maps [RawPolicyRequired] to [PolicyRequired]
     */
    private fun convertPolicy(required: RawPolicyRequired): PolicyRequired {
        // Missing title or description become empty strings, which makes isValid() false; null
        // policy texts are dropped.
        val title = required.title ?: ""
        val description = required.description ?: ""
        val policyTexts = required.policyTexts?.filterNotNull()?.map { it.mPolicyText } ?: listOf()
        // A freshly mapped policy always starts unaccepted.
        return PolicyRequired(title = title,
            description = description,
            policyTexts = policyTexts,
            accepted = false)
    }

    /**
     * Maps [RawMetaData] to [CategoryPostMetadata]
     */
    fun toPostMetadata(rawMetaData: RawMetaData?): CategoryPostMetadata =
        convertMetadata(rawMetaData)
}
