package com.belrevex.messageBox.repositories

/**
 * Retry configuration.
 *
 * @param [minDelay] minimum delay for each retry. Default value is 1.
 * @param [maxDelay] maximum delay for each retry. Default value is 5.
 */
class RetryConfig(
    val minDelay: Long = 1L,
    val maxDelay: Long = 5L
)
