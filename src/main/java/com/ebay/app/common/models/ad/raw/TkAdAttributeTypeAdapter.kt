/*
 * Converts between the attr:attribute XML element and TkAdAttribute in both directions. Reading
 * goes in two phases: first every XML attribute of the element is dispatched by name through
 * attributeBinders, then every child element is dispatched by tag through childElementBinders.
 * Both phases fill one mutable ValueHolder, which is copied into a TkAdAttribute at the end.
 * Writing works straight from the data class: it emits each non-null string field as an attribute,
 * then hands each list item to the adapter that the config returns for its type. Unmatched
 * attributes, elements and text either abort the read or are skipped, depending on the config's
 * exceptionOnUnreadXml flag.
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

class `TkAdAttribute$$TypeAdapter` : TypeAdapter<TkAdAttribute> {

    /**
     * Keys are the hyphenated attribute names exactly as they appear in the markup. Each binder
     * converts the current attribute value and stores it in one ValueHolder field. The map is
     * filled once in init and is only read afterwards, so every call to fromXml shares the same
     * binders.
     */
    private val attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>> = HashMap()

    /**
     * Keys include the attr: prefix, so a child tag is matched only when its literal name is
     * attr:value or attr:supported-value.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = HashMap()

    init {
        // Every string binder below follows this pattern. It reads the value through the config's
        // String converter and rethrows TypeConverterNotFoundException unchanged, so a missing
        // converter stays distinguishable from bad data. Any other failure is wrapped in an
        // IOException.
        attributeBinders["parent-name"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.parentName = try {
                    // This consumes the attribute's value. The reader has already returned the
                    // attribute's name, so its value must be consumed or skipped before the next
                    // attribute can be read.
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        attributeBinders["read"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.read = try {
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        attributeBinders["name"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.name = try {
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        attributeBinders["search-style"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.searchStyle = try {
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        attributeBinders["search-param"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.searchParam = try {
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        attributeBinders["type"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.type = try {
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        attributeBinders["sub-type"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.subType = try {
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        attributeBinders["dependent-name"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.dependentName = try {
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        attributeBinders["write"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.write = try {
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        attributeBinders["localized-label"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                entity.localizedLabel = try {
                    typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        // Called once per attr:value child, so several occurrences accumulate in document order
        // and duplicates are kept.
        childElementBinders["attr:value"] = object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                // The list is created only when the first child arrives. If there are no
                // attr:value children, valueElements stays null instead of becoming an empty list.
                if (entity.valueElements == null) {
                    entity.valueElements = ArrayList()
                }

                // The nested adapter reads the child's own attributes and content. The matching
                // end tag is consumed afterwards by the element loop in fromXml.
                entity.valueElements!!.add(typeConverter.getTypeAdapter(TkAdValueElement::class.java).fromXml(reader, typeConverter))
            }
        }

        childElementBinders["attr:supported-value"] = object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, entity: ValueHolder) {
                // Same lazy creation as for attr:value: with no attr:supported-value children,
                // supportedValues is returned as null.
                if (entity.supportedValues == null) {
                    entity.supportedValues = ArrayList()
                }

                entity.supportedValues!!.add(typeConverter.getTypeAdapter(TkAdSupportedValue::class.java).fromXml(reader, typeConverter))
            }
        }
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig): TkAdAttribute {

        // A fresh holder is made on each call, so no per-parse state lives in the adapter
        // instance.
        val entity = ValueHolder()

        // Attributes must all be handled before any child element is read, because the reader
        // presents the attributes of the current element first.
        while (reader.hasAttribute()) {

            val xmlAttributeName = reader.nextAttributeName()
            // The lookup is an exact string match. An attribute spelled with a different case or
            // prefix falls through to the unmatched branches.
            val xmlAttributeBinder = attributeBinders[xmlAttributeName]

            if (xmlAttributeBinder != null) {

                xmlAttributeBinder.fromXml(reader, typeConverter, entity)

            } else if (typeConverter.exceptionOnUnreadXml()) { // exceptionOnUnreadXml is set to true

                // if attribute name starts with xmlns it can be ignored, because it is a namespace
                if (xmlAttributeName.startsWith("xmlns")) {
                    // Namespace declarations such as xmlns:attr are passed over even in strict
                    // mode, so declaring a prefix on this element does not fail the parse.
                    reader.skipAttributeValue()
                } else {
                    // In strict mode, any other unmapped attribute aborts the whole parse.
                    throw IOException("Could not map the xml attribute with the name '" + xmlAttributeName + "' at path " + reader.getPath() + " to java class. "
                            + "Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn "
                            + "this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }

            } else { // just skip the attribute
                // The value must still be skipped so that the reader advances to the next
                // attribute.
                reader.skipAttributeValue()
            }
        }

        // Runs until the reader reports neither a child element nor text. The closing tag of this
        // element is left for the caller, just as this loop itself calls endElement after each
        // nested fromXml.
        while (true) {
            if (reader.hasElement()) {
                // The start tag must be entered before its name can be read.
                reader.beginElement()

                // Current event is a START_TAG here
                val xmlElementName = reader.nextElementName()

                val xmlElementBinder = childElementBinders[xmlElementName]

                if (xmlElementBinder != null) {

                    // After the binder returns, the reader is positioned at the child's end tag.
                    xmlElementBinder.fromXml(reader, typeConverter, entity)

                    // must consume END_TAG before next
                    reader.endElement()

                } else if (typeConverter.exceptionOnUnreadXml()) { // exceptionOnUnreadXml is set to true

                    // In strict mode, an unknown child tag aborts the parse.
                    throw IOException("Could not map the xml element with the tag name <" + xmlElementName + "> at path '"
                            + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map "
                            + "this xml attribute? Otherwise you can turn this error message off with TikXml.Builder()"
                            + ".exceptionOnUnreadXml(false).build().")
                } else { // just skip the element
                    // Skips the unknown child together with all of its nested content, so the loop
                    // resumes at the next sibling.
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                // TkAdAttribute has no field for text placed directly inside the element. Strict
                // mode rejects such text; otherwise it is discarded.
                if (typeConverter.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '"
                            + reader.getPath() + " to java class. Have you annotated such a field in"
                            + " your java class to map the xml element's text content? "
                            + "Otherwise you can turn this error message off with TikXml.Builder()"
                            + ".exceptionOnUnreadXml(false).build().")
                }
                // Only reached when strict mode is off, because the branch above throws otherwise.
                reader.skipTextContent()
            } else {
                // Nothing left inside this element, so parsing of its content is complete.
                break
            }
        }

        // The lists are handed over as the same MutableList instances that the binders filled, now
        // typed as List. Strings never seen in the XML stay null.
        return TkAdAttribute(
                name = entity.name,
                type = entity.type,
                localizedLabel = entity.localizedLabel,
                subType = entity.subType,
                dependentName = entity.dependentName,
                parentName = entity.parentName,
                searchStyle = entity.searchStyle,
                searchParam = entity.searchParam,
                write = entity.write,
                read = entity.read,
                valueElements = entity.valueElements,
                supportedValues = entity.supportedValues
        )
    }

    /**
     * If value is null, nothing is written, not even an empty element.
     */
    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, typeConverter: TikXmlConfig, value: TkAdAttribute?, elementName: String?) {

        value?.apply {

            // A null elementName falls back to attr:attribute. The nested writes below always pass
            // their element name explicitly.
            if (elementName == null) {
                writer.beginElement("attr:attribute")
            } else {
                writer.beginElement(elementName)
            }

            // Null fields are left out entirely, so an attribute absent on read stays absent on
            // write. Child elements are written only after all attributes, in the fixed order
            // shown here, which differs from the data class order.
            parentName?.let {
                try {
                    writer.attribute("parent-name", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    // A missing converter propagates unchanged, as on the read side. Any other
                    // failure becomes an IOException.
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }

            read?.let {
                try {
                    writer.attribute("read", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }


            name?.let {
                try {
                    writer.attribute("name", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }

            searchStyle?.let {
                try {
                    writer.attribute("search-style", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }

            searchParam?.let {
                try {
                    writer.attribute("search-param", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }

            type?.let {
                try {
                    writer.attribute("type", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }

            subType?.let {
                try {
                    writer.attribute("sub-type", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }

            dependentName?.let {
                try {
                    writer.attribute("dependent-name", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }

            write?.let {
                try {
                    writer.attribute("write", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }

            localizedLabel?.let {
                try {
                    writer.attribute("localized-label", typeConverter.getTypeConverter(String::class.java).write(it))
                } catch (ex: TypeConverterNotFoundException) {
                    throw ex
                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }

            // Each item is written as its own attr:value element, the same tag the reader's child
            // binder matches, so the output can be parsed back by this adapter.
            valueElements?.let {
                it.forEach {
                    // The adapter is looked up again for every item, and each item is written in
                    // list order.
                    typeConverter.getTypeAdapter(TkAdValueElement::class.java).toXml(writer, typeConverter, it, "attr:value")
                }
            }

            // Supported values always follow all value elements in the output, whatever their
            // order in the source XML.
            supportedValues?.let {
                it.forEach {
                    typeConverter.getTypeAdapter(TkAdSupportedValue::class.java).toXml(writer, typeConverter, it, "attr:supported-value")
                }
            }

            // Closes the element opened at the start of this block, after all of its attributes
            // and children.
            writer.endElement()
        }

    }

    /**
     * Mutable scratch object for one parse. Its fields mirror TkAdAttribute so that the binders
     * can assign them one at a time, and the lists are MutableList so that child binders can
     * append. It is converted into a TkAdAttribute once reading finishes.
     */
    class ValueHolder {
        var name: String? = null
        var type: String? = null
        var localizedLabel: String? = null
        var subType: String? = null
        var dependentName: String? = null
        var parentName: String? = null
        var searchStyle: String? = null
        var searchParam: String? = null
        var write: String? = null
        var read: String? = null
        /**
         * Stays null until the first attr:value child is read.
         */
        var valueElements: MutableList<TkAdValueElement>? = null
        /**
         * Stays null until the first attr:supported-value child is read.
         */
        var supportedValues: MutableList<TkAdSupportedValue>? = null
    }
}
