/*
 * Converts an XML ad:extended-info element to and from TkAdExtendedInfo using TikXml's streaming
 * reader and writer. Reading fills a mutable ValueHolder in two passes: first each attribute goes
 * to an AttributeBinder looked up by name, then each child element goes to a ChildElementBinder
 * looked up by tag. Once the element has no children or text left, the holder's fields are passed
 * to the TkAdExtendedInfo constructor. Repeated ad:property-group and ad:link children collect
 * into lists, while ad:property-display and ad:property-value keep only their last occurrence.
 * Writing emits the three attributes first, then the children in a fixed order, and skips null
 * fields.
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

class `TkAdExtendedInfo$$TypeAdapter` : TypeAdapter<TkAdExtendedInfo> {
    /**
     * Both maps are filled once in init and only looked up afterwards, so one adapter instance
     * serves every element it decodes. A name that is not a key counts as unread XML.
     */
    private val attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>> = HashMap<String, AttributeBinder<ValueHolder>>()
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        // Lookup is by the exact attribute string, so "Parent-Id" or a prefixed form falls to the
        // unmapped-attribute branch in fromXml.
        this.attributeBinders.put("parent-id", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    // nextAttributeValue consumes the value belonging to the name that fromXml has
                    // just read with nextAttributeName, so this binder must run immediately after
                    // that call.
                    value.parentId = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    // This catch must come before the general one. Otherwise the Exception clause
                    // would wrap a missing-converter error in IOException too.
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })
        this.attributeBinders.put("locale", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    value.locale = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })
        this.attributeBinders.put("version", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                try {
                    value.version = typeConverter.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })

        // Tags are matched with the ad: prefix included, so a child written as plain
        // <property-group> or under another prefix is treated as unmapped.
        this.childElementBinders.put("ad:property-group", object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                // The list is created on the first group only, so an element without groups leaves
                // the field null rather than empty.
                if (value.propertyGroups == null) {
                    value.propertyGroups = ArrayList<TkAdPropertyGroup>()
                }
                // The TkAdPropertyGroup adapter reads that child's attributes and content but not
                // its end tag. The outer loop's endElement closes it after this returns.
                value.propertyGroups!!.add(typeConverter.getTypeAdapter(TkAdPropertyGroup::class.java).fromXml(reader, typeConverter))
            }
        })

        this.childElementBinders.put("ad:property-display", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                // When typeConverter.exceptionOnUnreadXml() is true, any attribute other than an xmlns declaration
                // throws. Otherwise every attribute here is skipped.
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (typeConverter.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute \'%s\' at path %s".format(name, reader.getPath()))
                    } else {
                        reader.skipAttributeValue()
                    }
                }

                try {
                    // Each occurrence overwrites the field. For example, two <ad:property-display>
                    // children with texts "a" then "b" leave "b".
                    value.propertyDisplay = typeConverter.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })

        this.childElementBinders.put("ad:link", object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                // Like the group list, this stays null until the first <ad:link> arrives, and
                // links are kept in document order.
                if (value.extendedInfoLinks == null) {
                    value.extendedInfoLinks = ArrayList<TkAdLink>()
                }
                value.extendedInfoLinks!!.add(typeConverter.getTypeAdapter(TkAdLink::class.java).fromXml(reader, typeConverter))
            }
        })

        this.childElementBinders.put("ad:property-value", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                while (reader.hasAttribute()) {
                    val name = reader.nextAttributeName()
                    if (typeConverter.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute \'%s\' at path %s".format(name, reader.getPath()))
                    } else {
                        reader.skipAttributeValue()
                    }
                }

                try {
                    // As with property-display, a later <ad:property-value> replaces an earlier
                    // one.
                    value.propertyValue = typeConverter.getTypeConverter(String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig): TkAdExtendedInfo {
        // The holder lets fields arrive in any order before the constructor, which needs them all
        // at once, is called.
        val value = ValueHolder()

        // All attributes are handled before any child. An unmapped attribute is skipped if it is
        // an xmlns declaration or typeConverter.exceptionOnUnreadXml() is false, and throws otherwise.
        while (reader.hasAttribute()) {
            val name = reader.nextAttributeName()
            // An attribute name with a binder is always read, whatever exceptionOnUnreadXml says;
            // only unmapped names reach the checks below.
            val attributeBinder = attributeBinders[name]
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverter, value)
            } else if (!typeConverter.exceptionOnUnreadXml() || name.startsWith("xmlns")) {
                reader.skipAttributeValue()
            } else {
                throw IOException(
                        "Could not map the xml attribute with the name \'%s\' at path %s to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().".format(
                                name,
                                reader.getPath()
                        )
                )
            }
        }

        // The loop ends when the reader reports neither a child element nor text, which is the end
        // of this element's content. The closing tag is left to the caller, as this loop does for
        // its own children.
        while (true) {
            if (reader.hasElement()) {
                // beginElement must precede nextElementName so the reader is positioned on the
                // child's tag name.
                reader.beginElement()
                val name = reader.nextElementName()
                val childElementBinder = childElementBinders[name]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, typeConverter, value)
                    // Only bound children are closed here. The skip branch instead relies on
                    // skipRemainingElement to finish the child.
                    reader.endElement()
                } else if (typeConverter.exceptionOnUnreadXml()) {
                    throw IOException(
                            "Could not map the xml element with the tag name <%s> at path \'%s\' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().".format(
                                    name,
                                    reader.getPath()
                            )
                    )
                } else {
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                // Text directly inside this element is never stored. It throws when
                // typeConverter.exceptionOnUnreadXml() is true and is otherwise passed over.
                if (typeConverter.exceptionOnUnreadXml()) {
                    throw IOException(
                            "Could not map the xml element\'s text content at path \'%s to java class. Have you annotated such a field in your java class to map the xml element\'s text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().".format(
                                    reader.getPath()
                            )
                    )
                }

                reader.skipTextContent()
            } else {
                // Arguments are positional, so their order must match the data class: locale,
                // version, parentId, groups, value, display, links. For example, <ad:extended-info
                // locale="en"/> with no children returns locale "en" with every other field null.
                return TkAdExtendedInfo(
                        value.locale,
                        value.version,
                        value.parentId,
                        value.propertyGroups,
                        value.propertyValue,
                        value.propertyDisplay,
                        value.extendedInfoLinks)
            }
        }
    }

    /**
     * A null value writes nothing, not even an empty element.
     */
    override fun toXml(writer: XmlWriter, typeConverter: TikXmlConfig, value: TkAdExtendedInfo?, element: String?) {
        if (value === null) {
            return
        }

        // Nested adapters are called with an explicit tag such as "ad:property-group". A null tag,
        // as for a top-level object, falls back to ad:extended-info.
        if (element == null) {
            writer.beginElement("ad:extended-info")
        } else {
            writer.beginElement(element)
        }

        // All attributes are written before any child element is begun, as the writer requires.
        // Null attributes are omitted instead of written empty.
        if (value.parentId != null) {
            try {
                val parentId = typeConverter.getTypeConverter(String::class.java).write(value.parentId)
                writer.attribute("parent-id", parentId)
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }
        if (value.locale != null) {
            try {
                val locale = typeConverter.getTypeConverter(String::class.java).write(value.locale)
                writer.attribute("locale", locale)
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }
        if (value.version != null) {
            try {
                val version = typeConverter.getTypeConverter(String::class.java).write(value.version)
                writer.attribute("version", version)
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        // An empty list writes no elements, which reads back as null rather than an empty list.
        if (value.propertyGroups != null) {
            val propertyGroupsIterator = value.propertyGroups!!.iterator()

            while (propertyGroupsIterator.hasNext()) {
                val propertyGroups = propertyGroupsIterator.next()
                // The group adapter opens and closes its own ad:property-group element, so no
                // begin or end call is needed around it here.
                typeConverter.getTypeAdapter(TkAdPropertyGroup::class.java).toXml(writer, typeConverter, propertyGroups, "ad:property-group")
            }
        }

        // Output order is groups, display, links, value. Reading accepts any order, so a round
        // trip keeps the values but may reorder the children.
        if (value.propertyDisplay != null) {
            writer.beginElement("ad:property-display")
            if (value.propertyDisplay != null) {
                try {
                    val propertyDisplay = typeConverter.getTypeConverter(String::class.java).write(value.propertyDisplay)
                    writer.textContent(propertyDisplay)
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }

            writer.endElement()
        }
        if (value.extendedInfoLinks != null) {
            // Each link is written by the TkAdLink adapter under the tag ad:link, in list order.
            val linksIterator = value.extendedInfoLinks!!.iterator()

            while (linksIterator.hasNext()) {
                val link = linksIterator.next()
                typeConverter.getTypeAdapter(TkAdLink::class.java).toXml(writer, typeConverter, link, "ad:link")
            }
        }

        if (value.propertyValue != null) {
            writer.beginElement("ad:property-value")
            if (value.propertyValue != null) {
                try {
                    val propertyValue = typeConverter.getTypeConverter(String::class.java).write(value.propertyValue)
                    writer.textContent(propertyValue)
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }

            writer.endElement()
        }

        // This closes the element opened at the top, whether it was named by the caller or is the
        // default.
        writer.endElement()
    }

    /**
     * All fields start null and are set only by the binders. Lists are created on first use.
     */
    class ValueHolder {
        var locale: String? = null
        var version: String? = null
        var parentId: String? = null
        var propertyGroups: MutableList<TkAdPropertyGroup>? = null
        var propertyValue: String? = null
        var propertyDisplay: String? = null
        var extendedInfoLinks: MutableList<TkAdLink>? = null
    }
}
