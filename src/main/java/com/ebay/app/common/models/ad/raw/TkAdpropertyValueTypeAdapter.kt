/*
 * Converts TkAdpropertyValue to and from XML for TikXml. The localized-label attribute goes
 * through attributeBinders, and the element's text is collected in a StringBuilder. fromXml reads
 * the attributes first, then walks the content: it appends each piece of text and, depending on
 * exceptionOnUnreadXml, rejects or skips any child element. It then builds the model from the
 * holder. toXml writes the attribute before the text, because an element's attributes must come
 * before its content.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

class `TkAdpropertyValue$$TypeAdapter` : TypeAdapter<TkAdpropertyValue> {

    /**
     * Collects parsed values for a single fromXml call before the model is built.
     */
    class ValueHolder {
        var value: String? = null
        var localizedLabel: String? = null
    }

    private val attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>> = mutableMapOf()

    init {
        attributeBinders["localized-label"] =
            object : AttributeBinder<ValueHolder> {
                override fun fromXml(reader: XmlReader, tikXml: TikXmlConfig, value: ValueHolder) {
                    try {
                        // A converter lookup failure passes through unchanged. Any other error
                        // becomes an IOException.
                        value.localizedLabel = tikXml.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                    } catch (e: TypeConverterNotFoundException) {
                        throw e
                    } catch (e: Exception) {
                        throw IOException(e)
                    }
                }
            }
    }

    override fun toXml(writer: XmlWriter, tikXml: TikXmlConfig, value: TkAdpropertyValue?, elementName: String?) {

        if (null == value) {
            return
        }

        // A null model writes nothing. The tag defaults to ad:value when no name is given.
        writer.beginElement(elementName ?: "ad:value")

        // The attribute and the text are each left out when null, so an all-null model writes an
        // empty ad:value element.
        value.localizedLabel?.let {
            try {
                writer.attribute("localized-label", tikXml.getTypeConverter(String::class.java).write(it))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        // Write element content
        value.value?.let {
            try {
                writer.textContent(tikXml.getTypeConverter(String::class.java).write(it))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        writer.endElement()
    }

    override fun fromXml(reader: XmlReader, tikXml: TikXmlConfig): TkAdpropertyValue {

        // Each call gets a new holder and a new text buffer. Text that is split around child
        // elements is joined in the buffer.
        val holder = ValueHolder()

        // create the output variable for Content
        val elementContentBuilder = StringBuilder()

        // Read xml attributes
        while (reader.hasAttribute()) {

            val name = reader.nextAttributeName()

            val binder = attributeBinders[name]
            // The let block returns Unit, so this branch runs only for unknown names. Names
            // starting with xmlns are always skipped, even when exceptionOnUnreadXml is on.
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
            // An unmapped child is entered and its name read first, so the error message can name
            // it. In lenient mode the rest of the child is skipped and reading continues with
            // whatever follows it.
            if (reader.hasElement()) {
                // There is an unexpected or undeclared xml element in the xml document that we cannot map

                reader.beginElement()
                val elementName = reader.nextElementName()
                if (tikXml.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element with the tag name <$elementName> at path '${reader.path}' to java class. " +
                            "Have you annotated such a field in your java class to map this xml attribute? " +
                            "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                } else {
                    reader.skipRemainingElement()
                }
            } else {
                if (reader.hasTextContent()) {
                    // Text pieces are joined in order. With exceptionOnUnreadXml off, content
                    // 12<x/>34 gives value 1234.
                    elementContentBuilder.append(reader.nextTextContent())
                } else {
                    // has to be end tag, so we leave loop
                    break@mainLoop
                }
            }
        }

        // value is never null after parsing. An element with no text gives an empty string rather
        // than null.
        holder.value = elementContentBuilder.toString()

        // The arguments are positional and follow the constructor's order: value first, then
        // localizedLabel.
        return TkAdpropertyValue(holder.value, holder.localizedLabel)
    }
}
