package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Only pic:link children are bound. The picture element has no bound attributes, so any attribute
 * not starting with xmlns throws when config.a() is set.
 */
class `TkAdPicture$$TypeAdapter` : d<TkAdPicture> {

  class ValueHolder {
    var links: MutableList<TkAdPictureLink>? = null
  }

  private var childElementBinders: MutableMap<String, b<ValueHolder>> = mutableMapOf()

  init {
    childElementBinders.put("pic:link", object : b<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
        // The list is created on the first pic:link, so zero links give null rather than an empty
        // list. Repeated links are appended in document order.
        if (holder.links == null) {
          holder.links = mutableListOf()
        }
        var list = holder.links
        // Each link is parsed by the adapter that config.b returns for TkAdPictureLink.
        list?.add(config.b(TkAdPictureLink::class.java).fromXml(reader, config))
      }
    })

  }

  override fun fromXml(reader: XmlReader, config: b_2): TkAdPicture {
    var holder: ValueHolder = ValueHolder()
    while(reader.e()) {
      var attributeName: String = reader.f()
      if (config.a() && !attributeName.startsWith("xmlns")) {
        throw IOException("Could not map the xml attribute with the name \'${attributeName}\' at path ${reader.o()} to java class." +
        " Have you annotated such a field in your java class to map this xml attribute?" +
        " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
      }
      else {
        reader.i()
      }
    }
    while (true) {
      if (reader.d()) {
        reader.b()
        var childName: String = reader.p()
        var childElementBinder: b<ValueHolder>? = childElementBinders.get(childName)
        if (childElementBinder != null) {
          childElementBinder.fromXml(reader, config, holder)
          reader.c()
        }
        else {
          if (config.a()) {
            throw IOException("Could not map the xml element with the tag name <${childName}> at path \'${reader.o()}\' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
          }
          else {
            reader.q()
          }
        }
      }
      else if (reader.k()) {
        if (config.a()) {
          throw IOException("Could not map the xml element\'s text content at path \'${reader.o()} to java class. Have you annotated such a field in your java class to map the xml element\'s text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        }
        else {
          reader.n()
        }
      }
      else {
        break
      }
      
    }
    return TkAdPicture(
      holder.links
    )

  }

  override fun toXml(writer: h, config: b_2, value: TkAdPicture?, tagName: String?) {
    if (value == null) {
      return
    }
    if (tagName == null) {
      writer.a("pic:picture")
    }
    else {
      writer.a(tagName)
    }
    if (value.links != null) {
      // Every link is written under the fixed tag pic:link, matching the reader's key. A null list
      // writes an empty picture element.
      value.links!!.forEach {
        config.b(TkAdPictureLink::class.java).toXml(writer, config, it, "pic:link")
      }
    }
    writer.a()

  }

}
