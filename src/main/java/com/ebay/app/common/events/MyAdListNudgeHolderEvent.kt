/*
 * Data event carrying one MyAdsPaypalNudge; equality compares that nudge.
 */
package com.ebay.app.common.events

import com.ebay.app.common.models.MyAdsPaypalNudge

data class MyAdListNudgeHolderEvent(val nudge: MyAdsPaypalNudge)
