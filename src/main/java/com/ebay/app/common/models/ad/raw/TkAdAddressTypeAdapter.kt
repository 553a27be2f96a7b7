package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException
import java.util.HashMap

/**
 * Maps TkAdAddress to and from XML. Child elements carry a "types:" prefix, and "ad:ad-address" is
 * the default root tag.
 */
class `TkAdAddress$$TypeAdapter` : d<TkAdAddress> {
    /**
     * Mutable holder filled while children are read, because TkAdAddress is built only after the
     * whole element is consumed. A field with no matching child stays null, and a repeated child
     * overwrites the earlier value.
     */
    class ValueHolder {
        var city: String? = null
        var country: String? = null
        var fullAddress: String? = null
        var latitude: String? = null
        var longitude: String? = null
        var radius: String? = null
        var state: String? = null
        var street: String? = null
        var visibleOnMap: String? = null
        var zipCode: String? = null
    }
    /**
     * Keys are full prefixed tag names matched exactly. A child with another prefix or none falls
     * to the unmapped-element branch in fromXml.
     */
    private val childElementBinders = HashMap<String, b<ValueHolder>>()
        init {
        childElementBinders["types:country"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    // When config.a() is true, any attribute on this child throws unless its name
                    // starts with "xmlns", so namespace declarations are always tolerated.
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                // TypeConverterNotFoundException passes through unchanged. Any other conversion
                // failure is wrapped, so callers get an IOException with the cause attached.
                try {
                    result.country = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        // This and every binder below follow the same attribute and exception rules as the country
        // binder; only the tag and the target field differ.
        childElementBinders["types:radius"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                try {
                    result.radius = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        childElementBinders["types:visible-on-map"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                try {
                    result.visibleOnMap = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        childElementBinders["types:longitude"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                try {
                    result.longitude = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        childElementBinders["types:latitude"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                try {
                    result.latitude = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        childElementBinders["types:city"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                try {
                    result.city = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        childElementBinders["types:street"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                try {
                    result.street = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        childElementBinders["types:full-address"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                try {
                    result.fullAddress = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        childElementBinders["types:zip-code"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                try {
                    result.zipCode = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        childElementBinders["types:state"] = object: b<ValueHolder>() {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: b_2, result: ValueHolder) {
                while (reader.e()) {
                    val attributeName = reader.f()
                    if (config.a() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.o()}")
                    }
                    reader.i()
                }
                try {
                    result.state = config.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
    }
    /**
     * Reads one address element. Attributes on the root, unknown children and loose text either
     * throw or are skipped depending on config.a(). Mapped children may arrive in any order
     * because each is looked up by name.
     */
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: b_2): TkAdAddress {
        val result = ValueHolder()
        while(reader.e()) {
            val attributeName = reader.f()
            // Same xmlns exemption as in the child binders.
            if (config.a() && !attributeName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                reader.i()
            }
        }
        while (true) {
            // Checks if a child element exists
            if (reader.d()) {
                reader.b()
                val elementName = reader.p()
                // The name is used exactly as p() returns it, prefix included. Adding a field
                // means adding a binder under its full prefixed tag.
                val childElementBinder = childElementBinders[elementName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, result)
                    reader.c()
                }
                else if (config.a()) {
                    // With config.a() false, unknown children are skipped instead, so extra
                    // elements don't abort the read.
                    throw IOException("Could not map the xml element with the tag name <$elementName> at path '${reader.o()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.q()
                }
            } else if (reader.k()) {
                // Text placed directly inside the address element has no field to land in.
                if (config.a()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.o()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.n()
                }
            } else {
                // Exit once neither a child element nor text content is found.
                break
            }
        }
        // Arguments follow TkAdAddress's declaration order, not ValueHolder's alphabetical one.
        // Every field is String?, so a swapped position still compiles and silently puts data in
        // the wrong field.
        return TkAdAddress(result.fullAddress, result.street, result.city, result.radius, result.state, result.zipCode, result.visibleOnMap, result.country, result.longitude, result.latitude)
    }
    @Throws(IOException::class)
    override fun toXml(writer: h, config: b_2, value: TkAdAddress?, elementName: String?) {
        // A null address produces no output at all, not even an empty element.
        if (value == null) {
            return
        }
        // A caller-supplied name replaces the default root tag.
        if (elementName == null) {
            writer.a("ad:ad-address")
        } else {
            writer.a(elementName)
        }
        // Null fields are omitted entirely, so reading the output back yields null for them,
        // matching the holder defaults. The write order here differs from declaration order, which
        // is harmless because reading looks children up by name.
        if (value.country != null) {
            writer.a("types:country")
            if (value.country != null) {
                // Same exception handling as the read path: converter lookup failures pass
                // through, and other failures become IOException.
                try {
                    writer.b(config.a(String::class.java).a(value.country))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        if (value.radius != null) {
            writer.a("types:radius")
            if (value.radius != null) {
                try {
                    writer.b(config.a(String::class.java).a(value.radius))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        if (value.visibleOnMap != null) {
            writer.a("types:visible-on-map")
            if (value.visibleOnMap != null) {
                try {
                    writer.b(config.a(String::class.java).a(value.visibleOnMap))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        if (value.longitude != null) {
            writer.a("types:longitude")
            if (value.longitude != null) {
                try {
                    writer.b(config.a(String::class.java).a(value.longitude))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        if (value.latitude != null) {
            writer.a("types:latitude")
            if (value.latitude != null) {
                try {
                    writer.b(config.a(String::class.java).a(value.latitude))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        if (value.city != null) {
            writer.a("types:city")
            if (value.city != null) {
                try {
                    writer.b(config.a(String::class.java).a(value.city))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        if (value.street != null) {
            writer.a("types:street")
            if (value.street != null) {
                try {
                    writer.b(config.a(String::class.java).a(value.street))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        if (value.fullAddress != null) {
            writer.a("types:full-address")
            if (value.fullAddress != null) {
                try {
                    writer.b(config.a(String::class.java).a(value.fullAddress))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        if (value.zipCode != null) {
            writer.a("types:zip-code")
            if (value.zipCode != null) {
                try {
                    writer.b(config.a(String::class.java).a(value.zipCode))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        if (value.state != null) {
            writer.a("types:state")
            if (value.state != null) {
                try {
                    writer.b(config.a(String::class.java).a(value.state))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.a()
        }
        writer.a()
    }
}
