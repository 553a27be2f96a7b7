package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

@Suppress("unused", "LocalVariableName")
class `TkAdType$$TypeAdapter` : d<TkAdType> {

    private var VALUE_CHILD_ELEMENT_BINDER = object : b<ValueHolder> {

        // Any attribute on `<ad:value>` except xmlns declarations fails when typeConverter.a() is
        // true; the content then goes through the String converter.
        override fun fromXml(reader: XmlReader, typeConverter: b_2?, value: ValueHolder) {

            try {
                while (reader.e()) {
                    val attrName = reader.f()
                    if (typeConverter!!.a() && !attrName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attrName' at path ${reader.o()}")
                    } else {
                        reader.i()
                    }
                }
            } catch (e: IOException) {
                throw e
            }

            try {
                val xmlContent = reader.l()
                value.value = typeConverter!!.a(String::class.java).c(xmlContent) as String?
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }
    }

    class ValueHolder {

        var value: String? = null
    }

    /**
     * Keys are full prefixed tag names, so `<value>` or another prefix never matches.
     */
    private var childElementBinders: MutableMap<String, b<ValueHolder>> = HashMap()

    init {
        childElementBinders["ad:value"] = VALUE_CHILD_ELEMENT_BINDER
    }

    /**
     * No child yields TkAdType(null); with several `<ad:value>` children the last wins, since each
     * overwrites holder.value.
     */
    override fun fromXml(reader: XmlReader, typeConverter: b_2?): TkAdType? {

        val holder = ValueHolder()

        try {
            while (reader.e()) {
                val attrName = reader.f()
                if (typeConverter!!.a() && !attrName.startsWith("xmlns")) {
                    throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.i()
                }
            }
        } catch (e: IOException) {
            throw e
        }

        while (true) {
            if (reader.d()) {
                reader.b()

                val nextElementName = reader.p()
                val elementBinder = childElementBinders[nextElementName]

                if (elementBinder != null) {
                    elementBinder.fromXml(reader, typeConverter, holder)
                    reader.c()
                } else if (typeConverter!!.a()) {
                    throw IOException("Could not map the xml element with the tag name <$nextElementName> at path '${reader.o()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.q()
                }
            } else if (reader.k()) {
                // Loose text inside the wrapper is never stored in the result.
                if (typeConverter!!.a()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.o()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.n()
                }
            } else {
                return TkAdType(holder.value)
            }
        }
    }

    override fun toXml(writer: h?, typeConverter: b_2?, value: TkAdType?, tagNameOverride: String?) {

        // A null type writes nothing, not even the wrapper tag.
        if (value == null) return

        if (tagNameOverride == null) {
            writer!!.a("ad:type")
        } else {
            writer!!.a(tagNameOverride)
        }

        // A null value writes an empty wrapper, which reads back as TkAdType(null), so null
        // survives a round trip.
        if (value.value != null) {

            writer.a("ad:value")

            if (value.value != null) {

                try {

                    writer.b(typeConverter!!.a(String::class.java).a(value.value))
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
}
