package com.ebay.app.indexing

/**
 * Parameter names for deep links.
 */
interface DeepLinkParamNames {
    /**
     * Implementations return the keys under which a link carries these values.
     */
    fun getAdIdKey(): String

    fun getTokenKey(): String

    fun getSignatureKey(): String

}
