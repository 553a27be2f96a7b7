package com.ebay.app.common.utils

import java.net.URI

class ImageUrl(originalUrl: String) {
  /**
   * URI.create throws IllegalArgumentException for a malformed URL.
   */
  private val uri: URI = URI.create(originalUrl)

  private fun buildQueryString(): String =
      uri.query?.let { "?$it" } ?: ""

  private fun getHostOrEmpty(): String = uri.host ?: ""

  /**
   * A URL without a scheme gets https.
   */
  private fun getSchemeOrDefault(): String =
      uri.scheme?.let { "$it://" } ?: "https://"

  fun toUrl(): String =
      getSchemeOrDefault() +
      getHostOrEmpty() +
      uri.path +
      buildQueryString()

  /**
   * The path must contain "_", or substring throws. Example: "/img/abc_1.jpg" with i = 14 gives
   * "/img/abc_14.jpg".
   */
  fun buildImageUrl(i: Int): String {
    val path = uri.path
    val firstPart = path.substring(0, path.indexOf("_"))
    val imageFileName = "${firstPart}_$i.jpg"

    return getSchemeOrDefault() +
           getHostOrEmpty() +
           imageFileName +
           buildQueryString()
  }

}
