package com.ebay.app.common.profile

/**
 * Class representing any value that should be dated
 */
data class DatedValue<T> @JvmOverloads constructor(val value: T, val timestamp: Long = System.currentTimeMillis())
