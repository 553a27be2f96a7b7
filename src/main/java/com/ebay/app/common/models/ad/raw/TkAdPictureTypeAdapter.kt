/*
 * Converts between TkAdPicture and XML, where the picture element holds zero or more pic:link
 * children. fromXml skips or rejects the element's attributes. It then hands each pic:link child
 * to the TkAdPictureLink adapter obtained from the config and appends the result to a list kept in
 * a ValueHolder. toXml writes the element, then writes each list entry back through that same
 * nested adapter under the pic:link name.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

/**
 * Only pic:link children are bound. The picture element has no bound attributes, so any attribute
 * not starting with xmlns throws when config.exceptionOnUnreadXml() is set.
 */
class `TkAdPicture$$TypeAdapter` : TypeAdapter<TkAdPicture> {

  class ValueHolder {
    /**
     * Stays null until the first pic:link arrives, so a picture with no links yields links = null,
     * not an empty list.
     */
    var links: MutableList<TkAdPictureLink>? = null
  }

  private var childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = mutableMapOf()

  init {
    childElementBinders.put("pic:link", object : ChildElementBinder<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
        if (holder.links == null) {
          holder.links = mutableListOf()
        }
        // Links are appended, so duplicates and document order are kept: three pic:link children
        // give a three-entry list in the order they were read.
        var list = holder.links
        // Each link is parsed by the adapter that config.getTypeAdapter returns for TkAdPictureLink.
        list?.add(config.getTypeAdapter(TkAdPictureLink::class.java).fromXml(reader, config))
      }
    })

  }

  override fun fromXml(reader: XmlReader, config: TikXmlConfig): TkAdPicture {
    // A fresh holder per call keeps links from one picture out of another picture's list.
    var holder: ValueHolder = ValueHolder()
    while(reader.hasAttribute()) {
      var attributeName: String = reader.nextAttributeName()
      if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
        throw IOException("Could not map the xml attribute with the name \'${attributeName}\' at path ${reader.getPath()} to java class." +
        " Have you annotated such a field in your java class to map this xml attribute?" +
        " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
      }
      else {
        reader.skipAttributeValue()
      }
    }
    while (true) {
      if (reader.hasElement()) {
        reader.beginElement()
        var childName: String = reader.nextElementName()
        var childElementBinder: ChildElementBinder<ValueHolder>? = childElementBinders.get(childName)
        if (childElementBinder != null) {
          // The nested adapter reads the link element's content, and this loop then closes that
          // element with endElement().
          childElementBinder.fromXml(reader, config, holder)
          reader.endElement()
        }
        else {
          if (config.exceptionOnUnreadXml()) {
            throw IOException("Could not map the xml element with the tag name <${childName}> at path \'${reader.getPath()}\' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
          }
          else {
            reader.skipRemainingElement()
          }
        }
      }
      else if (reader.hasTextContent()) {
        if (config.exceptionOnUnreadXml()) {
          throw IOException("Could not map the xml element\'s text content at path \'${reader.getPath()} to java class. Have you annotated such a field in your java class to map the xml element\'s text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        }
        else {
          reader.skipTextContent()
        }
      }
      else {
        // The picture's own content is exhausted, and the links read so far form the result.
        break
      }
      
    }
    return TkAdPicture(
      holder.links
    )

  }

  override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: TkAdPicture?, tagName: String?) {
    // A null picture writes nothing.
    if (value == null) {
      return
    }
    if (tagName == null) {
      // Without a tag name the element is named pic:picture.
      writer.beginElement("pic:picture")
    }
    else {
      writer.beginElement(tagName)
    }
    // A null or empty list writes the picture element with no children, and both cases read back
    // as links = null.
    if (value.links != null) {
      value.links!!.forEach {
        // Each entry is written under pic:link, the same name the reading binder is keyed on, so
        // written links are found again when read.
        config.getTypeAdapter(TkAdPictureLink::class.java).toXml(writer, config, it, "pic:link")
      }
    }
    // Closes the picture element opened above.
    writer.endElement()

  }

}
