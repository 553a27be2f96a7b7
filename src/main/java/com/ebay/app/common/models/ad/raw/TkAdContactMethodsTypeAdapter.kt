/*
 * Converts TkAdContactMethods to and from a wrapper element whose ad:contact-method children each
 * become one TkAdContactMethod. On reading, any attributes are rejected or skipped, then each
 * child tag is looked up in childElementBinders. The single registered binder hands the child to
 * the TkAdContactMethod adapter taken from the config and appends the result to a list in
 * ValueHolder. Writing opens the wrapper, delegates every list entry to that same adapter under
 * the fixed child tag, and closes the wrapper.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter

import java.io.IOException

class `TkAdContactMethods$$TypeAdapter` : TypeAdapter<TkAdContactMethods> {
    /**
     * Keyed by the full tag name including its prefix; a child named contact-method without the
     * ad: prefix finds no binder.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = HashMap()
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig): TkAdContactMethods {
        val holder = ValueHolder()
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            // This element binds no attributes; any not starting with xmlns throws when
            // typeConverters.exceptionOnUnreadXml() is true.
            if (typeConverters.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                reader.skipAttributeValue()
            }
        }
        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                // The child is entered and its name read before dispatch, so the binder starts
                // with the reader on the child's attributes.
                reader.beginElement()
                val tagName = reader.nextElementName()
                val childElementBinder = childElementBinders[tagName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, typeConverters, holder)
                    // The child adapter's fromXml does not close the element it reads, so the
                    // element is closed here after the binder returns.
                    reader.endElement()
                    continue
                }
                if (typeConverters.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <" + tagName + "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // beginElement has already been called for this child, so only its remainder
                    // needs skipping.
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                if (typeConverters.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            }
        }
        // With no matching children the list stays null rather than empty; two children give a
        // list of two entries in document order.
        return TkAdContactMethods(
                holder.contactMethods)
    }

    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, typeConverters: TikXmlConfig, `object`: TkAdContactMethods?, elementName: String?) {
        if (`object` != null) {
            if (elementName == null) {
                writer.beginElement("ad:contact-methods")
            } else {
                writer.beginElement(elementName)
            }
            val tmpcontactMethods = `object`.contactMethods
            // A null or empty list still writes the wrapper element, just with no children.
            if (tmpcontactMethods != null) {
                for (contactMethod in tmpcontactMethods) {
                    // The child tag is passed explicitly, so every entry is written as
                    // ad:contact-method whatever that adapter's default is.
                    typeConverters.getTypeAdapter(TkAdContactMethod::class.java).toXml(writer, typeConverters, contactMethod, "ad:contact-method")
                }
            }
            writer.endElement()
        }
    }

    internal class ValueHolder {
        var contactMethods: MutableList<TkAdContactMethod>? = null
    }

    init {
        childElementBinders["ad:contact-method"] = object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                // Created only on the first matching child, which is why a wrapper with no
                // children reads back as null.
                if (value.contactMethods == null) {
                    value.contactMethods = ArrayList()
                }
                // Each call adds exactly one entry; the safe call cannot skip the add, because the
                // list was assigned just above if it was missing.
                value.contactMethods?.add(typeConverters.getTypeAdapter(TkAdContactMethod::class.java).fromXml(reader, typeConverters))
            }
        }
    }
}
