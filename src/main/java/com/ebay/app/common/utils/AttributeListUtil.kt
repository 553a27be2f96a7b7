package com.ebay.app.common.utils

import com.ebay.app.common.models.AttributeData

class AttributeListUtil {

    companion object {
        /**
         * Returns the attributes with all binary enum attributes placed first, followed by the
         * attributes whose names are not used by any of those binary enums.
         */
        fun mergeUniqueAttributes(attributes: List<AttributeData>): List<AttributeData> {
            val result = mutableListOf<AttributeData>()
            val seenAttributeNames: MutableSet<String> = LinkedHashSet<String>()
            val binaryEnums = attributes.filter { isBinaryEnum(it) }

            // add all binary enums first
            binaryEnums.forEach {
                result.add(it)
                seenAttributeNames.add(it.name)
            }

            // then add the attributes whose names were not added yet
            val nonBinaryEnums = attributes.filter { !seenAttributeNames.contains(it.name) }
            // Binary enums are never added twice, because their own names are already in the seen
            // set.
            nonBinaryEnums.forEach {
                result.add(it)
            }
            return result
        }

        /**
         * returns true if type is enumerated and there are 2 options
         * ex. Yes or No
         */
        fun isBinaryEnum(attribute: AttributeData): Boolean {
            return attribute.type == AttributeData.AttributeType.ENUM && attribute.optionsList?.size == 2
        }
    }
}
