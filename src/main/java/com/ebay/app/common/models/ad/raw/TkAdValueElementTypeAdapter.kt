package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Same mapping as TkAdSupportedValue, but the default tag is `<attr:value>`.
 */
class `TkAdValueElement$$TypeAdapter` : d<TkAdValueElement> {

    /**
     * Keyed by exact attribute name; if localized-label is absent, localizedLabel stays null.
     */
    private var attributeBinders: MutableMap<String, a_2<ValueHolder>> = HashMap()

    init {
        attributeBinders["localized-label"] = object : a_2<ValueHolder> {

            override fun fromXml(reader: XmlReader, typeConverter: b_2?, value: ValueHolder) {
                value.localizedLabel = try {
                    typeConverter!!.a(String::class.java).c(reader.g()) as String?
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
    }

    class ValueHolder {

        var localizedLabel: String? = null
        var value: String? = null
    }

    override fun fromXml(reader: XmlReader, typeConverter: b_2?): TkAdValueElement? {

        val holder = ValueHolder()
        // Text runs are appended in order, e.g. "ab" then "cd" give "abcd".
        val sb = StringBuilder()

        while (reader.e()) {

            val attrName = reader.f()
            val attributeBinder = attributeBinders[attrName]

            if (attributeBinder != null) {
                attributeBinder.fromXml(reader, typeConverter, holder)
            } else if (typeConverter!!.a() && !attrName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")

            } else {
                reader.i()
            }
        }

        while (true) {
            if (reader.d()) {

                reader.b()

                val nextElementName = reader.p()
                if (typeConverter!!.a()) {
                    throw IOException("Could not map the xml element with the tag name <$nextElementName> at path '${reader.o()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.q()
                }
            } else if (reader.k()) {
                sb.append(reader.l())
            } else {
                // value is never null after parsing: an element without text gives "". Writing a
                // null value emits no text, so null reads back as "".
                holder.value = sb.toString()

                return TkAdValueElement(
                    holder.value,
                    holder.localizedLabel
                )
            }
        }
    }

    override fun toXml(writer: h?, typeConverter: b_2?, value: TkAdValueElement?, tagNameOverride: String?) {

        // A null object writes nothing, not even the tag.
        if (value == null) return

        if (tagNameOverride == null) {
            writer!!.a("attr:value")
        } else {
            writer!!.a(tagNameOverride)
        }

        if (value.localizedLabel != null) {
            try {
                writer.a("localized-label", typeConverter!!.a(String::class.java).a(value.localizedLabel))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }
        }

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

}
