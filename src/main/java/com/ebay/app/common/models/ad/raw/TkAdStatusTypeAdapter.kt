/*
 * Converts between TkAdStatus and an element whose only mapped child, `<ad:value>`, carries the
 * status text. Parsing gathers that text into a ValueHolder while walking attributes, children and
 * loose text, then builds TkAdStatus once no content remains. Writing emits the child only for a
 * non-null value. Both directions use the String converter from TikXmlConfig, whose
 * exceptionOnUnreadXml setting decides whether unmapped XML throws or is skipped.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

@Suppress("LocalVariableName")
class `TkAdStatus$$TypeAdapter` : TypeAdapter<TkAdStatus> {

    /**
     * Any attribute on `<ad:value>` except xmlns declarations fails when typeConverter.exceptionOnUnreadXml() is
     * true; the content then goes through the String converter.
     */
    private var VALUE_CHILD_ELEMENT_BINDER = object : ChildElementBinder<ValueHolder> {
        override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig?, value: ValueHolder) {

            try {
                while (reader.hasAttribute()) {
                    val attrName = reader.nextAttributeName()
                    if (typeConverter!!.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attrName' at path ${reader.getPath()}")
                    } else {
                        reader.skipAttributeValue()
                    }
                }
            } catch (e: IOException) {
                throw e
            }

            try {
                val xmlContent = reader.nextTextContent()
                // A missing String converter propagates as is, and any other read or cast failure
                // is wrapped in IOException, so bad content surfaces as one exception type.
                value.value = typeConverter!!.getTypeConverter(String::class.java).read(xmlContent) as String?
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }
    }

    /**
     * Keys are tag names including the prefix, matched exactly against what the reader reports, so
     * only `ad:value` reaches the binder.
     */
    private var childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = HashMap()

    init {
        // Property initializers and init blocks run top to bottom, so the binder and map above
        // already exist here; moving this block above them would fail.
        childElementBinders["ad:value"] = VALUE_CHILD_ELEMENT_BINDER
    }

    /**
     * Scratch state for one parse; fromXml makes a fresh holder on each call, so successive parses
     * never share a value.
     */
    class ValueHolder {

        var value: String? = null
    }

    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig?): TkAdStatus? {

        val holder = ValueHolder()
        try {
            // Attributes on the status element itself are never mapped: when exceptionOnUnreadXml
            // is true, `<ad:ad-status id="1">` throws, while an xmlns declaration is skipped
            // either way.
            while (reader.hasAttribute()) {
                val attrName = reader.nextAttributeName()
                if (typeConverter!!.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                    throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipAttributeValue()
                }
            }
        } catch (e: IOException) {
            throw e
        }

        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()

                val nextElementName = reader.nextElementName()
                val elementBinder = childElementBinders[nextElementName]

                // A matched binder reads the child's attributes and text before endElement closes
                // it; if `<ad:value>` appears twice, the later text overwrites the earlier one in
                // the holder.
                if (elementBinder != null) {
                    elementBinder.fromXml(reader, typeConverter, holder)
                    reader.endElement()
                } else if (typeConverter!!.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <$nextElementName> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                if (typeConverter!!.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.getPath()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            } else {
                // No content left: a missing `<ad:value>` child leaves value null, so
                // `<ad:ad-status/>` yields TkAdStatus(null).
                return TkAdStatus(holder.value)
            }
        }
    }

    override fun toXml(writer: XmlWriter?, typeConverter: TikXmlConfig?, value: TkAdStatus?, tagNameOverride: String?) {

        if (value == null) return

        // tagNameOverride lets a caller write this status under another tag; the default is
        // `ad:ad-status`.
        if (tagNameOverride == null) {
            writer!!.beginElement("ad:ad-status")
        } else {
            writer!!.beginElement(tagNameOverride)
        }

        // A null value gives an empty status element with no `<ad:value>` child, which fromXml
        // reads back as TkAdStatus(null).
        if (value.value != null) {

            writer.beginElement("ad:value")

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

        writer.endElement()
    }
}
