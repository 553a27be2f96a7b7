/*
 * Holds a vehicle registration lookup result: the registry, body type and category attributes.
 */
package com.ebay.app.common.models

data class VehicleRegistrationLookupInfo(
    val registry: Registry,
    val bodyType: String,
    val categoryAttributes: List<CategoryAttribute>
)
