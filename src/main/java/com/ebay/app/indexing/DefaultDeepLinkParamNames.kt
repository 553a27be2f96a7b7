/*
 * Supplies fixed key names for ad id, token and signature.
 */
package com.ebay.app.indexing

class DefaultDeepLinkParamNames : DeepLinkParamNames {
    override fun getAdIdKey(): String = "adId"
    override fun getTokenKey(): String = "token"
    override fun getSignatureKey(): String = "signature"
}
