package com.ebay.app.common.models.ad.raw

/**
 * Type adapter for custom TikXml model
 */
class `TkAdLink$$TypeAdapter` : com.tickaroo.tikxml.c.d<TkAdLink> {

  /**
   * This collects attributes in whatever order the document gives them. Any attribute that is
   * absent stays null.
   */
  private class ValueHolder {
    var name: String? = null
    var rel: String? = null
    var href: String? = null
  }

  private val attributeBinders = HashMap<String, com.tickaroo.tikxml.c.a_2<ValueHolder>>()
  
  init {
    attributeBinders.put("name", object : com.tickaroo.tikxml.c.a_2<ValueHolder> {
      override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, typeConverters: com.tickaroo.tikxml.b_2, valueHolder: ValueHolder) {
        // A missing converter is rethrown unchanged so it is not hidden as an IOException. Any
        // other failure is wrapped, because IOException is the only checked exception fromXml
        // declares.
        try {
          valueHolder.name = typeConverters.a(String::class.java).c(reader.g())
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }
      }
    })
    attributeBinders.put("rel", object : com.tickaroo.tikxml.c.a_2<ValueHolder> {
      override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, typeConverters: com.tickaroo.tikxml.b_2, valueHolder: ValueHolder) {
        try {
          valueHolder.rel = typeConverters.a(String::class.java).c(reader.g())
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }
      }
    })
    attributeBinders.put("href", object : com.tickaroo.tikxml.c.a_2<ValueHolder> {
      override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, typeConverters: com.tickaroo.tikxml.b_2, valueHolder: ValueHolder) {
        try {
          valueHolder.href = typeConverters.a(String::class.java).c(reader.g())
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }
      }
    })
  }

  @Throws(java.io.IOException::class)
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, typeConverters: com.tickaroo.tikxml.b_2): TkAdLink {
    val valueHolder = ValueHolder()


    while (reader.e()) {
      val nextAttribute = reader.f()
      // The lookup is an exact, case-sensitive match on the attribute name.
      val attributeBinder = attributeBinders[nextAttribute]
      if (attributeBinder != null) {
        attributeBinder.fromXml(reader, typeConverters, valueHolder)
      } else if (typeConverters.a() && !nextAttribute.startsWith("xmlns")) {
        throw java.io.IOException("Could not map the xml attribute with the name '$nextAttribute' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
      } else {
        reader.i()
      }
    }

    // Once attributes are done, any child element or text either throws or is skipped. TkAdLink
    // never binds element content.
    while (reader.d() || reader.k()) {
      if (reader.d()) {
        if (typeConverters.a()) {
          throw java.io.IOException("Could not map the xml element with the tag name '${reader.p()}' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          while (reader.d()) {
            reader.b()
            reader.q()
          }
        }
      } else if (reader.k()) {
        if (typeConverters.a()) {
          throw java.io.IOException("Could not map the xml element's text content at path '${reader.o()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          reader.n()
        }
      }
    }

    // The constructor order is name, href, rel, which differs from the holder's field order.
    // Swapping these arguments would store href in rel.
    return TkAdLink(
      valueHolder.name,
      valueHolder.href,
      valueHolder.rel)
  }

  override fun toXml(writer: com.tickaroo.tikxml.h, typeConverters: com.tickaroo.tikxml.b_2, value: TkAdLink?, elementName: String?) {
    // A null value writes nothing, not even an empty element.
    if (value != null) {
      if (elementName != null) {
        writer.a(elementName)
      } else {
        writer.a("ad:link")
      }

      // Null properties are left out, so they read back as absent attributes and therefore as
      // null.
      if (value.name != null) {
        try {
          writer.a("name", typeConverters.a(String::class.java).a(value.name))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }

      }
      if (value.rel != null) {
        try {
          writer.a("rel", typeConverters.a(String::class.java).a(value.rel))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }

      }
      if (value.href != null) {
        try {
          writer.a("href", typeConverters.a(String::class.java).a(value.href))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw java.io.IOException(e)
        }

      }

      writer.a()
    }
  }
}
