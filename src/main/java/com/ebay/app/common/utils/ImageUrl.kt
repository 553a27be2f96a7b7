/*
 * Parses an image URL and rebuilds it, either as it is or with the text after the path's last
 * underscore replaced by a numbered .jpg name, using raw encoded parts.
 */
package com.ebay.app.common.utils

import java.net.URI

class ImageUrl(originalUrl: String) {
  private val uri: URI = URI.create(originalUrl)

  private fun buildQueryString(): String =
      uri.rawQuery?.let { "?$it" } ?: ""

  private fun getHostOrEmpty(): String = uri.host ?: ""

  private fun getPortOrEmpty(): String = if (uri.port != -1) ":${uri.port}" else ""

  /**
   * Uses https when the URL has no scheme.
   */
  private fun getSchemeOrDefault(): String =
      uri.scheme?.let { "$it://" } ?: "https://"

  fun toUrl(): String =
      getSchemeOrDefault() +
      getHostOrEmpty() +
      getPortOrEmpty() +
      uri.rawPath +
      buildQueryString()

  fun buildImageUrl(i: Int): String {
    val path = uri.rawPath
    // "/img/abc_1.jpg" with i=14 gives "/img/abc_14.jpg"; a path without an underscore makes
    // lastIndexOf return -1, and substring then throws.
    val firstPart = path.substring(0, path.lastIndexOf("_"))
    val imageFileName = "${firstPart}_$i.jpg"

    return getSchemeOrDefault() +
           getHostOrEmpty() +
           getPortOrEmpty() +
           imageFileName +
           buildQueryString()
  }

}
