/*
 * Converts between TkAdVideoLink objects and XML for TikXml, reading and writing only the rel and
 * href attributes. Reading collects attribute values into a fresh ValueHolder through binders
 * looked up by attribute name in a map filled once in init. It then rejects or skips any child
 * elements and text, and builds the TkAdVideoLink from the holder. fromXml neither begins nor ends
 * the element, so the caller must have begun it with its attributes still unread;
 * TkAdVideo$$TypeAdapter does both around this call. Writing opens an element, emits each non-null
 * attribute and closes it.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdVideoLink$$TypeAdapter` : TypeAdapter<TkAdVideoLink> {

    /**
     * Scratch state filled by the binders during one read; a field stays null when its attribute
     * is absent, and the result keeps that null.
     */
    class ValueHolder {
        var href: String? = null
        var rel: String? = null
    }

    /**
     * Lookup is an exact, case-sensitive string match on the attribute name, so "Rel" would not
     * reach the rel binder.
     */
    private val attributeBinders = HashMap<String, AttributeBinder<ValueHolder>>()

    init {
        attributeBinders.put("rel", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    // nextAttributeValue reads and consumes the value, which moves the reader past
                    // this attribute, so fromXml needs no extra skip after a successful bind.
                    value.rel = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    // A missing String converter propagates unchanged; any other failure is
                    // wrapped below so callers see a single IOException type.
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
        // Same pattern as the rel binder; if href appears twice, the later value overwrites the
        // earlier one in the holder.
        attributeBinders.put("href", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    value.href = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig): TkAdVideoLink {
        // A new holder for each call keeps per-read values out of the adapter instance, whose
        // binder map is only read after init.
        val valueHolder = ValueHolder()

        // Each pass consumes exactly one attribute, either through a binder or through
        // skipAttributeValue, so the loop always advances.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            val attributeBinder = attributeBinders.get(attributeName)
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverter, valueHolder)
                // continue bypasses the unknown-attribute handling below, so a bound value is
                // never consumed a second time.
                continue
            }

            // Namespace declarations always pass. When exceptionOnUnreadXml() is true, an
            // xmlns:vid attribute is skipped, while an unmapped attribute such as "type" throws.
            if (typeConverter.exceptionOnUnreadXml()
                && !attributeName.startsWith("xmlns")
            ) {
                throw IOException(
                    "Could not map the xml attribute with the name '" + attributeName + "' " +
                        "at path " + reader.getPath() + " to java class. Have you annotated such " +
                        "a field in your java class to map this xml attribute? Otherwise you " +
                        "can turn this error message off with " +
                        "TikXml.Builder().exceptionOnUnreadXml(false).build()."
                )
            }
            // Reached for any xmlns-prefixed name, and for every unmapped attribute when
            // exceptionOnUnreadXml() is false; the value must be skipped to reach the next
            // attribute.
            reader.skipAttributeValue()
        }

        // Neither elements nor text are bound here. With typeConverter.exceptionOnUnreadXml() false, both are skipped
        // and parsing continues.
        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                if (typeConverter.exceptionOnUnreadXml()) {
                    // nextElementName is called here only to name the unread tag in the message.
                    throw IOException(
                        "Could not map the xml element with the tag name '" + reader.nextElementName() + "' " +
                            "at path " + reader.getPath() + " to java class. " +
                            "Have you annotated such a field in your java class to map this " +
                            "xml attribute? Otherwise you can turn this error message off with " +
                            "TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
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
                            "TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                }
                // Skips one run of text, after which the outer loop checks again. Content like
                // "a<b/>c" therefore takes three passes: text, element, text.
                reader.skipTextContent()
            }
        }

        // Absent attributes give null fields: <vid:link href="u"/> yields href "u" and rel null.
        return TkAdVideoLink(
            href = valueHolder.href,
            rel = valueHolder.rel
        )
    }

    override fun toXml(writer: XmlWriter, typeConverter: TikXmlConfig, value: TkAdVideoLink?, elementName: String?) {
        // A null value writes nothing, not even an empty element.
        if (value == null) {
            return
        }
        // Without a name the tag is "vid:link"; TkAdVideo$$TypeAdapter passes that same name
        // explicitly.
        if (elementName == null) {
            writer.beginElement("vid:link")
        } else {
            writer.beginElement(elementName)
        }

        // Attributes are written rel first, then href, and each is omitted when null, so reading
        // the output back restores the same nulls.
        if (value.rel != null) {
            try {
                writer.attribute("rel", typeConverter.getTypeConverter(String::class.java).write(value.rel))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        if (value.href != null) {
            try {
                writer.attribute("href", typeConverter.getTypeConverter(String::class.java).write(value.href))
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
