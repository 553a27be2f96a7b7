/*
 * Reads and writes TkAdValueElement as an element, `attr:value` by default, whose text is the
 * value and whose `localized-label` attribute is the label. Attributes are routed by name through
 * attributeBinders into a per-call ValueHolder, text runs are concatenated until the reader
 * reports no more content, and child elements are never mapped. On writing, the label attribute
 * and the text appear only when non-null, both passing through the String converter from
 * TikXmlConfig.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdValueElement$$TypeAdapter` : TypeAdapter<TkAdValueElement> {

    /**
     * Filled once in init and only read by fromXml; each lookup uses the attribute name exactly as
     * the reader gives it.
     */
    private var attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>> = HashMap()

    init {
        attributeBinders["localized-label"] = object : AttributeBinder<ValueHolder> {

            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig?, value: ValueHolder) {
                // The try is an expression: a successful read assigns the label, while any throw
                // leaves the holder unchanged; a missing converter propagates and other failures
                // become IOException.
                value.localizedLabel = try {
                    typeConverter!!.getTypeConverter(String::class.java).read(reader.nextAttributeValue()) as String?
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
    }

    class ValueHolder {

        var localizedLabel: String? = null
        var value: String? = null
    }

    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig?): TkAdValueElement? {

        val holder = ValueHolder()
        // Collects every text run, since skipped children can split the text; `1<b/>2` becomes
        // "12" when unread XML is allowed.
        val sb = StringBuilder()

        while (reader.hasAttribute()) {

            val attrName = reader.nextAttributeName()
            val attributeBinder = attributeBinders[attrName]

            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverter, holder)
            } else if (typeConverter!!.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")

            } else {
                reader.skipAttributeValue()
            }
        }

        while (true) {
            if (reader.hasElement()) {

                reader.beginElement()

                val nextElementName = reader.nextElementName()
                // Any child element is unmapped here.
                if (typeConverter!!.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <$nextElementName> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                sb.append(reader.nextTextContent())
            } else {
                // An element with no text yields value "", never null, while an absent label stays
                // null.
                holder.value = sb.toString()

                return TkAdValueElement(
                    holder.value,
                    holder.localizedLabel
                )
            }
        }
    }

    override fun toXml(writer: XmlWriter?, typeConverter: TikXmlConfig?, value: TkAdValueElement?, tagNameOverride: String?) {

        // A null element writes nothing.
        if (value == null) return

        if (tagNameOverride == null) {
            writer!!.beginElement("attr:value")
        } else {
            writer!!.beginElement(tagNameOverride)
        }

        if (value.localizedLabel != null) {
            try {
                writer.attribute("localized-label", typeConverter!!.getTypeConverter(String::class.java).write(value.localizedLabel))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        // With a null value no text is written, so the empty element is read back with value ""
        // rather than null.
        if (value.value != null) {

            try {

                writer.textContent(typeConverter!!.getTypeConverter(String::class.java).write(value.value))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }


        writer.endElement()
    }

}
