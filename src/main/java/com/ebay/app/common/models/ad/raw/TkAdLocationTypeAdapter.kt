package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Maps TkAdLocation to and from XML. One attribute (id) and six child elements are bound, keyed by
 * their exact names including the "loc:" prefix.
 */
class `TkAdLocation$$TypeAdapter` : d<TkAdLocation> {

  /**
   * Mutable scratch state that the binders fill while parsing. The TkAdLocation is built from it
   * once, at the end, and fields never seen stay null.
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
   * Lookups use the raw name as read, so a key without its "loc:" prefix would never match.
   */
  private var attributeBinders: MutableMap<String, a_2<ValueHolder>> = mutableMapOf()
  private var childElementBinders: MutableMap<String, b<ValueHolder>> = mutableMapOf()

  init {
    attributeBinders.put("id", object : a_2<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
        try {
          holder.id = config.a(String::class.java).c(reader.g())
        } catch (e: TypeConverterNotFoundException) {
          // Rethrown unchanged so a missing converter is not disguised as an IOException. Every
          // other failure is wrapped.
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    childElementBinders.put("loc:children-count", object : b<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
        while (reader.e()) {
          val attributeName = reader.f()
          // An attribute on this child element is skipped when config.a() is false or its name
          // starts with xmlns. Any other attribute throws.
          if (!config.a() || attributeName.startsWith("xmlns")) {
            reader.i()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.o()}")
        }
        // Unlike the String fields, this one goes through no converter lookup. The value comes
        // straight from reader.m().
        holder.childrenCount = reader.m()
      }
    })

    childElementBinders.put("loc:localized-name", object : b<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
        while (reader.e()) {
          val attributeName = reader.f()
          if (!config.a() || attributeName.startsWith("xmlns")) {
            reader.i()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.o()}")
        }
        try {
          holder.localizedName = config.a(String::class.java).c(reader.l())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    childElementBinders.put("loc:longitude", object : b<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
        while (reader.e()) {
          val attributeName = reader.f()
          if (!config.a() || attributeName.startsWith("xmlns")) {
            reader.i()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.o()}")
        }
        try {
          holder.longitude = config.a(String::class.java).c(reader.l())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    childElementBinders.put("loc:latitude", object : b<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
        while (reader.e()) {
          val attributeName = reader.f()
          if (!config.a() || attributeName.startsWith("xmlns")) {
            reader.i()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.o()}")
        }
        try {
          holder.latitude = config.a(String::class.java).c(reader.l())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    childElementBinders.put("loc:id-name", object : b<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
        while (reader.e()) {
          val attributeName = reader.f()
          if (!config.a() || attributeName.startsWith("xmlns")) {
            reader.i()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.o()}")
        }
        try {
          holder.idName = config.a(String::class.java).c(reader.l())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

    childElementBinders.put("loc:parent-id", object : b<ValueHolder> {
      override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
        while (reader.e()) {
          val attributeName = reader.f()
          if (!config.a() || attributeName.startsWith("xmlns")) {
            reader.i()
            continue
          }
          throw IOException("Unread attribute '${attributeName}' at path ${reader.o()}")
        }
        try {
          holder.parentId = config.a(String::class.java).c(reader.l())
        } catch (e: TypeConverterNotFoundException) {
          throw e
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    })

  }

  override fun fromXml(reader: XmlReader, config: b_2): TkAdLocation {
    var holder: ValueHolder = ValueHolder()
    while(reader.e()) {
      var attributeName: String = reader.f()
      // Only "id" has a binder. Every other attribute name falls to the else branch.
      var attributeBinder: a_2<ValueHolder>? = attributeBinders.get(attributeName)
      if (attributeBinder != null) {
        attributeBinder.fromXml(reader, config, holder)
      }
      else {
        // Names starting with xmlns are never an error, so namespace declarations pass even when
        // config.a() is set.
        if (config.a() && !attributeName.startsWith("xmlns")) {
          throw IOException("Could not map the xml attribute with the name \'${attributeName}\' at path ${reader.o()} to java class." +
          " Have you annotated such a field in your java class to map this xml attribute?" +
          " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        }
        else {
          reader.i()
        }
      }
    }
    // Children may arrive in any order, because each one is dispatched by name. The loop ends only
    // when neither reader.d() nor reader.k() holds.
    while (true) {
      if (reader.d()) {
        reader.b()
        var childName: String = reader.p()
        var childElementBinder: b<ValueHolder>? = childElementBinders.get(childName)
        if (childElementBinder != null) {
          childElementBinder.fromXml(reader, config, holder)
          // reader.c() follows only a bound child. An unbound child goes through reader.q()
          // instead, or throws.
          reader.c()
        }
        else {
          // With config.a() set, a single unknown child tag aborts the whole parse.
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
    // Arguments are positional and must follow the constructor order, not the order the binders
    // were registered in.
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

  override fun toXml(writer: h, config: b_2, value: TkAdLocation?, tagName: String?) {
    if (value == null) {
      return
    }
    // With no tag name given, the element is written as loc:location.
    if (tagName == null) {
      writer.a("loc:location")
    }
    else {
      writer.a(tagName)
    }
    // A null field is left out entirely rather than written empty. Reading it back leaves that
    // field null again.
    if (value.id != null) {
      try {
        writer.a("id", config.a(String::class.java).a(value.id))
      }
      catch (e: TypeConverterNotFoundException) {
        throw e
      }
      catch (e: Exception) {
        throw IOException(e)
      }
    }
    // The write order puts children-count first. This is harmless for reading, since the reader
    // matches children by name.
    if (value.childrenCount != null) {
      writer.a("loc:children-count")
      if (value.childrenCount != null) {
        value.childrenCount?.let {
          writer.a(it)
        }
      }
      writer.a()
    }
    if (value.localizedName != null) {
      writer.a("loc:localized-name")
      if (value.localizedName != null) {
        try {
          writer.b(config.a(String::class.java).a(value.localizedName))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.a()
    }
    if (value.longitude != null) {
      writer.a("loc:longitude")
      if (value.longitude != null) {
        try {
          writer.b(config.a(String::class.java).a(value.longitude))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.a()
    }
    if (value.latitude != null) {
      writer.a("loc:latitude")
      if (value.latitude != null) {
        try {
          writer.b(config.a(String::class.java).a(value.latitude))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.a()
    }
    if (value.idName != null) {
      writer.a("loc:id-name")
      if (value.idName != null) {
        try {
          writer.b(config.a(String::class.java).a(value.idName))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.a()
    }
    if (value.parentId != null) {
      writer.a("loc:parent-id")
      if (value.parentId != null) {
        try {
          writer.b(config.a(String::class.java).a(value.parentId))
        }
        catch (e: TypeConverterNotFoundException) {
          throw e
        }
        catch (e: Exception) {
          throw IOException(e)
        }
      }
      writer.a()
    }
    // Closes the outer element opened before the id attribute.
    writer.a()

  }

}
