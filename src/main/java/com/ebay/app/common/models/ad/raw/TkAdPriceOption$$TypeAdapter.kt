/*
 * Converts between a TkAdPriceOption and its XML element through TikXml. Reading collects values
 * into a mutable ValueHolder, then builds the data class once the element's content is used up.
 * Attributes are matched by name against attributeBinders, which read name and localized-label
 * with the registered String converter. Each ad:property child element is passed through
 * childElementBinders to the TkAdProperty adapter and appended. Writing goes the other way: it
 * emits the two attributes, then one ad:property child per list entry, with the same names the
 * binders expect, so the output can be read back.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdPriceOption$$TypeAdapter` : TypeAdapter<TkAdPriceOption> {

    /**
     * Mutable accumulator that the binders fill as attributes and children arrive; any field whose
     * attribute or child is absent stays null.
     */
    class ValueHolder {
        var adProperties: MutableList<TkAdProperty>? = null
        var localizedLabel: String? = null
        var name: String? = null
    }

    /**
     * Keyed by the exact attribute name as it appears in XML; a name with no entry goes to the
     * skip-or-throw branch in fromXml.
     */
    private val attributeBinders = HashMap<String, AttributeBinder<ValueHolder>>()
    init {
        attributeBinders["name"] = object : AttributeBinder<ValueHolder> {
            @Suppress("unchecked_cast")
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, holder: ValueHolder) {
                try {
                    // A missing String converter is rethrown unchanged, and any other failure from
                    // reading or converting is wrapped as an IOException, so callers see only
                    // these two exception kinds.
                    val converter = typeConverters.getTypeConverter(String::class.java)
                    val v = (converter.read(reader.nextAttributeValue())) as String?
                    holder.name = v
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
        // The hyphenated XML name "localized-label" is stored in localizedLabel; renaming either
        // side breaks the match with the attribute that toXml writes.
        attributeBinders["localized-label"] = object : AttributeBinder<ValueHolder> {
            @Suppress("unchecked_cast")
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, holder: ValueHolder) {
                try {
                    val converter = typeConverters.getTypeConverter(String::class.java)
                    val v = (converter.read(reader.nextAttributeValue())) as String?
                    holder.localizedLabel = v
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
    }

    /**
     * Keyed by the full tag name including its "ad:" prefix, so a tag with a different prefix does
     * not match.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()
    init {
        childElementBinders["ad:property"] = object : ChildElementBinder<ValueHolder> {
            @Suppress("unchecked_cast")
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, holder: ValueHolder) {
                // The list is created only when the first ad:property child arrives, so an element
                // with no such children yields null rather than an empty list; three children
                // yield a three-entry list in document order.
                if(holder.adProperties == null) { holder.adProperties = mutableListOf() }
                val converter = typeConverters.getTypeAdapter(TkAdProperty::class.java)
                (holder.adProperties as MutableList<TkAdProperty>).add(converter.fromXml(reader, typeConverters))
            }
        }
    }

    /**
     * Attributes are consumed first and child content second, matching XML order, where attributes
     * sit in the start tag before any content.
     */
    override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig): TkAdPriceOption {
        val value = ValueHolder()

        // Attribute names without a binder throw only when typeConverters.exceptionOnUnreadXml() returns true; names
        // starting with xmlns never throw, so namespace declarations are tolerated.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            attributeBinders[attributeName]?.let {
                it.fromXml(reader, typeConverters, value)
            } ?: run {
                if(typeConverters.exceptionOnUnreadXml() && !(attributeName.startsWith("xmlns"))) {
                    throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.getPath()} to " + 
                        "java class. Have you annotated such a field in your java class to map this xml attribute?" +
                        " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                // The value is skipped in lenient mode so the reader moves on to the next
                // attribute.
                reader.skipAttributeValue()
            }
        }

        // Loops over the element's content, with elements and text in any order, and stops when
        // neither is left.
        while(true) {
            if(reader.hasElement()) {
                reader.beginElement()
                val tagName = reader.nextElementName()
                childElementBinders[tagName]?.let { binder ->
                    binder.fromXml(reader, typeConverters, value)
                    // Closes the child opened by beginElement once the binder has read its
                    // content; the unmatched branch calls skipRemainingElement instead of
                    // endElement.
                    reader.endElement()
                } ?: run {
                    if (typeConverters.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <$tagName> at path '${reader.getPath()}' to " +
                                "java class. Have you annotated such a field in your java class to map this xml attribute?" +
                                " Otherwise you can turn this error message off with " +
                                "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        // In lenient mode the unknown child and everything inside it are skipped
                        // without failing the whole read.
                        reader.skipRemainingElement()
                    }
                }

            } else if(reader.hasTextContent()) {
                // This type maps no text content, so any text throws when typeConverters.exceptionOnUnreadXml()
                // returns true; otherwise reader.skipTextContent() is called and reading continues.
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
        // Unset fields pass through as null, so a bare element gives a TkAdPriceOption with all
        // three properties null.
        return TkAdPriceOption(
            localizedLabel = value.localizedLabel,
            name = value.name,
            adProperties = value.adProperties
        )

    }

    override fun toXml(writer: XmlWriter, typeConverters: TikXmlConfig, value: TkAdPriceOption?, tagName: String?) {
        // A null value writes nothing, not even an empty element.
        val v = value ?: return

        // A caller-supplied tag name takes precedence over "ad:price-option"; TkAdPriceOptions
        // passes "ad:price-option" explicitly.
        if( tagName == null) writer.beginElement("ad:price-option") else writer.beginElement(tagName)
        // Null attributes are left out of the output, so reading it back restores null.
        v.name?.let{
            try {
                val converter = typeConverters.getTypeConverter(String::class.java)
                writer.attribute("name", converter.write(it))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        v.localizedLabel?.let{
            try {
                val converter = typeConverters.getTypeConverter(String::class.java)
                writer.attribute("localized-label", converter.write(it))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        // Each entry is written under "ad:property", the key that childElementBinders matches when
        // reading; a null list writes no children.
        v.adProperties?.let{
            for(element in it) {
                val converter = typeConverters.getTypeAdapter(TkAdProperty::class.java)
                converter.toXml(writer, typeConverters, element, "ad:property")
            }
        }
        // Closes the element opened by the beginElement call above, after all attributes and
        // children.
        writer.endElement()
    }

}
