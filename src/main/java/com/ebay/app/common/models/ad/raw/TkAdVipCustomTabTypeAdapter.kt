package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Binds only four string attributes. Child elements and text content are never kept.
 */
class `TkAdVipCustomTab$$TypeAdapter`: d<TkAdVipCustomTab> {

    class ValueHolder {
        var id: String? = null
        var labelText: String? = null
        var targetURL: String? = null
        var labelIcon: String? = null
    }

    /**
     * Keys are the exact, case-sensitive attribute names. A name such as "targetUrl" is not
     * matched and counts as unread.
     */
    private val attributeBinders = HashMap<String, a_2<ValueHolder>>()

    init {
        attributeBinders.put("labelText", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                try {
                    // Each binder rethrows TypeConverterNotFoundException as is and wraps any
                    // other conversion failure in an IOException.
                    value.labelText = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
        attributeBinders.put("id", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                try {
                    value.id = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
        attributeBinders.put("labelIcon", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                try {
                    value.labelIcon = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
        attributeBinders.put("targetURL", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                try {
                    value.targetURL = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverter: b_2): TkAdVipCustomTab {
        val valueHolder = ValueHolder()

        while (reader.e()) {
            val attributeName = reader.f()
            // A repeated attribute name runs its binder again, and the last value wins.
            val attributeBinder = attributeBinders.get(attributeName)
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverter, valueHolder)
                continue
            }

            // Namespace declarations ("xmlns...") are always tolerated. Any other unknown
            // attribute throws only when typeConverter.a() is true.
            if (typeConverter.a()
                    && !attributeName.startsWith("xmlns")) {
                throw IOException(
                    "Could not map the xml attribute with the name '" + attributeName + "' " +
                            "at path " + reader.o() + " to java class. Have you annotated such " +
                            "a field in your java class to map this xml attribute? Otherwise you " +
                            "can turn this error message off with " +
                            "TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.i()
        }

        // Elements and text are never bound. With typeConverter.a() false, they are all skipped.
        while (reader.d() || reader.k()) {
            if (reader.d()) {
                if (typeConverter.a()) {
                    throw IOException(
                        "Could not map the xml element with the tag name '" + reader.p() + "' " +
                                "at path " + reader.o() + " to java class. " +
                                "Have you annotated such a field in your java class to map this " +
                                "xml attribute? Otherwise you can turn this error message off with " +
                                "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                // Consumes a whole run of child elements before checking for text again.
                while (reader.d()) {
                    reader.b()
                    reader.q()
                }
            } else if (reader.k()) {
                if (typeConverter.a()) {
                    throw IOException(
                        "Could not map the xml element's text content at path '" + reader.o() + " " +
                                "to java class. " +
                                "Have you annotated such a field in your java class to map the " +
                                "xml element's text content? Otherwise you can turn this error " +
                                "message off with " +
                                "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.n()
            }
        }

        // Argument order here does not matter because the arguments are named. Missing attributes
        // map to null.
        return TkAdVipCustomTab(
            labelText = valueHolder.labelText,
            id = valueHolder.id,
            labelIcon = valueHolder.labelIcon,
            targetURL = valueHolder.targetURL
        )
    }

    override fun toXml(writer: h, typeConverter: b_2, value: TkAdVipCustomTab?, elementName: String?) {
        if (value == null) {
            return
        }
        if (elementName == null) {
            // Default element name when the caller passes none.
            writer.a("ad:vipCustomTab")
        } else {
            writer.a(elementName)
        }

        // Only non-null fields are written. Output order is labelText, id, labelIcon, targetURL,
        // independent of the order read.
        if (value.labelText != null) {
            try {
                writer.a("labelText", typeConverter.a(String::class.java).a(value.labelText))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        if (value.id != null) {
            try {
                writer.a("id", typeConverter.a(String::class.java).a(value.id))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        if (value.labelIcon != null) {
            try {
                writer.a("labelIcon", typeConverter.a(String::class.java).a(value.labelIcon))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        if (value.targetURL != null) {
            try {
                writer.a("targetURL", typeConverter.a(String::class.java).a(value.targetURL))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        writer.a()

    }
}
