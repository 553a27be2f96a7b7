package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.h

import java.io.IOException

/**
 * Reads and writes TkPriceType. Its single mapped child, "types:value", is read through the
 * TkTypeValue adapter.
 */
class `TkPriceType$$TypeAdapter` : com.tickaroo.tikxml.c.d<TkPriceType> {
  private val childElementBinders = HashMap<String, com.tickaroo.tikxml.c.b<ValueHolder>>()
  init {
    childElementBinders.put("types:value", object : com.tickaroo.tikxml.c.b<ValueHolder> {
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.b_2, value: ValueHolder) {
          // A repeated "types:value" child overwrites the earlier one, so only the last is kept.
          value.value = config.b(TkTypeValue::class.java).fromXml(reader, config) as TkTypeValue
        } 
      })
   }

  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.b_2): TkPriceType {
    val value = ValueHolder()

    while(reader.e()) {
      val attributeName = reader.f()
      // Attributes starting with "xmlns" never fail. Any other attribute is skipped, unless
      // config.a() is true, in which case it throws.
      if(config.a() && !attributeName.startsWith("xmlns")) {
        throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
      } else {
        reader.i()
      }
    }
	  
    while(true) {
      while(reader.d()) {
        reader.b()
        val elementName = reader.p()
      
        val elementBinder = childElementBinders.get(elementName)
        if(elementBinder != null) {
          elementBinder.fromXml(reader, config, value)
          reader.c()
        } else if(config.a()) {
          throw IOException("Could not map the xml element with the tag name <$elementName> at path '${reader.o()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          reader.q()
        }
      }

      // Text content is never kept. Looping again lets child elements that follow a text run still
      // be read.
      if(reader.k()) {
        if(config.a()) {
          throw IOException("Could not map the xml element's text content at path '${reader.o()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          reader.n()
        }
      } else {
        break
      }
    }

    return TkPriceType(
      value.value
    )
  }

  /**
   * A null value writes nothing. Without an elementName the tag defaults to "types:price-type".
   */
  override fun toXml(writer: h, config: com.tickaroo.tikxml.b_2, value: TkPriceType?, elementName: String?) {
    if(value == null){
      return
    } else {
      if(elementName == null) {
        writer.a("types:price-type")
      } else {
        writer.a(elementName)
      }
      // With value null the element is written empty, and it reads back with value null.
      if (value.value != null) {
          config.b(TkTypeValue::class.java).toXml(writer, config, value.value, "types:value")
      }
      writer.a()
    }
  }

  
  class ValueHolder{
    var value :TkTypeValue ?= null
  }
}
