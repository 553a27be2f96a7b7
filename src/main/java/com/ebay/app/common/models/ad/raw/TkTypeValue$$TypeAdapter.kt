/*
 * Maps TkTypeValue to an element whose "localized-label" attribute and text content become its two
 * fields. fromXml sends attributes through attributeBinders, then gathers every text run into one
 * string while skipping or rejecting child elements. The label passes through the String type
 * converter from the config. Converter failures, other than a missing converter, are wrapped in
 * IOException. toXml writes the label and text back through the same converter, under
 * "types:value" unless another element name is given.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlWriter

import java.io.IOException

class `TkTypeValue$$TypeAdapter` : com.tickaroo.tikxml.typeadapter.TypeAdapter<TkTypeValue> {
  /**
   * Keys are exact attribute names. A binder consumes the attribute value itself, which is why
   * unmatched names call skipAttributeValue instead.
   */
  private val attributeBinders = HashMap<String, com.tickaroo.tikxml.typeadapter.AttributeBinder<ValueHolder>>()
  init {
    attributeBinders.put("localized-label", object : com.tickaroo.tikxml.typeadapter.AttributeBinder<ValueHolder> {
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.TikXmlConfig, value: ValueHolder) {
          try {
          // Any failure here, including one from nextAttributeValue, is wrapped in IOException.
          // TypeConverterNotFoundException is the exception, rethrown unchanged so that a missing
          // converter stays distinguishable from bad data.
          value.localizedLabel = config.getTypeConverter<String>(String::class.java).read(reader.nextAttributeValue())
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
        } 
      })
   }

  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.TikXmlConfig): TkTypeValue {
    val value = ValueHolder()

    while(reader.hasAttribute()) {
      val attributeName = reader.nextAttributeName()
      val attributeBinder = attributeBinders.get(attributeName)
      if(attributeBinder != null) {
        attributeBinder.fromXml(reader, config, value)
      } else if(config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
        throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
      } else {
        reader.skipAttributeValue()
      }
    }

    // Created before the loop so that text runs separated by skipped children end up in one
    // buffer.
    val stringBuilder = StringBuilder()
    
	  
    while(true) {
      while(reader.hasElement()) {
        reader.beginElement()
        val elementName = reader.nextElementName()
      
        // No child elements are mapped, so every child either throws or is skipped, depending on
        // config.exceptionOnUnreadXml().
        if(config.exceptionOnUnreadXml()) {
          throw IOException("Could not map the xml element with the tag name <$elementName> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          reader.skipRemainingElement()
        }
      }

      if(reader.hasTextContent()) {
        // Text runs on both sides of skipped children are joined. For example, "ab<x/>cd" gives
        // "abcd" when config.exceptionOnUnreadXml() is false.
        stringBuilder.append(reader.nextTextContent())
      } else {
        break
      }
    }
    // The text is stored as read, without passing through the String converter. An element with no
    // text yields an empty string rather than null.
    value.value = stringBuilder.toString()

    return TkTypeValue(
      value.localizedLabel, 
      value.value
    )
  }

  override fun toXml(writer: XmlWriter, config: com.tickaroo.tikxml.TikXmlConfig, value: TkTypeValue?, elementName: String?) {
    if(value == null){
      return
    } else {
      if(elementName == null) {
        writer.beginElement("types:value")
      } else {
        writer.beginElement(elementName)
      }
      // Null fields are left out of the output. For example, TkTypeValue(null, "x") with no
      // element name writes <types:value>x</types:value> with no attribute.
      if (value.localizedLabel != null) {
        try {
          writer.attribute("localized-label", config.getTypeConverter<String>(String::class.java).write(value.localizedLabel))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
      if (value.value != null) {
        try {
          // Here the text does pass through the converter, so whatever the converter writes is
          // what fromXml reads back as value.
          writer.textContent(config.getTypeConverter<String>(String::class.java).write(value.value))
        } catch (e: com.tickaroo.tikxml.TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.endElement()
    }
  }

  
  class ValueHolder{
    /**
     * Filled by the attribute binder during the attribute pass, before any text is read.
     */
    var localizedLabel :String ?= null
    var value :String ?= null
  }
}
