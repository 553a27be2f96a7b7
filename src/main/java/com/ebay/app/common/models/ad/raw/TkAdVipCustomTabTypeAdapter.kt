/*
 * Converts TkAdVipCustomTab objects to and from XML for TikXml, mapping the labelText, id,
 * labelIcon and targetURL attributes and nothing else. Reading fills a fresh ValueHolder through
 * binders looked up by attribute name in a map filled once in init. It then rejects or skips any
 * child elements and text before building the result from the holder. fromXml neither begins nor
 * ends the element, so the caller must have begun it and must end it. Writing opens
 * "ad:vipCustomTab" or the given name, writes each non-null field as an attribute, and closes the
 * element.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdVipCustomTab$$TypeAdapter`: TypeAdapter<TkAdVipCustomTab> {

    /**
     * The field order here differs from the data class constructor, which is harmless because the
     * result is built with named arguments.
     */
    class ValueHolder {
        var id: String? = null
        var labelText: String? = null
        var targetURL: String? = null
        var labelIcon: String? = null
    }

    /**
     * Holds four entries after init. Lookup is an exact, case-sensitive match, so "labelicon"
     * would not reach the labelIcon binder.
     */
    private val attributeBinders = HashMap<String, AttributeBinder<ValueHolder>>()

    init {
        attributeBinders.put("labelText", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    // nextAttributeValue consumes the value, so a successful bind leaves the
                    // reader at the next attribute without a skip.
                    value.labelText = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    // A missing String converter propagates unchanged; any other failure is
                    // wrapped into an IOException below.
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
        // If id appears twice, the later value overwrites the earlier one in the holder.
        attributeBinders.put("id", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    value.id = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
        // Same read-convert-store pattern as the binders above, writing into labelIcon.
        attributeBinders.put("labelIcon", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    value.labelIcon = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
        attributeBinders.put("targetURL", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    // The value is stored as a plain string; no URL checking happens here.
                    value.targetURL = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig): TkAdVipCustomTab {
        // A new holder for each call keeps per-read values out of the shared adapter instance.
        val valueHolder = ValueHolder()

        // Each pass consumes exactly one attribute, either through a binder or through
        // skipAttributeValue, so the loop always advances.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            val attributeBinder = attributeBinders.get(attributeName)
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverter, valueHolder)
                // continue bypasses the unknown-attribute handling, so a bound value is not
                // consumed twice.
                continue
            }

            // Namespace declarations ("xmlns...") are always tolerated. Any other unknown
            // attribute throws only when typeConverter.exceptionOnUnreadXml() is true.
            if (typeConverter.exceptionOnUnreadXml()
                    && !attributeName.startsWith("xmlns")) {
                throw IOException(
                    "Could not map the xml attribute with the name '" + attributeName + "' " +
                            "at path " + reader.getPath() + " to java class. Have you annotated such " +
                            "a field in your java class to map this xml attribute? Otherwise you " +
                            "can turn this error message off with " +
                            "TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            // Skipping is required for unmapped names so that the reader moves on to the next
            // attribute.
            reader.skipAttributeValue()
        }

        // Elements and text are never bound. With typeConverter.exceptionOnUnreadXml() false, they are all skipped.
        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                if (typeConverter.exceptionOnUnreadXml()) {
                    // nextElementName is called only to name the unread tag in the message.
                    throw IOException(
                        "Could not map the xml element with the tag name '" + reader.nextElementName() + "' " +
                                "at path " + reader.getPath() + " to java class. " +
                                "Have you annotated such a field in your java class to map this " +
                                "xml attribute? Otherwise you can turn this error message off with " +
                                "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                // Drains consecutive sibling elements: beginElement enters each one and
                // skipRemainingElement consumes it through its end tag, nested children included.
                while (reader.hasElement()) {
                    reader.beginElement()
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                if (typeConverter.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element's text content at path '" + reader.getPath() + " " +
                                "to java class. " +
                                "Have you annotated such a field in your java class to map the " +
                                "xml element's text content? Otherwise you can turn this error " +
                                "message off with " +
                                "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                // Skips one run of text, after which the outer loop checks again for more elements
                // or text.
                reader.skipTextContent()
            }
        }

        // For example, <ad:vipCustomTab id="7" labelText="Info"/> yields id "7" and labelText
        // "Info", with labelIcon and targetURL null.
        return TkAdVipCustomTab(
            labelText = valueHolder.labelText,
            id = valueHolder.id,
            labelIcon = valueHolder.labelIcon,
            targetURL = valueHolder.targetURL
        )
    }

    override fun toXml(writer: XmlWriter, typeConverter: TikXmlConfig, value: TkAdVipCustomTab?, elementName: String?) {
        // A null value writes nothing at all.
        if (value == null) {
            return
        }
        // Without a name the tag is "ad:vipCustomTab".
        if (elementName == null) {
            writer.beginElement("ad:vipCustomTab")
        } else {
            writer.beginElement(elementName)
        }

        // Attributes are written in the order labelText, id, labelIcon, targetURL. Null fields are
        // omitted, but an empty string is not null and is written as an empty attribute.
        if (value.labelText != null) {
            try {
                writer.attribute("labelText", typeConverter.getTypeConverter(String::class.java).write(value.labelText))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        if (value.id != null) {
            try {
                writer.attribute("id", typeConverter.getTypeConverter(String::class.java).write(value.id))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        if (value.labelIcon != null) {
            try {
                writer.attribute("labelIcon", typeConverter.getTypeConverter(String::class.java).write(value.labelIcon))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        if (value.targetURL != null) {
            try {
                writer.attribute("targetURL", typeConverter.getTypeConverter(String::class.java).write(value.targetURL))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        // Closes the element opened above, so each non-null call writes exactly one balanced
        // element.
        writer.endElement()

    }
}
