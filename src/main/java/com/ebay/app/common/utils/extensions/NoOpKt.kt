package com.ebay.app.common.utils.extensions

/**
 * No operation function
 */
fun noop() {}
