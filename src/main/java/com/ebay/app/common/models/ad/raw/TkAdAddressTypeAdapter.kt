/*
 * Converts TkAdAddress to and from XML for the TikXml library. Reading fills a mutable ValueHolder
 * through a map from qualified child-element names to per-field binders, then builds TkAdAddress
 * once the element's content is exhausted. Writing emits one child element for each non-null
 * field. Every value passes through the String type converter taken from config in both
 * directions, so a converter registered for String affects all ten fields. Both sides use the same
 * qualified names, so the output of toXml maps back onto the same fields in fromXml.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException
import java.util.HashMap

/**
 * Apart from the binder map, which is filled once in init and only read afterwards, the adapter
 * keeps no state. Each fromXml call works on its own ValueHolder, so no parse state carries over
 * between calls.
 */
class `TkAdAddress$$TypeAdapter` : TypeAdapter<TkAdAddress> {
    /**
     * Collects values while children are read, because TkAdAddress is only constructed after the
     * last child. A field whose child never appears stays null, and a repeated child overwrites
     * the earlier value, so the last occurrence wins.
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
     * Keys must equal the name returned by reader.nextElementName(), prefix included. An element
     * named country without the types: prefix finds no binder and is handled as an unknown child.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()
        /**
         * Registers one binder per field, ten in total. All binders share the same steps and
         * differ only in the map key and the ValueHolder field they set.
         */
        init {
        childElementBinders["types:country"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    // When config.exceptionOnUnreadXml() is true, any attribute on this child throws unless its name
                    // starts with "xmlns", so namespace declarations are always tolerated.
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        // The message includes reader.getPath() so the offending child can be
                        // found in the document.
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    // Tolerated attribute values are dropped, so attributes on a child never reach
                    // the result.
                    reader.skipAttributeValue()
                }
                // Reads the child's text and runs it through the String converter. For example,
                // <types:country>DE</types:country> sets country to whatever the converter returns
                // for DE.
                try {
                    result.country = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    // A missing converter keeps its own exception type, while any other failure is
                    // wrapped in IOException to match the declared @Throws.
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        // Same steps as the country binder. Radius stays a string, so no numeric check happens
        // here.
        childElementBinders["types:radius"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }
                try {
                    result.radius = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        // The hyphenated name visible-on-map fills visibleOnMap. The text is stored as the
        // converter returns it and is not turned into a boolean here.
        childElementBinders["types:visible-on-map"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }
                try {
                    result.visibleOnMap = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        // Coordinates are kept as strings. This adapter makes no range or format check on
        // longitude or latitude.
        childElementBinders["types:longitude"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }
                try {
                    result.longitude = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        // Pairs with the longitude binder, and each coordinate is read independently. An element
        // that has only one of them leaves the other null.
        childElementBinders["types:latitude"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }
                try {
                    result.latitude = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        // Same steps as the other binders, targeting city.
        childElementBinders["types:city"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }
                try {
                    result.city = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        childElementBinders["types:street"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }
                try {
                    result.street = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        // The XML name full-address maps to fullAddress. Renaming either side, or the matching
        // name in toXml, breaks the round trip.
        childElementBinders["types:full-address"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }
                try {
                    result.fullAddress = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        // zip-code maps to zipCode. Any formatting in the text is kept exactly as the converter
        // returns it.
        childElementBinders["types:zip-code"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }
                try {
                    result.zipCode = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
        // This is the last of the ten binders. Adding a field to TkAdAddress needs a binder here,
        // a slot in ValueHolder, a branch in toXml and a constructor argument in fromXml.
        childElementBinders["types:state"] = object: ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, result: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attributeName = reader.nextAttributeName()
                    if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attributeName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }
                try {
                    result.state = config.getTypeConverter(String::class.java).read(reader.nextTextContent())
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
     * throw or are skipped depending on config.exceptionOnUnreadXml(). Mapped children may arrive in any order
     * because each is looked up by name.
     */
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): TkAdAddress {
        // A fresh holder per call keeps values from one address out of the next.
        val result = ValueHolder()
        // Under strict config only names starting with xmlns pass. For example, id="7" throws,
        // while xmlns:types is skipped.
        while(reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                reader.skipAttributeValue()
            }
        }
        // Consumes the address element's content until neither a child nor text is left. This
        // method never calls endElement for the address element itself, so that closing step falls
        // outside this loop.
        while (true) {
            // Checks if a child element exists
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName = reader.nextElementName()
                val childElementBinder = childElementBinders[elementName]
                if (childElementBinder != null) {
                    // The binder consumes only the child's attributes and text. endElement then
                    // closes the child so the next iteration sees the following sibling.
                    childElementBinder.fromXml(reader, config, result)
                    reader.endElement()
                }
                else if (config.exceptionOnUnreadXml()) {
                    // With config.exceptionOnUnreadXml() false, unknown children are skipped instead, so extra
                    // elements don't abort the read.
                    throw IOException("Could not map the xml element with the tag name <$elementName> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // Skips the whole subtree of the unknown child, nested elements included,
                    // before the loop continues.
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                if (config.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.getPath()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            } else {
                // Reached at the end of this element's content. Apart from the exceptions above,
                // this break is the loop's only exit.
                break
            }
        }
        // Arguments follow the TkAdAddress constructor order, not the alphabetical order of
        // ValueHolder. Because every parameter is String?, swapping two arguments would still
        // compile and silently mix fields.
        return TkAdAddress(result.fullAddress, result.street, result.city, result.radius, result.state, result.zipCode, result.visibleOnMap, result.country, result.longitude, result.latitude)
    }
    /**
     * A null value writes nothing, not even an empty element. Otherwise the root is opened, each
     * non-null field becomes one child, and the root is closed.
     */
    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: TkAdAddress?, elementName: String?) {
        if (value == null) {
            return
        }
        // Without an explicit name the root is written as ad:ad-address. A caller nesting the
        // address under another tag passes elementName instead.
        if (elementName == null) {
            writer.beginElement("ad:ad-address")
        } else {
            writer.beginElement(elementName)
        }
        // Null fields are omitted rather than written as empty elements, so a null stays null
        // after reading back. An empty string still produces an element.
        if (value.country != null) {
            writer.beginElement("types:country")
            if (value.country != null) {
                try {
                    // Uses the same String converter as the binders, so values survive a round
                    // trip only if the converter's read undoes its write.
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.country))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        // Children are written in the order country, radius, visible-on-map, longitude, latitude,
        // city, street, full-address, zip-code, state. fromXml looks children up by name, so it
        // accepts any order.
        if (value.radius != null) {
            writer.beginElement("types:radius")
            if (value.radius != null) {
                try {
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.radius))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        if (value.visibleOnMap != null) {
            // Written under the same hyphenated name its binder in init reads.
            writer.beginElement("types:visible-on-map")
            if (value.visibleOnMap != null) {
                try {
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.visibleOnMap))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        if (value.longitude != null) {
            writer.beginElement("types:longitude")
            if (value.longitude != null) {
                try {
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.longitude))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        // Each coordinate is written on its own, so a value with only longitude set yields a
        // single coordinate element.
        if (value.latitude != null) {
            writer.beginElement("types:latitude")
            if (value.latitude != null) {
                try {
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.latitude))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        if (value.city != null) {
            writer.beginElement("types:city")
            if (value.city != null) {
                try {
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.city))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        if (value.street != null) {
            writer.beginElement("types:street")
            if (value.street != null) {
                try {
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.street))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        // fullAddress is written independently of street, city and the other parts, and no
        // consistency between them is checked.
        if (value.fullAddress != null) {
            writer.beginElement("types:full-address")
            if (value.fullAddress != null) {
                try {
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.fullAddress))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        if (value.zipCode != null) {
            writer.beginElement("types:zip-code")
            if (value.zipCode != null) {
                try {
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.zipCode))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        if (value.state != null) {
            writer.beginElement("types:state")
            if (value.state != null) {
                try {
                    writer.textContent(config.getTypeConverter(String::class.java).write(value.state))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
            writer.endElement()
        }
        // Closes the root opened above. Each child branch closes its own element first, so the
        // begin and end calls stay balanced.
        writer.endElement()
    }
}
