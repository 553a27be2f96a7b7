package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Maps pic:link, whose fields are both attributes. Depending on xml.a(), child elements and text
 * content are either rejected or skipped.
 */
class `TkAdPictureLink$$TypeAdapter` : d<TkAdPictureLink> {

    override fun fromXml(reader: XmlReader, xml: b_2): TkAdPictureLink {
        val holder = ValueHolder()

        while (reader.e()) {
            val attribute = reader.f()
            // The lookup matches the exact attribute name. Any name not registered below,
            // including a differently prefixed rel or href, goes to the unmapped branch.
            val handler = attributeBinders[attribute]
            if (handler != null) {
                handler.fromXml(reader, xml, holder)

                continue
            }
            // When xml.a() is false, unmapped attributes are skipped silently. Otherwise only
            // names starting with xmlns are skipped, and any other name throws.
            if (!xml.a()) {
                reader.i()
                continue
            }
            if (!attribute.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + attribute
                        + "' at path " + reader.o() + " to java class. Have you annotated such a " +
                        "field in your java class to map this xml attribute? Otherwise you can " +
                        "turn this error message off with " +
                        "TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.i()
        }

        // The loop keeps going while either branch applies, so child elements and text can come in
        // any order.
        while (reader.d() || reader.k()) {
            if (reader.d()) {
                if (xml.a()) {
                    throw IOException("Could not map the xml element with the tag name '" +
                            reader.p() + "' at path " + reader.o() + " to java class. Have you " +
                            "annotated such a field in your java class to map this xml " +
                            "attribute? Otherwise you can turn this error message off with " +
                            "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                // Skip unmapped child elements
                while (reader.d()) {
                    reader.b()
                    reader.q()
                }

                continue
            }
            if (reader.k()) {
                if (xml.a()) {
                    throw IOException("Could not map the xml element's text content at path '" +
                            reader.o() +
                            " to java class. Have you annotated such a field " +
                            "in your java class to map the xml element's text content? " +
                            "Otherwise you can turn this error message off " +
                            "with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.n()
                continue
            }
        }

        // Attributes that are missing from the input come through as null.
        return TkAdPictureLink(
            href = holder.href,
            rel = holder.rel
        )
    }

    override fun toXml(writer: h, xml: b_2, value: TkAdPictureLink?, elementName: String?) {
        if (value == null) {
            return
        }
        // A name passed in by the caller replaces the default tag, so a parent can write this
        // under its own child name.
        if (elementName == null) {
            writer.a("pic:link")
        } else {
            writer.a(elementName)
        }

        // ATTRIBUTES elements first
        if (value.rel != null) {
            try {
                val attributeValue = xml.a(kotlin.String::class.java).a(value.rel)
                writer.a("rel", attributeValue)
            } catch (e: TypeConverterNotFoundException) {
                // A missing converter is rethrown as it is rather than wrapped. Every other
                // failure becomes an IOException.
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        // Null fields are left out rather than written as empty attributes, so reading the output
        // back gives null again.
        if (value.href != null) {
            try {
                val attributeValue = xml.a(kotlin.String::class.java).a(value.href)
                writer.a("href", attributeValue)
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

        // Closes the one element opened above.
        writer.a()
    }

    /**
     * Filled by the init block below. Kotlin runs initializers in declaration order, so this must
     * stay declared before init.
     */
    private val attributeBinders = HashMap<String, a_2<ValueHolder>>()

    init {
        attributeBinders["rel"] = object : a_2<ValueHolder> {

            override fun fromXml(reader: XmlReader, xml: b_2, holder: ValueHolder) {
                try {
                    holder.rel = xml.a(kotlin.String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
        attributeBinders["href"] = object : a_2<ValueHolder> {

            override fun fromXml(reader: XmlReader, xml: b_2, holder: ValueHolder) {
                try {
                    holder.href = xml.a(kotlin.String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
    }

    /**
     * Holds values during a single fromXml call. Each call makes a fresh holder, so separate
     * parses share no state.
     */
    internal class ValueHolder {

        var rel: String? = null
        var href: String? = null

    }
}
