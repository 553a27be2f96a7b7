/*
 * Pairs a registry code with its registry authority, both as text.
 */
package com.ebay.app.common.models

data class Registry(val registryCode: String,
                    val registryAuthority: String)
