/*
 * Reads and writes a TkAdSlotType, whose single string comes from the text of an "ad:value" child
 * element. The outer fromXml opens each child, hands it to the binder when its name matches, and
 * then closes it. Conversion in both directions goes through the String type converter from
 * TikXmlConfig. Failures in that converter come out either as TypeConverterNotFoundException or
 * wrapped in IOException.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter

import java.io.IOException

class `TkAdSlotType$$TypeAdapter` : TypeAdapter<TkAdSlotType> {

    private var childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = mutableMapOf()

    init {
        // Handles the inside of <ad:value>: its attributes first, then its text, in the order the
        // reader presents them.
        childElementBinders["ad:value"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                // Attributes on <ad:value> are never stored; with exceptionOnUnreadXml() true, any
                // non-xmlns attribute throws.
                while (reader.hasAttribute()) {
                    val attrName = reader.nextAttributeName()
                    if (typeConverter.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attrName' at path ${reader.getPath()}")
                    }
                    reader.skipAttributeValue()
                }

                // TypeConverterNotFoundException is rethrown unchanged so it stays
                // distinguishable; any other converter error is wrapped in IOException, the only
                // checked type the adapter signature allows.
                try {
                    value.value = typeConverter.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
    }

    /**
     * Like the TkAdSlot reader, this expects the element to be opened already by the caller, and
     * it leaves the closing to that caller.
     */
    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig): TkAdSlotType? {
        val value = ValueHolder()
        while (reader.hasAttribute()) {
            val attrName = reader.nextAttributeName()
            if (typeConverter.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.skipAttributeValue()
        }

        // If <ad:value> appears twice, the second text replaces the first.
        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                reader.beginElement()
                val nextTag = reader.nextElementName()
                val elementBinder = childElementBinders[nextTag]
                if (elementBinder != null) {
                    elementBinder.fromXml(reader, typeConverter, value)
                    reader.endElement()
                } else {
                    if (typeConverter.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <$nextTag> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                if (typeConverter.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.getPath()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            }
        }
        // Example: <ad:adSlotType><ad:value>x</ad:value></ad:adSlotType> gives value "x"; if the
        // child is missing, value is null.
        return TkAdSlotType(value.value)
    }

    /**
     * A null value writes nothing; a value whose string is null writes only an empty outer
     * element.
     */
    override fun toXml(writer: XmlWriter, typeConverter: TikXmlConfig, value: TkAdSlotType?, elementName: String?) {
        if (value != null) {
            if (elementName == null) writer.beginElement("ad:adSlotType") else writer.beginElement(elementName)
            if (value.value != null) {
                writer.beginElement("ad:value")
                try {
                    // The String converter may reshape the text before it is written, and its
                    // errors are split the same way as when reading.
                    writer.textContent(typeConverter.getTypeConverter(String::class.java).write(value.value))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

                // This call stays inside the null check so it balances writer.beginElement("ad:value"). The
                // call below balances the outer element.
                writer.endElement()
            }
            writer.endElement()
        }
    }

    /**
     * Per-call accumulator, filled by the "ad:value" binder and read once at the end of fromXml.
     */
    class ValueHolder {
        var value: String? = null
    }
}
