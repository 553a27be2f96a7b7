/*
 * Converts TkAdLink objects to and from XML with TikXml, mapping only the attributes name, rel and
 * href. When reading, it fills a temporary holder through a table of per-attribute binders set up
 * at construction. It then rejects or discards any child elements and text, and finally builds the
 * TkAdLink. When writing, it opens one element, emits each non-null field as an attribute through
 * the String converter, and closes the element. On both paths, converter failures other than a
 * missing converter are wrapped in IOException.
 */
package com.ebay.app.common.models.ad.raw

/**
 * Type adapter for custom TikXml model
 */
class `TkAdLink$$TypeAdapter` : com.tickaroo.tikxml.typeadapter.TypeAdapter<TkAdLink> {

  /**
   * Holds attribute values while reading, because TkAdLink is built only after every attribute is
   * consumed; an attribute absent from the XML leaves its field null.
   */
  private class ValueHolder {
    var name: String? = null
    var rel: String? = null
    var href: String? = null
  }

  /**
   * Keyed by the exact attribute name, so the lookup is case-sensitive and a prefixed name such as
   * "x:href" finds no binder.
   */
  private val attributeBinders = HashMap<String, com.tickaroo.tikxml.typeadapter.AttributeBinder<ValueHolder>>()
  
  init {
    attributeBinders.put("name", object : com.tickaroo.tikxml.typeadapter.AttributeBinder<ValueHolder> {
      override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, typeConverters: com.tickaroo.tikxml.TikXmlConfig, valueHolder: ValueHolder) {
        // TypeConverterNotFoundException passes through unchanged so a missing converter stays
        // distinguishable; any other failure, including one raised by the converter, is rethrown
        // as IOException.
        try {
          valueHolder.name = typeConverters.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }
      }
    })
    attributeBinders.put("rel", object : com.tickaroo.tikxml.typeadapter.AttributeBinder<ValueHolder> {
      override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, typeConverters: com.tickaroo.tikxml.TikXmlConfig, valueHolder: ValueHolder) {
        try {
          valueHolder.rel = typeConverters.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }
      }
    })
    attributeBinders.put("href", object : com.tickaroo.tikxml.typeadapter.AttributeBinder<ValueHolder> {
      override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, typeConverters: com.tickaroo.tikxml.TikXmlConfig, valueHolder: ValueHolder) {
        try {
          valueHolder.href = typeConverters.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }
      }
    })
  }

  @Throws(java.io.IOException::class)
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, typeConverters: com.tickaroo.tikxml.TikXmlConfig): TkAdLink {
    val valueHolder = ValueHolder()


    // Attributes are handled before child content; each binder consumes its value with
    // nextAttributeValue, and unmapped ones are skipped so the reader moves on to the next
    // attribute.
    while (reader.hasAttribute()) {
      val nextAttribute = reader.nextAttributeName()
      val attributeBinder = attributeBinders[nextAttribute]
      if (attributeBinder != null) {
        attributeBinder.fromXml(reader, typeConverters, valueHolder)
      } else if (typeConverters.exceptionOnUnreadXml() && !nextAttribute.startsWith("xmlns")) {
        throw java.io.IOException("Could not map the xml attribute with the name '$nextAttribute' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
      } else {
        reader.skipAttributeValue()
      }
    }

    // TkAdLink has no element or text fields, so any content inside the element is either an error
    // or discarded, depending on exceptionOnUnreadXml.
    while (reader.hasElement() || reader.hasTextContent()) {
      if (reader.hasElement()) {
        if (typeConverters.exceptionOnUnreadXml()) {
          throw java.io.IOException("Could not map the xml element with the tag name '${reader.nextElementName()}' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          // Each child element is entered and then skipped whole, nested content included, until
          // no sibling element remains.
          while (reader.hasElement()) {
            reader.beginElement()
            reader.skipRemainingElement()
          }
        }
      } else if (reader.hasTextContent()) {
        if (typeConverters.exceptionOnUnreadXml()) {
          throw java.io.IOException("Could not map the xml element's text content at path '${reader.getPath()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          reader.skipTextContent()
        }
      }
    }

    // Arguments follow the constructor order name, href, rel, which differs from the binder order,
    // so their positions must not be swapped.
    return TkAdLink(
      valueHolder.name,
      valueHolder.href,
      valueHolder.rel)
  }

  /**
   * A null value writes nothing at all, not even an empty element.
   */
  override fun toXml(writer: com.tickaroo.tikxml.XmlWriter, typeConverters: com.tickaroo.tikxml.TikXmlConfig, value: TkAdLink?, elementName: String?) {
    if (value != null) {
      if (elementName != null) {
        writer.beginElement(elementName)
      } else {
        // Without a caller-supplied name, the tag falls back to "ad:link".
        writer.beginElement("ad:link")
      }

      // Null fields are omitted rather than written as empty attributes, so reading the XML back
      // yields null for them again.
      if (value.name != null) {
        try {
          writer.attribute("name", typeConverters.getTypeConverter(String::class.java).write(value.name))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }

      }
      if (value.rel != null) {
        try {
          writer.attribute("rel", typeConverters.getTypeConverter(String::class.java).write(value.rel))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }

      }
      if (value.href != null) {
        try {
          writer.attribute("href", typeConverters.getTypeConverter(String::class.java).write(value.href))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }

      }

      // Closes the element opened by beginElement above; both calls sit inside the same non-null
      // branch, so they always pair.
      writer.endElement()
    }
  }
}
