package com.ebay.app.common.utils.extensions

import android.os.Bundle

/**
 * Extension that converts a Bundle to a map of key-value pairs
 */
fun Bundle.bundleToMap(): Map<String, Any?> = keySet().associate { it to get(it) }
