/*
 * Converts TkAdVipInline to and from XML for TikXml, and maps only its position attribute. fromXml
 * fills a ValueHolder through the attributeBinders table, which init builds once, and then creates
 * the result from that holder. toXml writes the element straight from the model. Whether unmapped
 * attributes, child elements or text throw an IOException or are skipped depends on
 * exceptionOnUnreadXml in the TikXmlConfig passed to each call.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

class `TkAdVipInline$$TypeAdapter` : TypeAdapter<TkAdVipInline> {

    /**
     * Scratch state for a single fromXml call. A new holder is made on each call, so values from
     * one parse never carry into the next.
     */
    class ValueHolder {
        var position: String? = null
    }

    /**
     * Maps an XML attribute name to the code that reads its value into the holder. fromXml treats
     * any name not found here as unmapped.
     */
    private val attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>> = mutableMapOf()

    init {
        attributeBinders["position"] =
            object : AttributeBinder<ValueHolder> {
                override fun fromXml(reader: XmlReader, tikXml: TikXmlConfig, value: ValueHolder) {
                    try {
                        // Reads the raw attribute value through the String converter from the
                        // config. A missing converter is rethrown unchanged, so callers can tell
                        // it apart. Any other failure is wrapped in IOException.
                        value.position = tikXml.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                    } catch (e: TypeConverterNotFoundException) {
                        throw e
                    } catch (e: Exception) {
                        throw IOException(e)
                    }
                }
            }
    }

    /**
     * A null model writes nothing at all, not even an empty element. When elementName is null the
     * tag defaults to ad:vipInline, so a parent can pass its own name.
     */
    override fun toXml(writer: XmlWriter, tikXml: TikXmlConfig, value: TkAdVipInline?, elementName: String?) {

        if (null == value) {
            return
        }

        writer.beginElement(elementName ?: "ad:vipInline")

        // The attribute is left out when position is null, so null and absent produce the same
        // XML.
        value.position?.let {
            try {
                writer.attribute("position", tikXml.getTypeConverter(String::class.java).write(it))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        writer.endElement()
    }

    override fun fromXml(reader: XmlReader, tikXml: TikXmlConfig): TkAdVipInline {

        val holder = ValueHolder()

        // Read xml attributes
        while (reader.hasAttribute()) {

            // The name is consumed first. The binder or skipAttributeValue must then consume the
            // value so the reader moves on to the next attribute.
            val name = reader.nextAttributeName()

            val binder = attributeBinders[name]
            binder?.let { it.fromXml(reader, tikXml, holder) }
                ?: if (tikXml.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                    throw IOException(
                        "Could not map the xml attribute with the name '$name' at path ${reader.path} to java class. " +
                            "Have you annotated such a field in your java class to map this xml attribute? " +
                            "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                } else reader.skipAttributeValue()
        }

        // Read child elements

        mainLoop@ while (reader.hasElement() || reader.hasTextContent()) {
            // The model maps no child elements, so every child is unmapped. In strict mode the
            // first child throws. Otherwise each sibling element is entered and skipped along with
            // all of its content.
            if (reader.hasElement()) {
                // There is an unexpected or undeclared xml element in the xml document that we cannot map
                if (tikXml.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element with the tag name '${reader.nextElementName()}' at path ${reader.path} to java class. " +
                            "Have you annotated such a field in your java class to map this xml attribute? " +
                            "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                } else {
                    // skip whole tag (Open Tag, children elements, values, attributes, and closing tag)
                    while (reader.hasElement()) {
                        reader.beginElement()
                        reader.skipRemainingElement()
                    }
                }
            } else {
                if (reader.hasTextContent()) {
                    // Unexpected text content found that cannot be mapped
                    if (tikXml.exceptionOnUnreadXml()) {
                        throw IOException(
                            "Could not map the xml element's text content at path '${reader.path} to java class. " +
                                "Have you annotated such a field in your java class to map the xml element's text content? " +
                                "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        )
                    } else {
                        // Text is dropped in lenient mode. For example, <ad:vipInline
                        // position="top">x</ad:vipInline> yields position top, and the x is lost.
                        reader.skipTextContent()
                    }
                }
            }
        }

        // position stays null when the attribute was absent.
        return TkAdVipInline(position = holder.position)
    }
}
