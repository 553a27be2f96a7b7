/*
 * Converts TkFeaturesActive to and from XML through the TikXml reader and writer. fromXml first
 * handles the element's attributes, then walks its children. Each "feat:feature-active" child goes
 * through the binder registered in init, which appends the parsed item to a list in a ValueHolder.
 * At the end, that holder becomes the returned object. toXml reverses the path, writing one
 * "feat:feature-active" child per list entry inside a "feat:features-active" element, or inside
 * the caller's element name. In both directions, each item is handled by the TkFeatureActive
 * adapter fetched from the config.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlWriter

import java.io.IOException

class `TkFeaturesActive$$TypeAdapter` : com.tickaroo.tikxml.typeadapter.TypeAdapter<TkFeaturesActive> {
  /**
   * Keys are full tag names including the namespace prefix, and lookup is an exact match, so a
   * child with another prefix falls through to the unmapped-element branch.
   */
  private val childElementBinders = HashMap<String, com.tickaroo.tikxml.typeadapter.ChildElementBinder<ValueHolder>>()
  init {
    childElementBinders.put("feat:feature-active", object : com.tickaroo.tikxml.typeadapter.ChildElementBinder<ValueHolder> {
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.TikXmlConfig, value: ValueHolder) {
          // The list is created only when the first matching child arrives, so an element with no
          // such children yields a null feature rather than an empty list.
          if(value.feature == null) value.feature = ArrayList<TkFeatureActive>()
          // Items are appended in document order and repeated tags accumulate, so three
          // "feat:feature-active" children give a three-item list.
          value.feature!!.add(config.getTypeAdapter(TkFeatureActive::class.java).fromXml(reader, config) as TkFeatureActive)
        } 
      })
   }

  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.TikXmlConfig): TkFeaturesActive {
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
	  
    // The outer loop alternates between runs of child elements and runs of text, so text lying
    // between children is dealt with before the next child is read. It ends only once neither
    // remains.
    while(true) {
      while(reader.hasElement()) {
        reader.beginElement()
        val elementName = reader.nextElementName()
      
        val elementBinder = childElementBinders.get(elementName)
        if(elementBinder != null) {
          elementBinder.fromXml(reader, config, value)
          // The child adapter reads only the child's contents, so the child is closed here; this
          // lets the next hasElement call see the following sibling.
          reader.endElement()
        } else if(config.exceptionOnUnreadXml()) {
          throw IOException("Could not map the xml element with the tag name <$elementName> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        } else {
          // In lenient mode an unmapped child is skipped whole, nested content included.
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

    return TkFeaturesActive(
      value.feature
    )
  }

  override fun toXml(writer: XmlWriter, config: com.tickaroo.tikxml.TikXmlConfig, value: TkFeaturesActive?, elementName: String?) {
    // A null value writes nothing at all, not even an empty element.
    if(value == null){
      return
    } else {
      if(elementName == null) {
        writer.beginElement("feat:features-active")
      } else {
        writer.beginElement(elementName)
      }
      // A null list and an empty list both produce an empty element, and that element reads back
      // through fromXml as a null feature.
      if (value.feature != null) {
        for(child in value.feature!!) {
          config.getTypeAdapter(TkFeatureActive::class.java).toXml(writer, config, child, "feat:feature-active")
        }
      }
      writer.endElement()
    }
  }

  
  class ValueHolder{
    /**
     * A new holder is made for each fromXml call, so the adapter instance keeps no parse state
     * between calls.
     */
    var feature :MutableList<TkFeatureActive> ?= null
  }
}
