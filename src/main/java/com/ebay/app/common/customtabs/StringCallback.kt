package com.ebay.app.common.customtabs

/**
 * Basic string callback interface
 */
fun interface StringCallback {
    /**
     * Being a fun interface, callers can pass a Kotlin lambda here.
     */
    fun onResult(value: String)
}
