package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.h

import java.io.IOException

/**
 * Reads and writes TkFeaturesActive. Its only mapped child tag is "feat:feature-active", and each
 * occurrence is appended to feature in document order.
 */
class `TkFeaturesActive$$TypeAdapter` : com.tickaroo.tikxml.c.d<TkFeaturesActive> {
  private val childElementBinders = HashMap<String, com.tickaroo.tikxml.c.b<ValueHolder>>()
  init {
    childElementBinders.put("feat:feature-active", object : com.tickaroo.tikxml.c.b<ValueHolder> {
  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.b_2, value: ValueHolder) {
          // The list is created on the first matching child. With no such child, feature stays
          // null rather than becoming an empty list.
          if(value.feature == null) value.feature = ArrayList<TkFeatureActive>()
          value.feature!!.add(config.b(TkFeatureActive::class.java).fromXml(reader, config) as TkFeatureActive)
        } 
      })
   }

  override fun fromXml(reader: com.tickaroo.tikxml.XmlReader, config: com.tickaroo.tikxml.b_2): TkFeaturesActive {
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

      // Text between child elements is never stored. The outer loop repeats so that elements
      // following a text run are still read.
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

    return TkFeaturesActive(
      value.feature
    )
  }

  /**
   * A null value writes nothing, not even an empty tag. Without an elementName the tag defaults to
   * "feat:features-active".
   */
  override fun toXml(writer: h, config: com.tickaroo.tikxml.b_2, value: TkFeaturesActive?, elementName: String?) {
    if(value == null){
      return
    } else {
      if(elementName == null) {
        writer.a("feat:features-active")
      } else {
        writer.a(elementName)
      }
      // A null list and an empty list both write an element with no children. Either one reads
      // back as null.
      if (value.feature != null) {
        for(child in value.feature!!) {
          config.b(TkFeatureActive::class.java).toXml(writer, config, child, "feat:feature-active")
        }
      }
      writer.a()
    }
  }

  
  class ValueHolder{
    var feature :MutableList<TkFeatureActive> ?= null
  }
}
