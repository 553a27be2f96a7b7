/*
 * Converts between TkAdPriceOptions and an XML element whose only mapped content is a sequence of
 * ad:price-option children. Reading skips attributes or rejects them, depending on the strictness
 * setting, then hands each ad:price-option child to the TkAdPriceOption adapter and collects the
 * results in a ValueHolder. Writing emits one ad:price-option child per list entry, using the tag
 * name the reader matches.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdPriceOptions$$TypeAdapter` : TypeAdapter<TkAdPriceOptions> {

    /**
     * Holds the list while children are read; it stays null until the first ad:price-option child
     * appears.
     */
    class ValueHolder {
        var priceOptions: MutableList<TkAdPriceOption>? = null
    }

    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()
    init {
        childElementBinders["ad:price-option"] = object : ChildElementBinder<ValueHolder> {
            @Suppress("unchecked_cast")
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, holder: ValueHolder) {
                // Creating the list lazily means that zero ad:price-option children produce null,
                // not an empty list.
                if(holder.priceOptions == null) { holder.priceOptions = mutableListOf() }
                val converter = typeConverters.getTypeAdapter(TkAdPriceOption::class.java)
                (holder.priceOptions as MutableList<TkAdPriceOption>).add(converter.fromXml(reader, typeConverters))
            }
        }
    }

    /**
     * Attributes must be drained before the content loop, since they come first in the start tag.
     */
    override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig): TkAdPriceOptions {
        val value = ValueHolder()

        // No attribute is mapped here, so any name not starting with xmlns throws when
        // typeConverters.exceptionOnUnreadXml() returns true.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            if(typeConverters.exceptionOnUnreadXml() && !(attributeName.startsWith("xmlns"))) {
                throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.getPath()} to " + 
                    "java class. Have you annotated such a field in your java class to map this xml attribute?" +
                    " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            // Reached only in lenient mode or for xmlns names; skipping the value moves the reader
            // on to the next attribute.
            reader.skipAttributeValue()
        }

        while(true) {
            if(reader.hasElement()) {
                reader.beginElement()
                val tagName = reader.nextElementName()
                // Only "ad:price-option" has a binder; every other child goes to the unmatched
                // branch.
                childElementBinders[tagName]?.let { binder ->
                    binder.fromXml(reader, typeConverters, value)
                    // Pairs with beginElement above once the nested adapter has read the child's
                    // content.
                    reader.endElement()
                } ?: run {
                    if (typeConverters.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <$tagName> at path '${reader.getPath()}' to " +
                                "java class. Have you annotated such a field in your java class to map this xml attribute?" +
                                " Otherwise you can turn this error message off with " +
                                "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        // Lenient mode drops the unknown child with all its nested content and
                        // keeps reading siblings.
                        reader.skipRemainingElement()
                    }
                }

            } else if(reader.hasTextContent()) {
                // Text content is never mapped; it throws when typeConverters.exceptionOnUnreadXml() returns true,
                // otherwise reader.skipTextContent() is called.
                if (typeConverters.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.getPath()} to java class. " +
                            "Have you annotated such a field in your java class to map the xml element's text content?" +
                            " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            } else {
                break
            }
        }
        // Entries keep document order; for example, two price-option children give a two-entry
        // list.
        return TkAdPriceOptions(
            priceOptions = value.priceOptions
        )

    }

    override fun toXml(writer: XmlWriter, typeConverters: TikXmlConfig, value: TkAdPriceOptions?, tagName: String?) {
        // A null value writes nothing.
        val v = value ?: return

        // Falls back to "ad:price-options" when the caller gives no tag name.
        if( tagName == null) writer.beginElement("ad:price-options") else writer.beginElement(tagName)
        v.priceOptions?.let{
            for(element in it) {
                val converter = typeConverters.getTypeAdapter(TkAdPriceOption::class.java)
                // Passes the child tag explicitly so each entry is written as "ad:price-option",
                // the key the reader's binder expects.
                converter.toXml(writer, typeConverters, element, "ad:price-option")
            }
        }
        writer.endElement()
    }

}
