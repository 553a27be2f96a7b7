/*
 * Converts one TkAdProperty to and from XML through TikXml's streaming XmlReader and XmlWriter.
 * fromXml reads the name, sub-type and localized-label attributes and any ad:value children into a
 * ValueHolder, then builds the data object when the element's content ends. Each ad:value element
 * is delegated to the adapter the TikXmlConfig returns for TkAdpropertyValue. The caller positions
 * the reader inside the opening tag and ends the element after fromXml returns. toXml writes the
 * attributes and then the values in list order.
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

class `TkAdProperty$$TypeAdapter` : TypeAdapter<TkAdProperty> {

    /**
     * Per-call accumulator: fromXml creates a new one each time, so the adapter's binder maps hold
     * no parse state between calls.
     */
    internal class ValueHolder {
        var localizedLabel: String? = null
        var subType: String? = null
        var name: String? = null
        var values: MutableList<TkAdpropertyValue>? = null
    }

    /**
     * Keys must match the reported names exactly; an element key carries the ad: prefix, and an
     * attribute name with no entry goes to the unread-XML branch of fromXml.
     */
    private val attributeBinders = HashMap<String, AttributeBinder<ValueHolder>>()
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        attributeBinders.put("name", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                try {
                    val typeConverter = typeConverters.getTypeConverter(String::class.java)
                    value.name = (typeConverter.read(reader.nextAttributeValue()) as String?)
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })

        // The attribute is spelled sub-type in XML but stored in subType; reading and writing use
        // the same spelling.
        attributeBinders.put("sub-type", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                try {
                    val typeConverter = typeConverters.getTypeConverter(String::class.java)
                    // If sub-type appears twice, the last occurrence wins, because the field is
                    // simply reassigned.
                    value.subType = (typeConverter.read(reader.nextAttributeValue()) as String?)
                } catch (e: TypeConverterNotFoundException) {
                    // Listed before the Exception catch so this exception passes through
                    // unwrapped; conversion or reader errors become an IOException carrying the
                    // original cause.
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })

        attributeBinders.put("localized-label", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                try {
                    val typeConverter = typeConverters.getTypeConverter(String::class.java)
                    value.localizedLabel = (typeConverter.read(reader.nextAttributeValue()) as String?)
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })

        childElementBinders.put("ad:value", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                // The list is only allocated when the first ad:value arrives, so a property
                // without values reads back with values null, not an empty list.
                if (value.values == null) {
                    value.values = ArrayList<TkAdpropertyValue>()
                }
                // The value adapter reads the child's content, and the caller loop in fromXml
                // closes the element afterwards. Values are appended in document order.
                value.values!!.add(typeConverters.getTypeAdapter(TkAdpropertyValue::class.java).fromXml(reader, typeConverters) as TkAdpropertyValue)
            }
        })
    }

    /**
     * Example: <ad:property name="p" sub-type="s"><ad:value/><ad:value/></ad:property> yields name
     * p, subType s, localizedLabel null and two values.
     */
    override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig): TkAdProperty? {
        val value = ValueHolder()

        // All attributes of the opening tag are drained before any content is examined.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            val attributeBinder = attributeBinders[attributeName]
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverters, value)
            } else {
                if (typeConverters.exceptionOnUnreadXml()) {
                    // Namespace declarations such as xmlns:ad are tolerated even in strict mode
                    // and are skipped like any other unmapped attribute.
                    if (!attributeName.startsWith("xmlns")) {
                        throw IOException("Could not map the xml attribute with the name '" + attributeName + "' at path "
                                + reader.getPath()
                                + " to java class. " +
                                "Have you annotated such a field in your java class to map this xml attribute? " +
                                "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    }
                }
                // Skipping the value is needed to advance past the unmapped attribute so the loop
                // can read the next name.
                reader.skipAttributeValue()
            }
        }

        // Loops over children and text until the reader reports neither, which is the end of this
        // property's content.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName = reader.nextElementName()
                val childElementReader = childElementBinders[elementName]
                if (childElementReader != null) {
                    childElementReader.fromXml(reader, typeConverters, value)
                    // Each reader.beginElement() above is paired with this reader.endElement(), but only for mapped
                    // children. Unmapped ones go to reader.skipRemainingElement() instead.
                    reader.endElement()
                } else {
                    if (typeConverters.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <" + elementName + "> at path '"
                                + reader.getPath()
                                + "' to java class. " +
                                "Have you annotated such a field in your java class to map this xml attribute? " +
                                "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        // Consumes the unmapped child and everything nested in it, leaving the
                        // reader at the next sibling.
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                // This type maps no text content, so in strict mode any text inside the element is
                // an error. Otherwise it goes to reader.skipTextContent() and is dropped.
                if (typeConverters.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.getPath() +
                            " to java class. " +
                            "Have you annotated such a field in your java class to map the xml element's text content? " +
                            "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.skipTextContent()
            } else {
                // Stops without reading the end tag; closing it is the caller's job.
                break
            }
        }

        // Fields that never appeared in the XML stay null.
        return TkAdProperty(
            localizedLabel = value.localizedLabel,
            subType = value.subType,
            name = value.name,
            values = value.values)
    }

    /**
     * A null property produces no output, not even an empty tag.
     */
    override fun toXml(writer: XmlWriter, typeConverters: TikXmlConfig, value: TkAdProperty?, elementTag: String?) {
        if (value == null) {
            return
        }
        // The ad:property tag is used only when the caller passes no tag; the group adapter passes
        // ad:property explicitly.
        if (elementTag == null) {
            writer.beginElement("ad:property")
        } else {
            writer.beginElement(elementTag)
        }

        // Attributes are always written in the order name, sub-type, localized-label, whatever
        // order they had when read, and always before any child element. Null fields are omitted.
        val name = value.name
        if (name != null) {
            try {
                val typeConverter = typeConverters.getTypeConverter(String::class.java)
                writer.attribute("name", typeConverter.write(name))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }

        val subType = value.subType
        if (subType != null) {
            try {
                val typeConverter = typeConverters.getTypeConverter(String::class.java)
                writer.attribute("sub-type", typeConverter.write(subType))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }

        val localizedLabel = value.localizedLabel
        if (localizedLabel != null) {
            try {
                val typeConverter = typeConverters.getTypeConverter(String::class.java)
                writer.attribute("localized-label", typeConverter.write(localizedLabel))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }

        // Each value is written as an ad:value child in list order; a null or empty list writes
        // none, and either case reads back as null.
        val values = value.values
        if (values != null) {
            for (v in values) {
                val adapter = typeConverters.getTypeAdapter(TkAdpropertyValue::class.java)
                adapter.toXml(writer, typeConverters, v, "ad:value")
            }
        }

        // Closes the element opened at the start of this method.
        writer.endElement()
    }
}
