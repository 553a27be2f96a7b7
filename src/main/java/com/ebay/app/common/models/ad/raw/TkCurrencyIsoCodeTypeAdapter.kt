/*
 * Converts TkCurrencyIsoCode to and from XML for TikXml. Its only content is a types:value child,
 * handled by the TkTypeValue adapter taken from the config. Depending on exceptionOnUnreadXml,
 * fromXml rejects or skips every attribute and any other child or text. It routes types:value
 * through childElementBinders into a ValueHolder. toXml hands the child to the same TkTypeValue
 * adapter under the same name, so reading and writing agree on the tag.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

class `TkCurrencyIsoCode$$TypeAdapter` : TypeAdapter<TkCurrencyIsoCode> {

    class ValueHolder {
        var value: TkTypeValue? = null
    }

    /**
     * Maps a child tag name to the code that reads it. A tag not found here is treated as
     * unmapped.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = mutableMapOf()

    init {
        childElementBinders["types:value"] =
            object : ChildElementBinder<ValueHolder> {
                override fun fromXml(reader: XmlReader, tikXml: TikXmlConfig, value: ValueHolder) {
                    // Runs after the child's start tag and name have been consumed. The
                    // TkTypeValue adapter reads the child's attributes and content, and the caller
                    // then closes the element.
                    value.value = tikXml.getTypeAdapter(TkTypeValue::class.java).fromXml(reader, tikXml)
                }
            }
    }

    override fun toXml(writer: XmlWriter, tikXml: TikXmlConfig, value: TkCurrencyIsoCode?, elementName: String?) {

        if (null == value) {
            return
        }

        // A null model writes nothing. The tag defaults to types:currency-iso-code when no name is
        // given.
        writer.beginElement(elementName ?: "types:currency-iso-code")

        // No child is written when value is null, which leaves an empty element.
        value.value?.let { tikXml.getTypeAdapter(TkTypeValue::class.java).toXml(writer, tikXml, it, "types:value") }

        writer.endElement()
    }

    override fun fromXml(reader: XmlReader, tikXml: TikXmlConfig): TkCurrencyIsoCode {

        val holder = ValueHolder()

        // Read xml attributes
        while (reader.hasAttribute()) {

            val name = reader.nextAttributeName()

            // The model has no attributes, so every attribute is unmapped. Only names starting
            // with xmlns avoid the strict-mode error.
            if (tikXml.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                throw IOException(
                    "Could not map the xml attribute with the name '$name' at path ${reader.path} to java class. " +
                        "Have you annotated such a field in your java class to map this xml attribute? " +
                        "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                )
            } else reader.skipAttributeValue()
        }

        // Read child elements

        mainLoop@ while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                // The start tag must be opened and its name read before the lookup, because the
                // binder expects the reader to be inside the element.
                reader.beginElement()
                val elementName = reader.nextElementName()
                val binder = childElementBinders[elementName]

                // endElement runs only after a successful bind and closes the child the binder
                // read. A repeated types:value child overwrites the earlier one, so the last one
                // wins.
                binder?.let { b -> b.fromXml(reader, tikXml, holder); reader.endElement() }
                    ?: if (tikXml.exceptionOnUnreadXml()) {
                        throw IOException(
                            "Could not map the xml element with the tag name <$elementName> at path '${reader.path}' to java class. " +
                                "Have you annotated such a field in your java class to map this xml attribute? " +
                                "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        )
                    } else {
                        // In lenient mode an unknown child, such as <foo/>, is skipped together
                        // with all of its content.
                        reader.skipRemainingElement()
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
                        // Stray text between children is discarded in lenient mode, and the loop
                        // goes on to the next item.
                        reader.skipTextContent()
                    }
                } else {
                    // has to be end tag, so we leave loop
                    break@mainLoop
                }
            }
        }

        // value is null when no types:value child was read.
        return TkCurrencyIsoCode(value = holder.value)
    }
}
