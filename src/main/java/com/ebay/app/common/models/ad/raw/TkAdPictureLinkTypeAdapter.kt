/*
 * Reads and writes TkAdPictureLink as XML for TikXml. fromXml first walks the element's
 * attributes, sending each known name through attributeBinders into a per-call ValueHolder. It
 * then drains any child elements and text, and finally copies the holder into a new
 * TkAdPictureLink. toXml does the reverse: it opens the element, writes rel and then href as
 * attributes through the configured String type converter, and closes it. The binders map is built
 * once in init and shared by every fromXml call, while each call gets its own holder, so calls
 * share no parsed values.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

/**
 * Maps pic:link, whose fields are both attributes. Depending on xml.exceptionOnUnreadXml(), child elements and text
 * content are either rejected or skipped.
 */
class `TkAdPictureLink$$TypeAdapter` : TypeAdapter<TkAdPictureLink> {

    /**
     * Expects the reader to be just inside an element that is already open, so its attributes come
     * first. The caller owns this element's begin and end, as the price adapters' binders show for
     * their children.
     */
    override fun fromXml(reader: XmlReader, xml: TikXmlConfig): TkAdPictureLink {
        // A fresh holder per call: each field stays null unless its attribute appears, and a
        // repeated attribute overwrites the earlier value.
        val holder = ValueHolder()

        while (reader.hasAttribute()) {
            val attribute = reader.nextAttributeName()
            // Lookup is by the exact attribute name, so only rel and href match.
            val handler = attributeBinders[attribute]
            if (handler != null) {
                handler.fromXml(reader, xml, holder)

                // The binder already consumed the value with nextAttributeValue, so no skip is
                // needed here.
                continue
            }
            // When xml.exceptionOnUnreadXml() is false, unmapped attributes are skipped silently. Otherwise only
            // names starting with xmlns are skipped, and any other name throws.
            if (!xml.exceptionOnUnreadXml()) {
                reader.skipAttributeValue()
                continue
            }
            // For example, xmlns or xmlns:pic declarations pass in strict mode and are skipped
            // below.
            if (!attribute.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + attribute
                        + "' at path " + reader.getPath() + " to java class. Have you annotated such a " +
                        "field in your java class to map this xml attribute? Otherwise you can " +
                        "turn this error message off with " +
                        "TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.skipAttributeValue()
        }

        // Ends once neither a child element nor text remains, which is the end of this element's
        // content.
        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                if (xml.exceptionOnUnreadXml()) {
                    // nextElementName is read only to name the offending tag in the message.
                    throw IOException("Could not map the xml element with the tag name '" +
                            reader.nextElementName() + "' at path " + reader.getPath() + " to java class. Have you " +
                            "annotated such a field in your java class to map this xml " +
                            "attribute? Otherwise you can turn this error message off with " +
                            "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                // Skip unmapped child elements
                while (reader.hasElement()) {
                    // beginElement then skipRemainingElement consumes one whole child, nested
                    // content included.
                    reader.beginElement()
                    reader.skipRemainingElement()
                }

                continue
            }
            if (reader.hasTextContent()) {
                if (xml.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" +
                            reader.getPath() +
                            " to java class. Have you annotated such a field " +
                            "in your java class to map the xml element's text content? " +
                            "Otherwise you can turn this error message off " +
                            "with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.skipTextContent()
                continue
            }
        }

        return TkAdPictureLink(
            href = holder.href,
            rel = holder.rel
        )
    }

    /**
     * A null value writes nothing at all, not even an empty element.
     */
    override fun toXml(writer: XmlWriter, xml: TikXmlConfig, value: TkAdPictureLink?, elementName: String?) {
        if (value == null) {
            return
        }
        if (elementName == null) {
            writer.beginElement("pic:link")
        } else {
            writer.beginElement(elementName)
        }

        // ATTRIBUTES elements first
        if (value.rel != null) {
            // A missing converter is rethrown unchanged, and any other converter failure is
            // wrapped in IOException.
            try {
                val attributeValue = xml.getTypeConverter(kotlin.String::class.java).write(value.rel)
                writer.attribute("rel", attributeValue)
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        // A null field omits its attribute, so reading the output back yields null again.
        if (value.href != null) {
            try {
                val attributeValue = xml.getTypeConverter(kotlin.String::class.java).write(value.href)
                writer.attribute("href", attributeValue)
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        writer.endElement()
    }

    /**
     * Property initializers and init blocks run in source order, so this map exists before the
     * init block below fills it.
     */
    private val attributeBinders = HashMap<String, AttributeBinder<ValueHolder>>()

    init {
        attributeBinders["rel"] = object : AttributeBinder<ValueHolder> {

            override fun fromXml(reader: XmlReader, xml: TikXmlConfig, holder: ValueHolder) {
                try {
                    holder.rel = xml.getTypeConverter(kotlin.String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
        attributeBinders["href"] = object : AttributeBinder<ValueHolder> {

            override fun fromXml(reader: XmlReader, xml: TikXmlConfig, holder: ValueHolder) {
                try {
                    holder.href = xml.getTypeConverter(kotlin.String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
    }

    internal class ValueHolder {

        var rel: String? = null
        var href: String? = null

    }
}
