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
 * Reads and writes one ad:property-group element, which may hold nested groups and properties.
 */
class `TkAdPropertyGroup$$TypeAdapter` : d<TkAdPropertyGroup> {

    internal class ValueHolder {
        var localizedLabel: String? = null
        var name: String? = null
        var propertyGroups: MutableList<TkAdPropertyGroup>? = null
        var properties: MutableList<TkAdProperty>? = null
    }

    private val attributeBinders = HashMap<String, a_2<ValueHolder>>()
    private val childElementBinders = HashMap<String, b<ValueHolder>>()

    init {
        attributeBinders.put("name", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: b_2, value: ValueHolder) {
                // A missing String converter is rethrown unchanged; other conversion failures
                // become IOException. The other binders follow the same rule.
                try {
                    val typeConverter = typeConverters.a(String::class.java)
                    value.name = (typeConverter.c(reader.g()) as String?)
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })

        attributeBinders.put("localized-label", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: b_2, value: ValueHolder) {
                try {
                    val typeConverter = typeConverters.a(String::class.java)
                    value.localizedLabel = (typeConverter.c(reader.g()) as String?)
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })

        // Nested groups are parsed through the adapter looked up for TkAdPropertyGroup, so nesting
        // depth follows the input document.
        childElementBinders.put("ad:property-group", object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: b_2, value: ValueHolder) {
                if (value.propertyGroups == null) {
                    value.propertyGroups = ArrayList<TkAdPropertyGroup>()
                }
                // The cast is to a non-null type, so a null nested result fails the parse.
                value.propertyGroups!!.add(typeConverters.b(TkAdPropertyGroup::class.java).fromXml(reader, typeConverters) as TkAdPropertyGroup)
            }
        })

        // Groups and properties go to separate lists. Their relative order in the input is
        // therefore not kept, only the order within each kind.
        childElementBinders.put("ad:property", object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: b_2, value: ValueHolder) {
                if (value.properties == null) {
                    value.properties = ArrayList<TkAdProperty>()
                }
                value.properties!!.add(typeConverters.b(TkAdProperty::class.java).fromXml(reader, typeConverters) as TkAdProperty)
            }
        })
    }

    override fun fromXml(reader: XmlReader, typeConverters: b_2): TkAdPropertyGroup? {
        val value = ValueHolder()

        // All attributes are handled before any child content.
        while (reader.e()) {
            val attributeName = reader.f()
            val attributeBinder = attributeBinders[attributeName]
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverters, value)
            } else {
                // Strict mode rejects unmapped attributes, except xmlns namespace declarations.
                if (typeConverters.a()) {
                    if (!attributeName.startsWith("xmlns")) {
                        throw IOException("Could not map the xml attribute with the name '" + attributeName + "' at path "
                                + reader.o()
                                + " to java class. " +
                                "Have you annotated such a field in your java class to map this xml attribute? " +
                                "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    }
                }
                reader.i()
            }
        }

        while (true) {
            if (reader.d()) {
                reader.b()
                val elementName = reader.p()
                val childElementReader = childElementBinders[elementName]
                if (childElementReader != null) {
                    childElementReader.fromXml(reader, typeConverters, value)
                    // Pairs with reader.b() for mapped children only. Unmapped children go to
                    // reader.q().
                    reader.c()
                } else {
                    if (typeConverters.a()) {
                        throw IOException("Could not map the xml element with the tag name <" + elementName + "> at path '"
                                + reader.o()
                                + "' to java class. " +
                                "Have you annotated such a field in your java class to map this xml attribute? " +
                                "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        reader.q()
                    }
                }
            } else if (reader.k()) {
                // Text content has no field here, so strict mode rejects it. Otherwise it is
                // passed to reader.n() and dropped.
                if (typeConverters.a()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.o() +
                            " to java class. " +
                            "Have you annotated such a field in your java class to map the xml element's text content? " +
                            "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.n()
            } else {
                break
            }
        }

        return TkAdPropertyGroup(
            localizedLabel = value.localizedLabel,
            name = value.name,
            propertyGroups = value.propertyGroups,
            properties = value.properties)
    }

    override fun toXml(writer: h, typeConverters: b_2, value: TkAdPropertyGroup?, elementTag: String?) {
        // A null group writes nothing at all.
        if (value == null) {
            return
        }
        if (elementTag == null) {
            writer.a("ad:property-group")
        } else {
            writer.a(elementTag)
        }

        val name = value.name
        // Attributes precede children so they belong to this start tag. Null ones are omitted.
        if (name != null) {
            try {
                val typeConverter = typeConverters.a(String::class.java)
                writer.a("name", typeConverter.a(name))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }

        val localizedLabel = value.localizedLabel
        if (localizedLabel != null) {
            try {
                val typeConverter = typeConverters.a(String::class.java)
                writer.a("localized-label", typeConverter.a(localizedLabel))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }

        // All nested groups are written before all properties. Input that interleaves the two
        // comes back grouped, for example group, property, group becomes group, group, property.
        val propertyGroups = value.propertyGroups
        if (propertyGroups != null) {
            for (v in propertyGroups) {
                val adapter = typeConverters.b(TkAdPropertyGroup::class.java)
                adapter.toXml(writer, typeConverters, v, "ad:property-group")
            }
        }

        val properties = value.properties
        if (properties != null) {
            for (v in properties) {
                val adapter = typeConverters.b(TkAdProperty::class.java)
                adapter.toXml(writer, typeConverters, v, "ad:property")
            }
        }

        // Closes the element opened with the given tag or ad:property-group.
        writer.a()
    }
}
