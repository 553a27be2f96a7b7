/*
 * Carries one enabled flag, which is true when not given.
 */
package com.ebay.app.myAds.options

class MyAdsOptions(val enabled: Boolean = true)
