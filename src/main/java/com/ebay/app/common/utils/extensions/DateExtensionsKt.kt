package com.ebay.app.common.utils.extensions

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Extension that is used to subtract days from a Date value
 */
fun Date.minusDays(days: Int) = Date(time - TimeUnit.DAYS.toMillis(days.toLong()))
