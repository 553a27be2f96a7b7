/*
 * A TikXML string converter that escapes text with XML 1.1 rules on write and unescapes XML
 * entities on read, so & is written as &amp; and read back.
 */
package com.ebay.app.common.utils

import com.tickaroo.tikxml.TypeConverter
import com.tickaroo.tikxml.converter.htmlescape.StringEscapeUtils

/**
 * TikXML String Converter class utilizing tikxml's implementation of escapeXml11/unescapeXml
 */
class XmlEscapeStringConverter : TypeConverter<String> {
  override fun write(value: String?): String {
    return StringEscapeUtils.escapeXml11(value)
  }

  override fun read(value: String?): String {
    return StringEscapeUtils.unescapeXml(value)
  }
}
