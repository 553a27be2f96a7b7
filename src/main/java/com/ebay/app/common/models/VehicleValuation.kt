/*
 * Holds a vehicle valuation with its price range, average distance, code and source.
 */
package com.ebay.app.common.models

data class VehicleValuation(
    val averageDistance: AverageDistance,
    val code: String,
    val minPrice: MinPrice,
    val maxPrice: MaxPrice,
    val source: String
)
