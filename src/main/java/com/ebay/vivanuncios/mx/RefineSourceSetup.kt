/*
 * Registers category-specific refine chips with RefineChipConfig. It sets which attributes each
 * category id may filter on, the chip list used with guidance, and a longer chip list per
 * category. One list object is reused for the four bedroom categories, so their setups stay
 * identical.
 */
package com.ebay.vivanuncios.mx

import com.ebay.app.common.config.RefineChipConfig
import com.ebay.app.search.chips.models.RefineSourceId.Type

class RefineSourceSetup {

    companion object {
        /**
         * Lets Java call RefineSourceSetup.install() without going through Companion.
         */
        @JvmStatic
        fun install() {
            RefineChipConfig.configure {
                // whitelist NumberBedrooms for categories 1097, 1098, 1099 and 35
                // whitelist CarYear, AlmVehicleBrand, and AlmVehicleModel for category 65
                addAttributeWhitelists(
                        "65" to toAttributeSet("AlmVehicleBrand", "AlmVehicleModel", "CarYear"),
                        "1097" to toAttributeSet("NumberBedrooms"),
                        "1098" to toAttributeSet("NumberBedrooms"),
                        "1099" to toAttributeSet("NumberBedrooms"),
                        "35" to toAttributeSet("NumberBedrooms")
                )

                // Price and sort chips carry a null value. The attribute chip names
                // NumberBedrooms, which matches those categories' whitelist entry.
                val bedroomBoatSearch = toRefineSourceList(
                        Type.PRICE to null,
                        Type.SORT_TYPE to null,
                        Type.ATTRIBUTE to "NumberBedrooms"
                )

                // Category 65 gets no SORT_TYPE entry. Its three attribute chips are exactly the
                // attributes whitelisted for it above.
                addChipsWithGuidance(
                        "65" to toRefineSourceList(
                                Type.PRICE to null,
                                Type.ATTRIBUTE to "CarYear",
                                Type.ATTRIBUTE to "AlmVehicleBrand",
                                Type.ATTRIBUTE to "AlmVehicleModel"
                        ),
                        "1097" to bedroomBoatSearch,
                        "1098" to bedroomBoatSearch,
                        "1099" to bedroomBoatSearch,
                        "35" to bedroomBoatSearch
                )

                // Holds the same entries as bedroomBoatSearch, with location and category chips
                // written ahead of them.
                val bedroomBoat = toRefineSourceList(
                        Type.LOCATION to null,
                        Type.CATEGORY to null,
                        Type.PRICE to null,
                        Type.SORT_TYPE to null,
                        Type.ATTRIBUTE to "NumberBedrooms"
                )

                // Category 65 again has no SORT_TYPE entry. It adds location and category before
                // its guidance entries.
                addChipsByCategory(
                        "65" to toRefineSourceList(
                                Type.LOCATION to null,
                                Type.CATEGORY to null,
                                Type.PRICE to null,
                                Type.ATTRIBUTE to "CarYear",
                                Type.ATTRIBUTE to "AlmVehicleBrand",
                                Type.ATTRIBUTE to "AlmVehicleModel"
                        ),
                        "1097" to bedroomBoat,
                        "1098" to bedroomBoat,
                        "1099" to bedroomBoat,
                        "35" to bedroomBoat
                )
            }
        }
    }
}
