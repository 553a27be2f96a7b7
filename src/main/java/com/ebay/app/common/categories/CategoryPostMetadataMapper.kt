/*
 * Converts raw category metadata into the metadata the post-ad flow uses. mapFromRaw and
 * toPostMetadata both go through convertMetadata. For null input, convertMetadata returns a
 * default-built object. Otherwise buildMetadata fills a builder one raw section at a time, and
 * sections that are absent leave the builder's defaults in place. The shared PostAdConfig2 can
 * override the full-address rule and supply a default price type.
 */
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
                                 private val mPostConfig: PostAdConfig2) : Mapper<CategoryPostMetadata, RawMetaData?> {

    /**
     * The no-argument constructor uses a new AttributeMapper and the shared PostAdConfig2
     * instance.
     */
    constructor(): this(AttributeMapper(), PostAdConfig2.getInstance())

    override fun mapFromRaw(o: RawMetaData?): CategoryPostMetadata = toPostMetadata(o)

    /**
     * Null input never produces null; callers get an object built from builder defaults instead.
     */
    fun convertMetadata(rawMetaData: RawMetaData?): CategoryPostMetadata =
        if (rawMetaData == null) CategoryPostMetadata.Builder().build() else buildMetadata(rawMetaData)

    /**
     * Constructs PostAd metadata
     */
    private fun buildMetadata(rawMetaData: RawMetaData): CategoryPostMetadata {
        val builder = CategoryPostMetadata.Builder()
        // Attributes are mapped from the whole raw object, whichever other sections are present.
        val attributesList = mAttributeMapper.map(rawMetaData)
        builder.attributesList = attributesList
        rawMetaData.adTypes?.let {
            builder.adTypes = it.supportedValues
            builder.adTypeSupported = it.write
        }
        rawMetaData.address?.let {
            builder.addressSupported = it.write
            it.street?.let { builder.streetSupported = it.write }
            it.zipCode?.let { builder.zipSupported = it.write }

            // When the config flag is set the full address is always required, otherwise
            // the backend value is used
            if (mPostConfig.isEnabled) {
                builder.fullAddressSupported = "required"
            } else {
                // If the backend sends no fullAddress section, fullAddressSupported keeps the
                // builder default.
                it.fullAddress?.let { fullAddress -> builder.fullAddressSupported = fullAddress.write }
            }
        }
        rawMetaData.email?.let { builder.emailSupported = it.write }
        rawMetaData.phone?.let { builder.phoneSupported = it.write }
        rawMetaData.posterContactName?.let { builder.posterContactNameSupported = it.write }
        rawMetaData.title?.let {
            builder.minTitleLength = it.minSize
            builder.maxTitleLength = it.maxSize
        }
        rawMetaData.description?.let {
            builder.minDescriptionLength = it.minSize
            builder.maxDescriptionLength = it.maxSize
        }
        rawMetaData.price?.let { rawPrice ->
            rawPrice.priceTypes?.let { priceTypes ->
                if (priceTypes.supportedValues.isEmpty()) {
                    mPostConfig.defaultValue?.let { defaultLabel ->
                        builder.priceTypes = listOf(defaultLabel)
                        builder.priceTypeSupported = rawPrice.amount.write
                    }
                }
                else {
                    builder.priceTypes = priceTypes.supportedValues
                    builder.priceTypeSupported = priceTypes.write
                }
            }
            // Digit limits are taken from the amount whether or not price types were present.
            rawPrice.amount?.let {
                builder.integerDigits = it.digitsInteger
                builder.fractionDigits = it.digitsFraction
            }
        }
        rawMetaData.priceFrequency?.let {
            builder.priceFrequency = it.supportedValues
            builder.priceFrequencySupported = it.write
        }
        // A missing policy section leaves policyRequired null. A present one is converted with
        // accepted set to false, so the user must accept it again.
        builder.policyRequired = rawMetaData.policyRequired?.let(::convertPolicy)
        return builder.build()
    }

    /**
     * Maps [RawPolicyRequired] to [PolicyRequired]
     */
    private fun convertPolicy(required: RawPolicyRequired): PolicyRequired {
        val title = required.title ?: ""
        val description = required.description ?: ""
        // Null entries are dropped and a null list becomes empty. For example, three entries with
        // one null give two policy texts.
        val policyTexts = required.policyTexts?.filterNotNull()?.map { it.mPolicyText } ?: listOf()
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
