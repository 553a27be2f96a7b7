/*
 * Converts between XML and TkAdCategoryFlag for TikXml. Reading collects each cat:flag child into
 * a ValueHolder, then builds the result once the element's content runs out. Writing emits one
 * cat:flag element per string. Both paths pass strings through the String type adapter fetched
 * from the TikXmlConfig. The flag context.exceptionOnUnreadXml() decides whether unknown
 * attributes, elements and text throw or are skipped.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdCategoryFlag$$TypeAdapter` : TypeAdapter<TkAdCategoryFlag> {

    /**
     * Scratch state for one fromXml call; each call makes a fresh holder, so no state is shared
     * between reads.
     */
    class ValueHolder {
        var flags: MutableList<String>? = null
    }

    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = HashMap()

    init {
        // Only cat:flag is mapped; repeated elements append in document order, so flags A then B
        // yield [A, B].
        childElementBinders["cat:flag"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, context: TikXmlConfig, value: ValueHolder) {
                if (value.flags == null) {
                    value.flags = ArrayList()
                }
                value.flags!!.add(context.getTypeAdapter(String::class.java).fromXml(reader, context))
            }
        }
    }

    override fun fromXml(reader: XmlReader, context: TikXmlConfig): TkAdCategoryFlag {
        val value = ValueHolder()


        // handle attributes
        while (reader.hasAttribute()) {
            // No attribute is mapped on this element, so every one ends here; names starting with
            // xmlns are consumed even in strict mode.
            val attName = reader.nextAttributeName()

            // if property is unknown and it's an unknown namespace attribute -> throw an exception
            // We silently consume all namespace attributes that are included to some node if reader.nextAttributeName() starts with 'xmlns'
            if (context.exceptionOnUnreadXml() && !attName.startsWith("xmlns")) {
                throw IOException(
                    "Could not map the xml attribute with the name '" + attName + "' at path " + reader.getPath() + " to java class." +
                            " Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this " +
                            "error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                )
            }
            // consume value (without using it) of unknown attribute
            reader.skipAttributeValue()
        }

        while (true) {

            // handle child element tags
            if (reader.hasElement()) {
                reader.beginElement()
                val tagName = reader.nextElementName()
                val elementBinder = childElementBinders[tagName]
                if (elementBinder != null) {
                    elementBinder.fromXml(reader, context, value)
                    // Pairs with the beginElement above for every mapped child.
                    reader.endElement()
                } else {
                    if (context.exceptionOnUnreadXml()) {
                        throw IOException(
                            "Could not map the xml element with the tag name <" + tagName + "> at path " + "'" + reader.getPath() + "'" +
                                    " to java class. Have you annotated such a field in your java class to map this xml attribute?" +
                                    " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        )
                    } else {
                        // skipRemainingElement consumes the whole unknown element, so no
                        // endElement follows on this path.
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                // handle text content of element
                if (context.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element's text content at path '" + reader.getPath() + " to java class." +
                                " Have you annotated such a field in your java class to map the xml element's text content?" +
                                " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                } else {
                    reader.skipTextContent()
                }
            } else {
                // Reached when neither child elements nor text remain; the caller closes this
                // element. With no cat:flag children, flags is null here, replacing the class
                // default of an empty list.
                return TkAdCategoryFlag(flags = value.flags)
            }
        }
    }

    override fun toXml(writer: XmlWriter, context: TikXmlConfig, value: TkAdCategoryFlag?, elementName: String?) {
        value?.let {
            // A null value writes nothing. Without elementName the tag defaults to
            // tkAdCategoryFlag, while TkAdCategory passes cat:flags.
            if (elementName == null) {
                writer.beginElement("tkAdCategoryFlag")
            } else {
                writer.beginElement(elementName)
            }

            // handle child elements

            value.flags?.let {
                for (child in value.flags!!) {
                    context.getTypeAdapter(String::class.java).toXml(writer, context, child, "cat:flag")
                }
            }


            writer.endElement()
        }
    }
}
