/*
 * Converts TkAdPriceFrequency to and from XML for TikXml. fromXml binds no attributes of its own
 * and then loops over the children. A types:value child is opened here, handed through
 * childElementBinders to the TkTypeValue adapter, and closed here, so the nested adapter reads
 * only that child's contents. toXml writes ad:price-frequency, or the name the caller passes, and
 * delegates the value to the same TkTypeValue adapter under types:value.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdPriceFrequency$$TypeAdapter` : TypeAdapter<TkAdPriceFrequency> {

    override fun fromXml(reader: XmlReader, xml: TikXmlConfig): TkAdPriceFrequency {
        val holder = ValueHolder()

        // No attribute is bound here: lenient mode skips every one, and strict mode throws for any
        // name not starting with xmlns.
        while (reader.hasAttribute()) {
            val attribute = reader.nextAttributeName()

            if (!xml.exceptionOnUnreadXml()) {
                reader.skipAttributeValue()

                continue
            }

            if (!attribute.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + attribute
                    + "' at path " + reader.getPath() + " to java class. Have you annotated such a " +
                    "field in your java class to map this xml attribute? Otherwise you can " +
                    "turn this error message off with " +
                    "TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.skipAttributeValue()
        }

        // Only types:value is bound. Other children and stray text are skipped or rejected
        // depending on xml.exceptionOnUnreadXml().
        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                // The child must be begun before its name can be read, and that name selects the
                // binder.
                reader.beginElement()
                val nextTag = reader.nextElementName()
                val handler = childElementBinders[nextTag]
                if (handler != null) {
                    handler.fromXml(reader, xml, holder)
                    // The binder reads only the child's contents, so the loop here closes the
                    // child it opened.
                    reader.endElement()
                    continue
                }

                if (xml.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <"
                        + nextTag + "> at path '" + reader.getPath() + "' to java class. Have you " +
                        "annotated such a field in your java class to map this xml " +
                        "attribute? Otherwise you can turn this error message off with " +
                        "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // Skips the rest of the child already begun above, so no endElement follows.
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

        // With several types:value children the last one wins; with none, value is null.
        return TkAdPriceFrequency(
            value = holder.value
        )
    }

    override fun toXml(writer: XmlWriter, xml: TikXmlConfig, value: TkAdPriceFrequency?, elementName: String?) {
        if (value == null) {
            return
        }
        if (elementName == null) {
            writer.beginElement("ad:price-frequency")
        } else {
            writer.beginElement(elementName)
        }

        // Writing child element
        if (value.value != null) {
            // The nested adapter is given the child name, so its own default element name is not
            // used.
            xml.getTypeAdapter(TkTypeValue::class.java).toXml(writer, xml, value.value,
                "types:value")

        }

        writer.endElement()
    }

    /**
     * Filled by the init block below, which runs after this initializer.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        childElementBinders["types:value"] = object : ChildElementBinder<ValueHolder> {


            override fun fromXml(reader: XmlReader, xml: TikXmlConfig, holder: ValueHolder) {
                holder.value = xml.getTypeAdapter(TkTypeValue::class.java)
                    .fromXml(reader, xml)
            }

        }
    }

    internal class ValueHolder {
        var value: TkTypeValue? = null

    }
}
