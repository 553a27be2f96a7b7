/*
 * Converts between TkAdContactMethod and an XML element that carries its data as the name and
 * enabled attributes. Reading collects attribute values into a mutable ValueHolder through binders
 * registered by attribute name in init, drains any child elements or text, and then builds the
 * data class from the holder. Writing opens an element, adds each non-null field as an attribute
 * and closes the element. Every value passes through the config's String type converter. A missing
 * converter propagates unchanged, while any other conversion error is wrapped in an IOException.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter

import java.io.IOException

/**
 * One instance can serve many reads, because per-read state lives in a fresh ValueHolder and the
 * binder map is only filled once, in init.
 */
class `TkAdContactMethod$$TypeAdapter` : TypeAdapter<TkAdContactMethod> {
    /**
     * Looked up by the exact attribute name, so a differently prefixed or differently cased name
     * finds no binder and counts as unread.
     */
    private val attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>> = HashMap()
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig): TkAdContactMethod {
        // Values are gathered here first because the data class is only constructed after every
        // attribute has been consumed; attributes that never appear leave their field null.
        val holder = ValueHolder()
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            // If an attribute appears twice, its binder runs twice and the later value overwrites
            // the earlier one in the holder.
            val attributeBinder = attributeBinders[attributeName]
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverters, holder)
                // Skips the unread-attribute handling below, since the binder has already consumed
                // the value.
                continue
            }
            // An unbound attribute throws only when typeConverters.exceptionOnUnreadXml() is true, and names starting
            // with xmlns are never rejected, so namespace declarations pass.
            if (typeConverters.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                reader.skipAttributeValue()
            }
        }
        // Child elements and text content are never bound here; each either throws or is skipped,
        // depending on the same typeConverters.exceptionOnUnreadXml() check.
        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                if (typeConverters.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name '" + reader.nextElementName() + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // In skip mode this inner loop discards every consecutive child element at
                    // once, then the outer loop checks again for text content that may follow.
                    while (reader.hasElement()) {
                        reader.beginElement()
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                if (typeConverters.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            }
        }
        // For example, <ad:contact-method name="phone" enabled="true"/> yields enabled "true" and
        // name "phone"; the arguments are positional, so their order must match the constructor,
        // which lists enabled before name.
        return TkAdContactMethod(
                holder.enabled,
                holder.name)
    }

    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, typeConverters: TikXmlConfig, `object`: TkAdContactMethod?, elementName: String?) {
        // A null object produces no output at all, not even an empty element.
        if (`object` != null) {
            // Callers that pass no element name get the default tag; the list adapter always
            // passes one explicitly.
            if (elementName == null) {
                writer.beginElement("ad:contact-method")
            } else {
                writer.beginElement(elementName)
            }
            // Attributes are written name first, then enabled, and a null field is simply omitted,
            // so reading the output back yields null for that field again.
            val tmpName = `object`.name
            if (tmpName != null) {
                try {
                    writer.attribute("name", typeConverters.getTypeConverter(String::class.java).write(tmpName))
                } catch (converterNotFoundException: TypeConverterNotFoundException) {
                    // Rethrown as is so that a missing String converter stays distinguishable from
                    // a failure inside the converter itself.
                    throw converterNotFoundException
                } catch (exception: Exception) {
                    throw IOException(exception)
                }
            }
            val tmpEnabled = `object`.enabled
            if (tmpEnabled != null) {
                try {
                    writer.attribute("enabled", typeConverters.getTypeConverter(String::class.java).write(tmpEnabled))
                } catch (converterNotFoundException: TypeConverterNotFoundException) {
                    throw converterNotFoundException
                } catch (exception: Exception) {
                    throw IOException(exception)
                }
            }
            // Closes the element opened above, and must come after the attributes, which attach to
            // the element that is still open.
            writer.endElement()
        }
    }

    /**
     * Scratch storage for one read; it is mutable, unlike the finished result, which is
     * constructed in a single step.
     */
    internal class ValueHolder {
        var enabled: String? = null
        var name: String? = null
    }

    /**
     * Property initializers and init blocks run in declaration order, so attributeBinders already
     * exists here even though this block comes last.
     */
    init {
        attributeBinders["name"] = object : AttributeBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                try {
                    // nextAttributeValue consumes the value that belongs to the name just read by
                    // nextAttributeName in the fromXml loop.
                    value.name = typeConverters.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (converterNotFoundException: TypeConverterNotFoundException) {
                    throw converterNotFoundException
                } catch (exception: Exception) {
                    throw IOException(exception)
                }
            }
        }
        attributeBinders["enabled"] = object : AttributeBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                try {
                    value.enabled = typeConverters.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (converterNotFoundException: TypeConverterNotFoundException) {
                    throw converterNotFoundException
                } catch (exception: Exception) {
                    throw IOException(exception)
                }
            }
        }
    }
}
