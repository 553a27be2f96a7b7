/*
 * Reads and writes a TkAdSrpTreebay entirely through the two attributes searchUrl and itemUrl,
 * with no child elements. While reading, each attribute name is looked up in a binder map. A
 * matching binder converts the value through the String type converter into a mutable ValueHolder,
 * and the result is built from that holder. Unknown attributes, any child element and any text are
 * rejected or skipped according to exceptionOnUnreadXml(). Writing emits only the non-null
 * attributes on a single element.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter

import java.io.IOException

class `TkAdSrpTreebay$$TypeAdapter` : TypeAdapter<TkAdSrpTreebay> {

    /**
     * Keys are bare attribute names with no prefix, so "ad:searchUrl" would not match and would be
     * treated as unknown.
     */
    private var attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>> = mutableMapOf()

    init {
        // The binder reads the attribute value itself, and this consumes it from the reader.
        attributeBinders["searchUrl"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    // The converter's errors are split: TypeConverterNotFoundException passes
                    // through unchanged, and anything else becomes an IOException.
                    value.searchUrl = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
        attributeBinders["itemUrl"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    value.itemUrl = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
    }

    /**
     * Example: searchUrl="a" itemUrl="b" plus an xmlns declaration gives ("a", "b"), with the
     * xmlns attribute skipped even in strict mode.
     */
    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig): TkAdSrpTreebay? {
        val value = ValueHolder()
        // If an attribute repeats, the later value overwrites the earlier one in the holder.
        while (reader.hasAttribute()) {
            val attrName = reader.nextAttributeName()
            val attrBinder = attributeBinders[attrName]
            if (attrBinder != null) {
                // Matched attributes skip reader.skipAttributeValue() below, because the binder reads them through
                // reader.nextAttributeValue().
                attrBinder.fromXml(reader, typeConverter, value)
            } else {
                // Unknown attributes throw only when typeConverter.exceptionOnUnreadXml() is true and the name is not
                // an xmlns declaration.
                if (typeConverter.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                    throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.skipAttributeValue()
            }
        }

        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                // This type binds no child elements, so with typeConverter.exceptionOnUnreadXml() true any child
                // element throws.
                if (typeConverter.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name '${reader.nextElementName()}' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }

                // In lenient mode, this skips every consecutive child element in one pass; the
                // outer loop then handles any text that follows.
                while (reader.hasElement()) {
                    reader.beginElement()
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                if (typeConverter.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.getPath()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            }
        }
        // An attribute that never appeared leaves its field null.
        return TkAdSrpTreebay(value.searchUrl, value.itemUrl)
    }

    /**
     * Nothing is written for a null value; the default tag "ad:SrpTreebay" matches the name the
     * TkAdSlot adapter uses.
     */
    override fun toXml(writer: XmlWriter, typeConverter: TikXmlConfig, value: TkAdSrpTreebay?, elementName: String?) {
        if (value != null) {
            if (elementName == null) writer.beginElement("ad:SrpTreebay") else writer.beginElement(elementName)
            // Attributes have to be written between beginElement and endElement, and before any
            // content; this type writes no content.
            if (value.searchUrl != null) {
                try {
                    writer.attribute("searchUrl", typeConverter.getTypeConverter(String::class.java).write(value.searchUrl))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
            if (value.itemUrl != null) {
                try {
                    writer.attribute("itemUrl", typeConverter.getTypeConverter(String::class.java).write(value.itemUrl))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
            // Closes the element right after its attributes, so it always comes out empty.
            writer.endElement()
        }
    }

    /**
     * Per-call accumulator that the attribute binders fill during fromXml.
     */
    class ValueHolder {
         var searchUrl: String? = null
         var itemUrl: String? = null
    }
}
