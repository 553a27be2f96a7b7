/*
 * Converts between TkAdLocation and XML in both directions. The init block fills two name-keyed
 * maps once for each adapter instance: one binder for the id attribute and one binder for each of
 * six child elements. fromXml first drains the element's attributes, then loops over its children,
 * and each binder writes into a fresh ValueHolder that becomes the result only after the loop
 * ends. toXml works the other way, writing id as an attribute and each non-null remaining field as
 * its own child element. Content with no binder either raises IOException or is skipped, depending
 * on config.exceptionOnUnreadXml().
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdLocation$$TypeAdapter` : TypeAdapter<TkAdLocation> {

  /**
   * Collects values while attributes and children are read in any order. Every field stays null
   * unless its attribute or child appears, and the holder is used only to build the TkAdLocation.
   */
  class ValueHolder {
    var id: String? = null
    var idName: String? = null
    var localizedName: String? = null
    var longitude: String? = null
    var latitude: String? = null
    var parentId: String? = null
    var childrenCount: Int? = null
  }

  /**
   * Only the id attribute is bound, keyed by its exact name. Every other attribute falls to the
   * unread-XML handling in fromXml.
   */
  private var attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>> = mutableMapOf()
  /**
   * Keys include the loc: prefix and are compared as exact strings with reader.nextElementName(),
   * so a child whose name differs from all six keys is not bound.
   */
  private var childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = mutableMapOf()

  init {
    attributeBinders.put("id", object : AttributeBinder<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
        try {
          // The value goes through the config's String converter, so a converter that alters text
          // also alters the stored id.
          holder.id = config.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
        } catch (e: TypeConverterNotFoundException) {
          // A missing converter propagates unchanged, while any other exception is wrapped in
          // IOException. The same pattern in the String binders below means their failures reach
          // the caller as one of these two types.
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    // This binder has no try/catch, so a failure from nextTextContentAsInt() is not wrapped in
    // IOException, unlike the failures of the String fields.
    childElementBinders.put("loc:children-count", object : ChildElementBinder<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
        while (reader.hasAttribute()) {
          val attributeName = reader.nextAttributeName()
          // An attribute on this child element is skipped when config.exceptionOnUnreadXml() is false or its name
          // starts with xmlns. Any other attribute throws.
          if (!config.exceptionOnUnreadXml() || attributeName.startsWith("xmlns")) {
            reader.skipAttributeValue()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.getPath()}")
        }
        // Unlike the String fields, this one goes through no converter lookup. The value comes
        // straight from reader.nextTextContentAsInt().
        holder.childrenCount = reader.nextTextContentAsInt()
      }
    })

    childElementBinders.put("loc:localized-name", object : ChildElementBinder<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
        while (reader.hasAttribute()) {
          val attributeName = reader.nextAttributeName()
          if (!config.exceptionOnUnreadXml() || attributeName.startsWith("xmlns")) {
            reader.skipAttributeValue()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.getPath()}")
        }
        try {
          // With an identity converter, <loc:localized-name>North</loc:localized-name> leaves
          // localizedName = "North".
          holder.localizedName = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    childElementBinders.put("loc:longitude", object : ChildElementBinder<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
        while (reader.hasAttribute()) {
          val attributeName = reader.nextAttributeName()
          if (!config.exceptionOnUnreadXml() || attributeName.startsWith("xmlns")) {
            reader.skipAttributeValue()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.getPath()}")
        }
        try {
          // Longitude and latitude stay as text. No numeric parsing or range check happens here,
          // so a value such as "abc" is stored as given.
          holder.longitude = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    childElementBinders.put("loc:latitude", object : ChildElementBinder<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
        while (reader.hasAttribute()) {
          val attributeName = reader.nextAttributeName()
          if (!config.exceptionOnUnreadXml() || attributeName.startsWith("xmlns")) {
            reader.skipAttributeValue()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.getPath()}")
        }
        try {
          holder.latitude = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    childElementBinders.put("loc:id-name", object : ChildElementBinder<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
        while (reader.hasAttribute()) {
          val attributeName = reader.nextAttributeName()
          if (!config.exceptionOnUnreadXml() || attributeName.startsWith("xmlns")) {
            reader.skipAttributeValue()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.getPath()}")
        }
        try {
          holder.idName = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    childElementBinders.put("loc:parent-id", object : ChildElementBinder<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
        while (reader.hasAttribute()) {
          val attributeName = reader.nextAttributeName()
          if (!config.exceptionOnUnreadXml() || attributeName.startsWith("xmlns")) {
            reader.skipAttributeValue()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.getPath()}")
        }
        try {
          holder.parentId = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

  }

  override fun fromXml(reader: XmlReader, config: TikXmlConfig): TkAdLocation {
    // A new holder on each call means no value carries over from one parsed element to the next,
    // even when one adapter instance parses many.
    var holder: ValueHolder = ValueHolder()
    while(reader.hasAttribute()) {
      var attributeName: String = reader.nextAttributeName()
      // Lookup is by exact attribute name, so only a literal id reaches the binder.
      var attributeBinder: AttributeBinder<ValueHolder>? = attributeBinders.get(attributeName)
      if (attributeBinder != null) {
        attributeBinder.fromXml(reader, config, holder)
      }
      else {
        // Names starting with xmlns are never an error, so namespace declarations pass even when
        // config.exceptionOnUnreadXml() is set.
        if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
          // With exceptionOnUnreadXml() set, one unmapped attribute such as lang="x" aborts the
          // whole parse here.
          throw IOException("Could not map the xml attribute with the name \'${attributeName}\' at path ${reader.getPath()} to java class." +
          " Have you annotated such a field in your java class to map this xml attribute?" +
          " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        }
        else {
          // Skipping consumes the value so that the next nextAttributeName() call sees the
          // following attribute.
          reader.skipAttributeValue()
        }
      }
    }
    // Children may arrive in any order, because each one is dispatched by name. The loop ends only
    // when neither reader.hasElement() nor reader.hasTextContent() holds.
    while (true) {
      if (reader.hasElement()) {
        reader.beginElement()
        var childName: String = reader.nextElementName()
        // A child name seen twice runs its binder twice, and every binder here assigns rather than
        // appends, so the last occurrence wins.
        var childElementBinder: ChildElementBinder<ValueHolder>? = childElementBinders.get(childName)
        if (childElementBinder != null) {
          childElementBinder.fromXml(reader, config, holder)
          // reader.endElement() follows only a bound child. An unbound child goes through reader.skipRemainingElement()
          // instead, or throws.
          reader.endElement()
        }
        else {
          // With config.exceptionOnUnreadXml() set, a single unknown child tag aborts the whole parse.
          if (config.exceptionOnUnreadXml()) {
            throw IOException("Could not map the xml element with the tag name <${childName}> at path \'${reader.getPath()}\' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
          }
          else {
            // The unknown child is discarded along with its content, and the loop continues with
            // the next sibling.
            reader.skipRemainingElement()
          }
        }
      }
      else if (reader.hasTextContent()) {
        // This is text placed directly inside the location element, outside any child, and no
        // field receives it.
        if (config.exceptionOnUnreadXml()) {
          throw IOException("Could not map the xml element\'s text content at path \'${reader.getPath()} to java class. Have you annotated such a field in your java class to map the xml element\'s text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        }
        else {
          reader.skipTextContent()
        }
      }
      else {
        // Nothing is left inside this element. fromXml does not call endElement() for its own
        // element, so the caller closes it.
        break
      }
      
    }
    // For <loc:location id="7"><loc:parent-id>3</loc:parent-id></loc:location> with identity
    // converters, the result is TkAdLocation(id = "7", parentId = "3"), with the other five fields
    // null.
    return TkAdLocation(
      holder.id,
      holder.idName,
      holder.localizedName,
      holder.longitude,
      holder.latitude,
      holder.parentId,
      holder.childrenCount
    )

  }

  override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: TkAdLocation?, tagName: String?) {
    // A null value writes nothing, not even an empty element.
    if (value == null) {
      return
    }
    // Without a tag name the element is named loc:location. The children keep their loc: names
    // either way.
    if (tagName == null) {
      writer.beginElement("loc:location")
    }
    else {
      writer.beginElement(tagName)
    }
    // id is written right after the start tag, before any child element begins. A null id writes
    // no attribute.
    if (value.id != null) {
      try {
        writer.attribute("id", config.getTypeConverter(String::class.java).write(value.id))
      }
      catch (e: TypeConverterNotFoundException) {
        throw e
      }
      catch (e: Exception) {
        throw IOException(e)
      }
    }
    // Children are always written in this order: children-count, localized-name, longitude,
    // latitude, id-name, parent-id. fromXml accepts them in any order, so a round trip keeps the
    // values but not the input's order.
    if (value.childrenCount != null) {
      writer.beginElement("loc:children-count")
      if (value.childrenCount != null) {
        value.childrenCount?.let {
          // The Int goes to textContent without a converter, matching how the value is read back
          // with nextTextContentAsInt().
          writer.textContent(it)
        }
      }
      writer.endElement()
    }
    // A null field produces no element at all, so it reads back as null rather than as empty text.
    if (value.localizedName != null) {
      writer.beginElement("loc:localized-name")
      if (value.localizedName != null) {
        try {
          writer.textContent(config.getTypeConverter(String::class.java).write(value.localizedName))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.endElement()
    }
    if (value.longitude != null) {
      writer.beginElement("loc:longitude")
      if (value.longitude != null) {
        try {
          writer.textContent(config.getTypeConverter(String::class.java).write(value.longitude))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.endElement()
    }
    if (value.latitude != null) {
      writer.beginElement("loc:latitude")
      if (value.latitude != null) {
        try {
          writer.textContent(config.getTypeConverter(String::class.java).write(value.latitude))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.endElement()
    }
    if (value.idName != null) {
      writer.beginElement("loc:id-name")
      if (value.idName != null) {
        try {
          writer.textContent(config.getTypeConverter(String::class.java).write(value.idName))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.endElement()
    }
    if (value.parentId != null) {
      writer.beginElement("loc:parent-id")
      if (value.parentId != null) {
        try {
          writer.textContent(config.getTypeConverter(String::class.java).write(value.parentId))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.endElement()
    }
    // Closes the element opened under tagName or loc:location. If every field is null, the result
    // is an empty element.
    writer.endElement()

  }

}
