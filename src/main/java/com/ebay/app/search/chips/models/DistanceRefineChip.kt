/*
 * Refine chip for the maximum distance filter whose label comes either from search metadata or
 * from the raw value plus a distance unit.
 */
package com.ebay.app.search.chips.models

import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.search.models.SearchMetaData

open class DistanceRefineChip @JvmOverloads constructor(
    value: String?,
    private val searchMetaData: SearchMetaData?,
    private val appConfig: AppConfig = AppConfig.instanceOf()
) : StringChip(value) {

    override fun getSourceId(): RefineSourceId {
        return MAX_DISTANCE_SOURCE
    }

    override fun getValueLabel(): String? {
        // When isDateFormatShort is true, the label is the localizedLabel of the supported value
        // equal to this chip's value, or null if nothing matches.
        return if (appConfig.isDateFormatShort()) {
            searchMetaData?.distance
                ?.supportedValues
                ?.firstOrNull { it.value == value }
                ?.localizedLabel
        } else {
            // Otherwise a value such as "50" becomes "50", a space and the distanceUnit string,
            // and an empty base label gives null.
            if (super.getValueLabel().isNullOrEmpty().not()) "${super.getValueLabel()} ${AppInstance.getInstance().getString(R.string.distanceUnit)}" else null
        }
    }

    override fun getDefaultLabel(): String {
        return AppInstance.getInstance().getString(R.string.maximumDistance)
    }

    override fun equals(obj: Any?): Boolean {
        return if (obj is DistanceRefineChip) {
            // Equal only when the base state and the metadata are both equal.
            super.equals(obj) && searchMetaData == obj.searchMetaData
        } else {
            false
        }
    }

    companion object {
        private val MAX_DISTANCE_SOURCE = RefineSourceId(RefineSourceId.Type.MAX_DISTANCE, null)
    }
}
