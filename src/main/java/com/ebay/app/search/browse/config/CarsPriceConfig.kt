/*
 * Holds three integer car price values (average, maximum and increment), built through a small DSL
 * in which invoke runs a block on a mutable Draft and copies its fields into the immutable data
 * class.
 */
package com.ebay.app.search.browse.config

data class CarsPriceConfig(
    val averagePrice: Int,
    val maxPrice: Int,
    val increment: Int
) {
    companion object {
        @JvmStatic
        val DEFAULT =
            CarsPriceConfig {
                averagePrice = 0
                maxPrice = 0
                increment = 0
            }

        operator fun invoke(block: Draft.() -> Unit): CarsPriceConfig =
            Draft()
                .apply(block)
                .build()

        class Draft {
            // Unset Draft fields stay 0, so CarsPriceConfig { maxPrice = 5000 } yields (0, 5000,
            // 0).
            var averagePrice: Int = 0
            var maxPrice: Int = 0
            var increment: Int = 0

            fun build() = CarsPriceConfig(
                averagePrice,
                maxPrice,
                increment
            )
        }
    }
}
