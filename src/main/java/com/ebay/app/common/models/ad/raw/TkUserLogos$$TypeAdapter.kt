package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.h

import java.io.IOException

/**
 * Reads and writes TkUserLogos. Each "pic:picture" child is appended to userPicture in document
 * order.
 */
class `TkUserLogos$$TypeAdapter` : com.tickaroo.tikxml.c.d<TkUserLogos> {
  private val childElementBinders = HashMap<String, com.tickaroo.tikxml.c.b<ValueHolder>>()
  init {
    childElementBinders.put("pic:picture", object : com.tickaroo.tikxml.c.b<ValueHolder> {
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.b_2, value: ValueHolder) {
          // The list is created lazily, so a logos element without pictures leaves userPicture
          // null.
          if(value.userPicture == null) value.userPicture = ArrayList<TkUserPicture>()
          value.userPicture!!.add(config.b(TkUserPicture::class.java).fromXml(reader, config) as TkUserPicture)
        } 
      })
   }

  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.b_2): TkUserLogos {
    val value = ValueHolder()

    while(reader.e()) {
      val attributeName = reader.f()
      // "xmlns" attributes never fail. Other attributes are skipped unless config.a() is true, in
      // which case they throw.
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

      // Text content is dropped or rejected, never stored. The loop repeats so later child
      // elements are still read.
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

    return TkUserLogos(
      value.userPicture
    )
  }

  /**
   * A null value writes nothing. Without an elementName the tag defaults to "user:user-logos".
   */
  override fun toXml(writer: h, config: com.tickaroo.tikxml.b_2, value: TkUserLogos?, elementName: String?) {
    if(value == null){
      return
    } else {
      if(elementName == null) {
        writer.a("user:user-logos")
      } else {
        writer.a(elementName)
      }
      // Both a null list and an empty list produce an element with no children, which reads back
      // as null.
      if (value.userPicture != null) {
        for(child in value.userPicture!!) {
          config.b(TkUserPicture::class.java).toXml(writer, config, child, "pic:picture")
        }
      }
      writer.a()
    }
  }

  
  class ValueHolder{
    var userPicture :MutableList<TkUserPicture> ?= null
  }
}
