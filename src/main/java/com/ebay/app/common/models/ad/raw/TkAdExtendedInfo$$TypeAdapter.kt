package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Reads and writes TkAdExtendedInfo as XML. Fields are collected in a mutable ValueHolder while
 * reading, and the result is built only once the element's content is exhausted.
 */
class `TkAdExtendedInfo$$TypeAdapter` : d<TkAdExtendedInfo> {
    /**
     * Keys must match names exactly. Children carry the "ad:" prefix, so an element with any other
     * prefix finds no binder.
     */
    private val attributeBinders: MutableMap<String, a_2<ValueHolder>> = HashMap<String, a_2<ValueHolder>>()
    private val childElementBinders: MutableMap<String, b<ValueHolder>> = HashMap<String, b<ValueHolder>>()

    init {
        this.attributeBinders.put("parent-id", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                // TypeConverterNotFoundException passes through unchanged. Any other conversion
                // failure is wrapped in IOException, so callers handle one checked type.
                try {
                    value.parentId = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })
        this.attributeBinders.put("locale", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                try {
                    value.locale = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })
        this.attributeBinders.put("version", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                try {
                    value.version = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })

        this.childElementBinders.put("ad:property-group", object : b<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                // The list is created on the first matching child. With no such child,
                // propertyGroups stays null rather than empty, and repeated children are appended
                // in document order.
                if (value.propertyGroups == null) {
                    value.propertyGroups = ArrayList<TkAdPropertyGroup>()
                }
                value.propertyGroups!!.add(typeConverter.b(TkAdPropertyGroup::class.java).fromXml(reader, typeConverter))
            }
        })

        this.childElementBinders.put("ad:property-display", object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                // When typeConverter.a() is true, any attribute other than an xmlns declaration
                // throws. Otherwise every attribute here is skipped.
                while (reader.e()) {
                    val name = reader.f()
                    if (typeConverter.a() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute \'%s\' at path %s".format(name, reader.o()))
                    } else {
                        reader.i()
                    }
                }

                // A repeated property-display element overwrites the earlier one, so the last one
                // wins.
                try {
                    value.propertyDisplay = typeConverter.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })

        this.childElementBinders.put("ad:link", object : b<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                // Same lazy creation as for property groups, so no ad:link child leaves
                // extendedInfoLinks null.
                if (value.extendedInfoLinks == null) {
                    value.extendedInfoLinks = ArrayList<TkAdLink>()
                }
                value.extendedInfoLinks!!.add(typeConverter.b(TkAdLink::class.java).fromXml(reader, typeConverter))
            }
        })

        this.childElementBinders.put("ad:property-value", object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                while (reader.e()) {
                    val name = reader.f()
                    if (typeConverter.a() && !name.startsWith("xmlns")) {
                        throw IOException("Unread attribute \'%s\' at path %s".format(name, reader.o()))
                    } else {
                        reader.i()
                    }
                }

                // A repeated property-value element overwrites the earlier one, so the last one
                // wins.
                try {
                    value.propertyValue = typeConverter.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverter: b_2): TkAdExtendedInfo {
        val value = ValueHolder()

        // All attributes are handled before any child. An unmapped attribute is skipped if it is
        // an xmlns declaration or typeConverter.a() is false, and throws otherwise.
        while (reader.e()) {
            val name = reader.f()
            val attributeBinder = attributeBinders[name]
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverter, value)
            } else if (!typeConverter.a() || name.startsWith("xmlns")) {
                reader.i()
            } else {
                throw IOException(
                        "Could not map the xml attribute with the name \'%s\' at path %s to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().".format(
                                name,
                                reader.o()
                        )
                )
            }
        }

        // Children may come in any order because binders are looked up by name. This loop ends
        // only by throwing or by returning below.
        while (true) {
            if (reader.d()) {
                reader.b()
                val name = reader.p()
                val childElementBinder = childElementBinders[name]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, typeConverter, value)
                    reader.c()
                } else if (typeConverter.a()) {
                    throw IOException(
                            "Could not map the xml element with the tag name <%s> at path \'%s\' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().".format(
                                    name,
                                    reader.o()
                            )
                    )
                } else {
                    reader.q()
                }
            } else if (reader.k()) {
                // Text directly inside this element is never stored. It throws when
                // typeConverter.a() is true and is otherwise passed over.
                if (typeConverter.a()) {
                    throw IOException(
                            "Could not map the xml element\'s text content at path \'%s to java class. Have you annotated such a field in your java class to map the xml element\'s text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().".format(
                                    reader.o()
                            )
                    )
                }

                reader.n()
            } else {
                // Anything not seen while reading stays null. The collected lists are handed over
                // as is, not copied.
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

    override fun toXml(writer: h, typeConverter: b_2, value: TkAdExtendedInfo?, element: String?) {
        // A null value writes nothing at all, not even an empty element.
        if (value === null) {
            return
        }

        // A caller that names the element gets that name, for example a parent writing this as a
        // nested child. Otherwise "ad:extended-info" is used.
        if (element == null) {
            writer.a("ad:extended-info")
        } else {
            writer.a(element)
        }

        // Null fields are omitted rather than written empty, so reading the output back gives null
        // for them again.
        if (value.parentId != null) {
            try {
                val parentId = typeConverter.a(String::class.java).a(value.parentId)
                writer.a("parent-id", parentId)
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }
        if (value.locale != null) {
            try {
                val locale = typeConverter.a(String::class.java).a(value.locale)
                writer.a("locale", locale)
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }
        if (value.version != null) {
            try {
                val version = typeConverter.a(String::class.java).a(value.version)
                writer.a("version", version)
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        // Write order is groups, display, links, then value. This differs from field order, but
        // reading accepts any order.
        if (value.propertyGroups != null) {
            val propertyGroupsIterator = value.propertyGroups!!.iterator()

            while (propertyGroupsIterator.hasNext()) {
                val propertyGroups = propertyGroupsIterator.next()
                typeConverter.b(TkAdPropertyGroup::class.java).toXml(writer, typeConverter, propertyGroups, "ad:property-group")
            }
        }

        if (value.propertyDisplay != null) {
            writer.a("ad:property-display")
            if (value.propertyDisplay != null) {
                try {
                    val propertyDisplay = typeConverter.a(String::class.java).a(value.propertyDisplay)
                    writer.b(propertyDisplay)
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }

            writer.a()
        }
        if (value.extendedInfoLinks != null) {
            val linksIterator = value.extendedInfoLinks!!.iterator()

            while (linksIterator.hasNext()) {
                val link = linksIterator.next()
                typeConverter.b(TkAdLink::class.java).toXml(writer, typeConverter, link, "ad:link")
            }
        }

        if (value.propertyValue != null) {
            writer.a("ad:property-value")
            if (value.propertyValue != null) {
                try {
                    val propertyValue = typeConverter.a(String::class.java).a(value.propertyValue)
                    writer.b(propertyValue)
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }

            writer.a()
        }

        writer.a()
    }

    /**
     * Null here means the attribute or element never appeared. The lists are mutable so binders
     * can append.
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
