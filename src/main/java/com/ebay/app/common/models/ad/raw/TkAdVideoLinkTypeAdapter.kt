package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Binds only the "rel" and "href" attributes. Child elements and text content are never kept.
 */
class `TkAdVideoLink$$TypeAdapter` : d<TkAdVideoLink> {

    class ValueHolder {
        var href: String? = null
        var rel: String? = null
    }

    /**
     * Lookup is by exact, case-sensitive attribute name. A differently cased name is treated as
     * unread.
     */
    private val attributeBinders = HashMap<String, a_2<ValueHolder>>()

    init {
        attributeBinders.put("rel", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                // TypeConverterNotFoundException is rethrown unwrapped. Any other conversion
                // failure becomes an IOException with the original as its cause.
                try {
                    value.rel = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
        attributeBinders.put("href", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                try {
                    value.href = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverter: b_2): TkAdVideoLink {
        val valueHolder = ValueHolder()

        while (reader.e()) {
            val attributeName = reader.f()
            // If an attribute name repeats, the binder runs again and the later value overwrites
            // the earlier one.
            val attributeBinder = attributeBinders.get(attributeName)
            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverter, valueHolder)
                // Skips the unread-attribute check for names that have a binder.
                continue
            }

            if (typeConverter.a()
                && !attributeName.startsWith("xmlns")
            ) {
                throw IOException(
                    "Could not map the xml attribute with the name '" + attributeName + "' " +
                        "at path " + reader.o() + " to java class. Have you annotated such " +
                        "a field in your java class to map this xml attribute? Otherwise you " +
                        "can turn this error message off with " +
                        "TikXml.Builder().exceptionOnUnreadXml(false).build()."
                )
            }
            reader.i()
        }

        // Neither elements nor text are bound here. With typeConverter.a() false, both are skipped
        // and parsing continues.
        while (reader.d() || reader.k()) {
            if (reader.d()) {
                if (typeConverter.a()) {
                    throw IOException(
                        "Could not map the xml element with the tag name '" + reader.p() + "' " +
                            "at path " + reader.o() + " to java class. " +
                            "Have you annotated such a field in your java class to map this " +
                            "xml attribute? Otherwise you can turn this error message off with " +
                            "TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                }
                // Skips every consecutive child element in one pass before re-checking for text.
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
                            "TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                }
                reader.n()
            }
        }

        // Attributes that were never seen stay null.
        return TkAdVideoLink(
            href = valueHolder.href,
            rel = valueHolder.rel
        )
    }

    override fun toXml(writer: h, typeConverter: b_2, value: TkAdVideoLink?, elementName: String?) {
        if (value == null) {
            return
        }
        if (elementName == null) {
            // The default "vid:link" matches the tag name the TkAdVideo adapter binds.
            writer.a("vid:link")
        } else {
            writer.a(elementName)
        }

        // Null fields are left out instead of written empty. Output order is rel, then href.
        if (value.rel != null) {
            try {
                writer.a("rel", typeConverter.a(String::class.java).a(value.rel))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        if (value.href != null) {
            try {
                writer.a("href", typeConverter.a(String::class.java).a(value.href))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        writer.a()

    }
}
