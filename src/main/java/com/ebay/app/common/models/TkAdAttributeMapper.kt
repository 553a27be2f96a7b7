/*
 * Converts raw ad attributes into AttributeData records. mapFromRaw drops attributes whose name
 * appears in the config's supportedLanguages list, maps each remaining one through mapSingle, then
 * collapses duplicate names to one entry. mapSingle copies labels and flags, derives the selected
 * value through getValue, and reads the AppConfig secure-session state to decide whether the
 * attribute becomes an enum. The output keeps the order in which each name first appears.
 */
package com.ebay.app.common.models

import android.text.TextUtils
import com.ebay.app.common.api.Mapper
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.SupportedValue
import com.ebay.app.common.models.ad.raw.TkAdAttribute

class TkAdAttributeMapper(private val appConfig: AppConfig = AppConfig.instanceOf()) : Mapper<List<AttributeData>, List<TkAdAttribute>> {

    override fun mapFromRaw(source: List<TkAdAttribute>?): List<AttributeData> =
        if (source == null) emptyList() else mapList(source)

    private fun mapList(source: List<TkAdAttribute>?): List<AttributeData> {
        if (source == null) return emptyList()
        
        val sourceFiltered = source.filter {!isFiltered(it)}
        val listMapped = sourceFiltered.map { mapSingle(it) }
        
        // Step 1: Group by name.
        val groupedBy = listMapped.groupBy{it.name}
        // groupBy keeps names in first-seen order, so for example [price with no selection, year,
        // price with selectedOption "5"] yields [price "5", year].
        val entriesGrouped = groupedBy.entries
        
        // Step 2: Keep a single entry for each name.
        // When an attribute name is repeated, prefer the entry that carries a selected option.
        return entriesGrouped.map { subList ->
            if(subList.value.size > 1) {
                // If we find the one with selectedOptions, choose that.
                // Else get the first one.
                subList.value.find { !it.selectedOption.isNullOrEmpty() } ?: subList.value.first()
            } else {
                subList.value.first()
            }            
        }
    }

    /**
     * True only when the config list is non-null and contains the name; a null list filters
     * nothing.
     */
    private fun isFiltered(source: TkAdAttribute): Boolean = appConfig.supportedLanguages?.contains(source.name) == true

    private fun mapSingle(source: TkAdAttribute): AttributeData {
        val data = AttributeData()
        data.name = source.name ?: ""
        data.setType(source.type)
        data.subType = (source.subType)
        data.displayString = source.localizedLabel
        data.searchStyle = source.searchStyle
        // A write of "required" in any case marks the attribute required; any other write,
        // including null, that is not "unsupported" counts as supported in post, and searchParam
        // is checked the same way for search.
        data.isRequiredToPost = REQUIRED.equals(source.write, ignoreCase = true)
        data.isSupportedInPost = !UNSUPPORTED.equals(source.write, ignoreCase = true)
        data.isSupportedInSearch = !UNSUPPORTED.equals(source.searchParam, ignoreCase = true)
        data.selectedOption = getValue(source)
        source.parentName?.let {
            data.dependentParent = it
        }
        data.childAttributeName = source.dependentName

        // Fill in the supported values
        val supportedValues = source.supportedValues
        data.optionsList = supportedValues?.map { SupportedValue(it.value, it.localizedLabel) }
        // Attributes with a non-empty list of supported values become enums when the config allows it
        if (source.supportedValues?.takeIf { appConfig.isSecureSession && it.isNotEmpty() } != null)
            data.type = AttributeData.AttributeType.ENUM

        val optionLabels = arrayListOf<String>()
        val optionValues = arrayListOf<String>()
        // Each element adds its label, or its value when the label is empty, to the labels list,
        // and any non-null value to the values list, so the two lists can differ in length.
        source.valueElements?.forEach {
            when {
                !TextUtils.isEmpty(it.localizedLabel) -> optionLabels.add(it.localizedLabel!!)
                !TextUtils.isEmpty(it.value) -> optionLabels.add(it.value!!)
            }
            it.value?.let { optionValues.add(it) }
        }

        data.attributeValueLabels = optionLabels
        data.attributeValues = optionValues

        // For a RANGE subtype, values ["1000","5000"] give rangeStart 1000 and rangeEnd 5000,
        // while a single value sets only the start.
        if ("RANGE" == source.subType && optionValues.size > 0) {
            data.rangeStart = optionValues[0]
            if (optionValues.size > 1) {
                data.rangeEnd = optionValues[1]
            }
        }
        return data
    }

    /**
     * One element yields its value, or "" when that is null; two are joined by a comma, e.g.
     * "10,20"; a null, empty or longer list yields null.
     */
    private fun getValue(source: TkAdAttribute): String? {
        return when (source.valueElements?.size) {
            // There is exactly one value
            1 -> source.valueElements!![0]?.value ?: ""
            // Values 0 and 1 should represent a range
            2 -> source.valueElements!![0]?.value + "," + source.valueElements!![1]?.value
            else -> null
        }
    }

    companion object {
        const val REQUIRED = "required"
        const val UNSUPPORTED = "unsupported"
    }
}
