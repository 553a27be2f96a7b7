/*
 * Converts TkPriceType to and from XML. fromXml skips or rejects attributes, then walks the
 * children. A "types:value" child is handed to the TkTypeValue adapter through the binder
 * registered in init, and the result is stored in a ValueHolder. Text and any other children are
 * skipped or rejected depending on config.exceptionOnUnreadXml(). toXml writes a
 * "types:price-type" element, or the caller's element name, holding at most one "types:value"
 * child.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlWriter

import java.io.IOException

class `TkPriceType$$TypeAdapter` : com.tickaroo.tikxml.typeadapter.TypeAdapter<TkPriceType> {
  private val childElementBinders = HashMap<String, com.tickaroo.tikxml.typeadapter.ChildElementBinder<ValueHolder>>()
  init {
    childElementBinders.put("types:value", object : com.tickaroo.tikxml.typeadapter.ChildElementBinder<ValueHolder> {
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.TikXmlConfig, value: ValueHolder) {
          // Each matching child overwrites the previous one, so with two "types:value" children
          // only the last is kept.
          value.value = config.getTypeAdapter(TkTypeValue::class.java).fromXml(reader, config) as TkTypeValue
        } 
      })
   }

  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.TikXmlConfig): TkPriceType {
    val value = ValueHolder()

    while(reader.hasAttribute()) {
      val attributeName = reader.nextAttributeName()
      // Attributes starting with "xmlns" never fail. Any other attribute is skipped, unless
      // config.exceptionOnUnreadXml() is true, in which case it throws.
      if(config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
        throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
      } else {
        reader.skipAttributeValue()
      }
    }
	  
    // Runs of child elements and runs of text are handled in turns until neither is left, so text
    // placed between two children cannot stop the scan early.
    while(true) {
      while(reader.hasElement()) {
        reader.beginElement()
        val elementName = reader.nextElementName()
      
        val elementBinder = childElementBinders.get(elementName)
        if(elementBinder != null) {
          elementBinder.fromXml(reader, config, value)
          // Closing the child here, after its contents are read, puts the reader back at this
          // element's level for the next sibling.
          reader.endElement()
        } else if(config.exceptionOnUnreadXml()) {
          throw IOException("Could not map the xml element with the tag name <$elementName> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          reader.skipRemainingElement()
        }
      }

      // No field takes text that sits directly inside this element, so such text is either
      // rejected or discarded.
      if(reader.hasTextContent()) {
        if(config.exceptionOnUnreadXml()) {
          throw IOException("Could not map the xml element's text content at path '${reader.getPath()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          reader.skipTextContent()
        }
      } else {
        break
      }
    }

    // If no "types:value" child was present, value stays null.
    return TkPriceType(
      value.value
    )
  }

  override fun toXml(writer: XmlWriter, config: com.tickaroo.tikxml.TikXmlConfig, value: TkPriceType?, elementName: String?) {
    if(value == null){
      // A null price type produces no output at all.
      return
    } else {
      if(elementName == null) {
        writer.beginElement("types:price-type")
      } else {
        writer.beginElement(elementName)
      }
      // A null value writes an empty element, which reads back as TkPriceType(null).
      if (value.value != null) {
          config.getTypeAdapter(TkTypeValue::class.java).toXml(writer, config, value.value, "types:value")
      }
      writer.endElement()
    }
  }

  
  class ValueHolder{
    /**
     * Holds the last parsed "types:value" child until the result is built.
     */
    var value :TkTypeValue ?= null
  }
}
