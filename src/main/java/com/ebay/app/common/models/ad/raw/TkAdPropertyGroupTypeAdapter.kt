/*
 * Converts one TkAdPropertyGroup to and from XML through TikXml's streaming XmlReader and
 * XmlWriter. fromXml reads the name and localized-label attributes and the ad:property-group and
 * ad:property children into a ValueHolder, then builds the data object once the element's content
 * runs out. Nested groups recurse through whatever adapter the TikXmlConfig supplies for
 * TkAdPropertyGroup, and properties are handed to the TkAdProperty adapter. The caller must
 * position the reader just inside the opening tag before fromXml and close the element afterwards;
 * toXml opens and closes its own element.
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

class `TkAdPropertyGroup$$TypeAdapter` : TypeAdapter<TkAdPropertyGroup> {

    /**
     * Scratch state for a single fromXml call; each call creates a fresh holder, so the binder
     * objects shared across calls keep no per-parse data. Any field left null here stays null in
     * the result.
     */
    internal class ValueHolder {
        var localizedLabel: String? = null
        var name: String? = null
        var propertyGroups: MutableList<TkAdPropertyGroup>? = null
        var properties: MutableList<TkAdProperty>? = null
    }

    /**
     * Both maps are filled once in init and keyed by the exact name the reader reports, including
     * the ad: prefix for elements; a lookup miss sends the name to the unread-XML handling in
     * fromXml.
     */
    private val attributeBinders = HashMap<String, AttributeBinder<ValueHolder>>()
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        attributeBinders.put("name", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                try {
                    val typeConverter = typeConverters.getTypeConverter(String::class.java)
                    // A repeated name attribute overwrites the earlier value, because each binder
                    // call assigns the field again.
                    value.name = (typeConverter.read(reader.nextAttributeValue()) as String?)
                } catch (e: TypeConverterNotFoundException) {
                    // This catch comes before the general one so a missing String converter
                    // surfaces unchanged; any other failure while reading or converting is wrapped
                    // in an IOException that keeps the cause.
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })

        attributeBinders.put("localized-label", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                try {
                    val typeConverter = typeConverters.getTypeConverter(String::class.java)
                    value.localizedLabel = (typeConverter.read(reader.nextAttributeValue()) as String?)
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })

        childElementBinders.put("ad:property-group", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                // The list is created on the first matching child, so a group with no
                // ad:property-group children reads back with propertyGroups null rather than
                // empty.
                if (value.propertyGroups == null) {
                    value.propertyGroups = ArrayList<TkAdPropertyGroup>()
                }
                // Recursion: the nested group's attributes and children are read by the same kind
                // of adapter, and the loop in fromXml then calls endElement for it. Children are
                // appended, so sibling order is kept.
                value.propertyGroups!!.add(typeConverters.getTypeAdapter(TkAdPropertyGroup::class.java).fromXml(reader, typeConverters) as TkAdPropertyGroup)
            }
        })

        childElementBinders.put("ad:property", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig, value: ValueHolder) {
                if (value.properties == null) {
                    value.properties = ArrayList<TkAdProperty>()
                }
                // Example: <ad:property-group name="g"><ad:property name="a"/><ad:property
                // name="b"/></ad:property-group> ends with properties holding a then b, and
                // propertyGroups still null.
                value.properties!!.add(typeConverters.getTypeAdapter(TkAdProperty::class.java).fromXml(reader, typeConverters) as TkAdProperty)
            }
        })
    }

    /**
     * Returns once the current element has no more children or text. Its closing tag is left in
     * place for the caller to consume.
     */
    override fun fromXml(reader: XmlReader, typeConverters: TikXmlConfig): TkAdPropertyGroup? {
        val value = ValueHolder()

        // Attributes are handled first, while the reader is still at the opening tag.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            val attributeBinder = attributeBinders[attributeName]
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverters, value)
            } else {
                if (typeConverters.exceptionOnUnreadXml()) {
                    // Names starting with xmlns, such as a declaration xmlns:ad, are exempt from
                    // the strict check and are skipped in both modes.
                    if (!attributeName.startsWith("xmlns")) {
                        throw IOException("Could not map the xml attribute with the name '" + attributeName + "' at path "
                                + reader.getPath()
                                + " to java class. " +
                                "Have you annotated such a field in your java class to map this xml attribute? " +
                                "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    }
                }
                // Skipping the value moves the reader on to the next attribute; in lenient mode
                // every unmapped attribute takes this path.
                reader.skipAttributeValue()
            }
        }

        // Consumes child elements and text in document order until neither remains, which marks
        // the end of this element's content.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName = reader.nextElementName()
                val childElementReader = childElementBinders[elementName]
                if (childElementReader != null) {
                    childElementReader.fromXml(reader, typeConverters, value)
                    // Pairs with reader.beginElement() for mapped children only. Unmapped children go to
                    // reader.skipRemainingElement().
                    reader.endElement()
                } else {
                    if (typeConverters.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <" + elementName + "> at path '"
                                + reader.getPath()
                                + "' to java class. " +
                                "Have you annotated such a field in your java class to map this xml attribute? " +
                                "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        // Discards the whole unmapped child, descendants included, so the loop
                        // resumes at its next sibling.
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                // Text content has no field here, so strict mode rejects it. Otherwise it is
                // passed to reader.skipTextContent() and dropped.
                if (typeConverters.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.getPath() +
                            " to java class. " +
                            "Have you annotated such a field in your java class to map the xml element's text content? " +
                            "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.skipTextContent()
            } else {
                // The closing tag is not consumed here; the parent's binder loop or the top-level
                // caller ends the element.
                break
            }
        }

        // Attributes or children that were absent leave their fields null.
        return TkAdPropertyGroup(
            localizedLabel = value.localizedLabel,
            name = value.name,
            propertyGroups = value.propertyGroups,
            properties = value.properties)
    }

    /**
     * A null value writes nothing at all, not even an empty element.
     */
    override fun toXml(writer: XmlWriter, typeConverters: TikXmlConfig, value: TkAdPropertyGroup?, elementTag: String?) {
        if (value == null) {
            return
        }
        // Nested calls pass the tag explicitly; the fallback tag is used only when a caller passes
        // null.
        if (elementTag == null) {
            writer.beginElement("ad:property-group")
        } else {
            writer.beginElement(elementTag)
        }

        // Attributes are written before any child so they attach to the element just opened; a
        // null field produces no attribute.
        val name = value.name
        if (name != null) {
            try {
                val typeConverter = typeConverters.getTypeConverter(String::class.java)
                writer.attribute("name", typeConverter.write(name))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }

        val localizedLabel = value.localizedLabel
        if (localizedLabel != null) {
            try {
                val typeConverter = typeConverters.getTypeConverter(String::class.java)
                writer.attribute("localized-label", typeConverter.write(localizedLabel))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }

        // Groups are always written before properties, whatever order they were read in, so a
        // property that preceded a group in the input comes out after it on a round trip.
        val propertyGroups = value.propertyGroups
        if (propertyGroups != null) {
            for (v in propertyGroups) {
                val adapter = typeConverters.getTypeAdapter(TkAdPropertyGroup::class.java)
                adapter.toXml(writer, typeConverters, v, "ad:property-group")
            }
        }

        // An empty list and a null list both write no children, and both read back as null.
        val properties = value.properties
        if (properties != null) {
            for (v in properties) {
                val adapter = typeConverters.getTypeAdapter(TkAdProperty::class.java)
                adapter.toXml(writer, typeConverters, v, "ad:property")
            }
        }

        // Closes the element opened above, even when nothing was written inside it.
        writer.endElement()
    }
}
