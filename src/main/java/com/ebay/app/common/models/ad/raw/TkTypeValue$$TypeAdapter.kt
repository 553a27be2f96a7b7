package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.h

import java.io.IOException

/**
 * Reads and writes TkTypeValue. "localized-label" is its only attribute, it has no child elements,
 * and its text becomes value.
 */
class `TkTypeValue$$TypeAdapter` : com.tickaroo.tikxml.c.d<TkTypeValue> {
  private val attributeBinders = HashMap<String, com.tickaroo.tikxml.c.a_2<ValueHolder>>()
  init {
    // Any conversion failure other than TypeConverterNotFoundException is rethrown wrapped in
    // IOException.
    attributeBinders.put("localized-label", object : com.tickaroo.tikxml.c.a_2<ValueHolder> {
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.b_2, value: ValueHolder) {
          try {
          value.localizedLabel = config.a<String>(String::class.java).c(reader.g())
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
        } 
      })
   }

  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.b_2): TkTypeValue {
    val value = ValueHolder()

    while(reader.e()) {
      val attributeName = reader.f()
      val attributeBinder = attributeBinders.get(attributeName)
      if(attributeBinder != null) {
        attributeBinder.fromXml(reader, config, value)
      } else if(config.a() && !attributeName.startsWith("xmlns")) {
        throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
      } else {
        reader.i()
      }
    }

    val stringBuilder = StringBuilder()
    
	  
    while(true) {
      while(reader.d()) {
        reader.b()
        val elementName = reader.p()
      
        // No child elements are mapped, so every child either throws or is skipped, depending on
        // config.a().
        if(config.a()) {
          throw IOException("Could not map the xml element with the tag name <$elementName> at path '${reader.o()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          reader.q()
        }
      }

      if(reader.k()) {
        // Text runs on both sides of skipped children are joined. For example, "ab<x/>cd" gives
        // "abcd" when config.a() is false.
        stringBuilder.append(reader.l())
      } else {
        break
      }
    }
    // value is never null after reading. An element without text yields "" rather than null.
    value.value = stringBuilder.toString()

    return TkTypeValue(
      value.localizedLabel, 
      value.value
    )
  }

  /**
   * A null value writes nothing. Without an elementName the tag defaults to "types:value".
   */
  override fun toXml(writer: h, config: com.tickaroo.tikxml.b_2, value: TkTypeValue?, elementName: String?) {
    if(value == null){
      return
    } else {
      if(elementName == null) {
        writer.a("types:value")
      } else {
        writer.a(elementName)
      }
      // The attribute is written before the text and is left out completely when localizedLabel is
      // null.
      if (value.localizedLabel != null) {
        try {
          writer.a("localized-label", config.a<String>(String::class.java).a(value.localizedLabel))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
      // A null value writes no text, and that reads back as "" rather than null.
      if (value.value != null) {
        try {
          writer.b(config.a<String>(String::class.java).a(value.value))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.a()
    }
  }

  
  class ValueHolder{
    var localizedLabel :String ?= null
    var value :String ?= null
  }
}
