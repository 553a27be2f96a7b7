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
 * Reads and writes one ad:property element. Parsed fields collect in ValueHolder and become a
 * TkAdProperty only once the element's attributes and children are all read.
 */
class `TkAdProperty$$TypeAdapter` : d<TkAdProperty> {

    internal class ValueHolder {
        var localizedLabel: String? = null
        var subType: String? = null
        var name: String? = null
        var values: MutableList<TkAdpropertyValue>? = null
    }

    private val attributeBinders = HashMap<String, a_2<ValueHolder>>()
    private val childElementBinders = HashMap<String, b<ValueHolder>>()

    init {
        attributeBinders.put("name", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: b_2, value: ValueHolder) {
                // A missing String converter is rethrown unchanged; any other conversion failure
                // is wrapped in IOException, so callers see only those two exception types. The
                // other binders follow the same rule.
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

        attributeBinders.put("sub-type", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: b_2, value: ValueHolder) {
                try {
                    val typeConverter = typeConverters.a(String::class.java)
                    value.subType = (typeConverter.c(reader.g()) as String?)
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

        // The list is created on the first ad:value, so an element without one leaves values null.
        // Children are appended in document order and duplicates are kept.
        childElementBinders.put("ad:value", object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverters: b_2, value: ValueHolder) {
                if (value.values == null) {
                    value.values = ArrayList<TkAdpropertyValue>()
                }
                // The cast is to a non-null type, so a null result from the nested adapter fails
                // the parse instead of adding a null entry.
                value.values!!.add(typeConverters.b(TkAdpropertyValue::class.java).fromXml(reader, typeConverters) as TkAdpropertyValue)
            }
        })
    }

    override fun fromXml(reader: XmlReader, typeConverters: b_2): TkAdProperty? {
        val value = ValueHolder()

        // Attributes are consumed fully before any child content is read.
        while (reader.e()) {
            val attributeName = reader.f()
            val attributeBinder = attributeBinders[attributeName]
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverters, value)
            } else {
                // In strict mode an unmapped attribute fails the parse. Names starting with xmlns
                // are exempt because they are namespace declarations, not data.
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

        // Child content is read until neither a child element nor text is found.
        while (true) {
            if (reader.d()) {
                reader.b()
                val elementName = reader.p()
                val childElementReader = childElementBinders[elementName]
                if (childElementReader != null) {
                    childElementReader.fromXml(reader, typeConverters, value)
                    // Each reader.b() above is paired with this reader.c(), but only for mapped
                    // children. Unmapped ones go to reader.q() instead.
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
                // This type maps no text content, so in strict mode any text inside the element is
                // an error. Otherwise it goes to reader.n() and is dropped.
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

        // Attributes that never appeared stay null here.
        return TkAdProperty(
            localizedLabel = value.localizedLabel,
            subType = value.subType,
            name = value.name,
            values = value.values)
    }

    override fun toXml(writer: h, typeConverters: b_2, value: TkAdProperty?, elementTag: String?) {
        // A null value writes nothing, not even an empty element.
        if (value == null) {
            return
        }
        if (elementTag == null) {
            writer.a("ad:property")
        } else {
            writer.a(elementTag)
        }

        // Attributes are written before any child so they land on this element's start tag. Null
        // fields are omitted rather than written empty.
        val name = value.name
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

        val subType = value.subType
        if (subType != null) {
            try {
                val typeConverter = typeConverters.a(String::class.java)
                writer.a("sub-type", typeConverter.a(subType))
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

        val values = value.values
        if (values != null) {
            for (v in values) {
                // Each entry is written under the same ad:value tag the reader binds, so output
                // parses back into the same list order.
                val adapter = typeConverters.b(TkAdpropertyValue::class.java)
                adapter.toXml(writer, typeConverters, v, "ad:value")
            }
        }

        // Closes the element opened with either the given tag or ad:property.
        writer.a()
    }
}
