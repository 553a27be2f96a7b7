/*
 * Converts between TkAdSupportedValue and an element whose text is the value and whose
 * `localized-label` attribute is the label. fromXml dispatches attributes by name through
 * attributeBinders into a ValueHolder, then appends every text run until no content remains and
 * builds the result. toXml writes `attr:supported-value` or an override tag, adding the attribute
 * and the text only when each is non-null. Child elements are never mapped, exceptionOnUnreadXml
 * decides whether unmapped XML throws or is skipped, and all text passes through the String
 * converter.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdSupportedValue$$TypeAdapter` : TypeAdapter<TkAdSupportedValue> {

    /**
     * Converts the current attribute's value through the String converter into the holder's label;
     * a missing converter propagates, and other failures become IOException.
     */
    private var LOCALIZED_LABEL_ATTRIBUTE_BINDER = object : AttributeBinder<ValueHolder> {
        override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig?, value: ValueHolder) {

            try {
                value.localizedLabel = typeConverter!!.getTypeConverter(String::class.java).read(reader.nextAttributeValue()) as String?
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }
    }

    /**
     * Keyed by the attribute name exactly as the reader reports it, so only an unprefixed
     * `localized-label` is bound.
     */
    private var attributeBinders: MutableMap<String?, AttributeBinder<ValueHolder>> = HashMap()

    init {
        attributeBinders["localized-label"] = LOCALIZED_LABEL_ATTRIBUTE_BINDER
    }

    class ValueHolder {

        var localizedLabel: String? = null
        var value: String? = null
    }

    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig?): TkAdSupportedValue? {

        val holder = ValueHolder()
        // Text can arrive in several runs, for example around a skipped child, so it is collected
        // here; `a<x/>b` gives "ab" when unread XML is allowed.
        val sb = StringBuilder()

        while (reader.hasAttribute()) {

            val attrName = reader.nextAttributeName()
            val attributeBinder = attributeBinders[attrName]

            // A bound attribute reads its own value; other attributes throw when
            // exceptionOnUnreadXml is true unless they are xmlns declarations, and are skipped
            // otherwise.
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
                // No child element is ever mapped here, so any child throws or is skipped.
                if (typeConverter!!.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <$nextElementName> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                sb.append(reader.nextTextContent())
            } else {
                // value is never null after parsing: an element with no text yields "", unlike a
                // missing label, which stays null.
                holder.value = sb.toString()

                return TkAdSupportedValue(
                    holder.value,
                    holder.localizedLabel
                )
            }
        }
    }

    override fun toXml(writer: XmlWriter?, typeConverter: TikXmlConfig?, value: TkAdSupportedValue?, tagNameOverride: String?) {

        if (value == null) return

        if (tagNameOverride == null) {
            writer!!.beginElement("attr:supported-value")
        } else {
            writer!!.beginElement(tagNameOverride)
        }

        // A null label omits the attribute entirely.
        if (value.localizedLabel != null) {
            try {
                writer.attribute("localized-label", typeConverter!!.getTypeConverter(String::class.java).write(value.localizedLabel))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        // A null value writes no text, so the element reads back with value "" rather than null.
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
