/*
 * Converts TkUserLogos to and from XML. On read, attributes are skipped or rejected first. Then
 * every "pic:picture" child is parsed by the TkUserPicture adapter from the config and collected,
 * in order, into the ValueHolder list through the binder set up in init. Other children and stray
 * text are skipped or rejected according to config.exceptionOnUnreadXml(). On write, the element
 * is "user:user-logos" unless a name is passed, with one "pic:picture" child per list entry.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlWriter

import java.io.IOException

class `TkUserLogos$$TypeAdapter` : com.tickaroo.tikxml.typeadapter.TypeAdapter<TkUserLogos> {
  /**
   * Lookup is by exact prefixed tag name, so only "pic:picture" children are collected.
   */
  private val childElementBinders = HashMap<String, com.tickaroo.tikxml.typeadapter.ChildElementBinder<ValueHolder>>()
  init {
    childElementBinders.put("pic:picture", object : com.tickaroo.tikxml.typeadapter.ChildElementBinder<ValueHolder> {
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.TikXmlConfig, value: ValueHolder) {
          // The list exists only after a first picture is seen, so an element with no pictures
          // gives userPicture null, not an empty list.
          if(value.userPicture == null) value.userPicture = ArrayList<TkUserPicture>()
          // Pictures accumulate in document order; two "pic:picture" children give a two-item
          // list.
          value.userPicture!!.add(config.getTypeAdapter(TkUserPicture::class.java).fromXml(reader, config) as TkUserPicture)
        } 
      })
   }

  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.TikXmlConfig): TkUserLogos {
    val value = ValueHolder()

    while(reader.hasAttribute()) {
      val attributeName = reader.nextAttributeName()
      // "xmlns" attributes never fail. Other attributes are skipped unless config.exceptionOnUnreadXml() is true, in
      // which case they throw.
      if(config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
        throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
      } else {
        reader.skipAttributeValue()
      }
    }
	  
    // Alternating element and text passes continue until both are exhausted, so text between
    // pictures does not end the scan.
    while(true) {
      while(reader.hasElement()) {
        reader.beginElement()
        val elementName = reader.nextElementName()
      
        val elementBinder = childElementBinders.get(elementName)
        if(elementBinder != null) {
          elementBinder.fromXml(reader, config, value)
          // The child's contents have been consumed, so closing it here lets hasElement move on to
          // the next sibling.
          reader.endElement()
        } else if(config.exceptionOnUnreadXml()) {
          throw IOException("Could not map the xml element with the tag name <$elementName> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          // Skipping removes the unmapped child together with its nested content.
          reader.skipRemainingElement()
        }
      }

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

    return TkUserLogos(
      value.userPicture
    )
  }

  override fun toXml(writer: XmlWriter, config: com.tickaroo.tikxml.TikXmlConfig, value: TkUserLogos?, elementName: String?) {
    // A null logos object produces no element at all.
    if(value == null){
      return
    } else {
      if(elementName == null) {
        writer.beginElement("user:user-logos")
      } else {
        writer.beginElement(elementName)
      }
      // Null and empty lists both write an empty element, which fromXml reads back as a null
      // userPicture.
      if (value.userPicture != null) {
        for(child in value.userPicture!!) {
          config.getTypeAdapter(TkUserPicture::class.java).toXml(writer, config, child, "pic:picture")
        }
      }
      writer.endElement()
    }
  }

  
  class ValueHolder{
    /**
     * Accumulator for a single parse, made fresh in each fromXml call.
     */
    var userPicture :MutableList<TkUserPicture> ?= null
  }
}
