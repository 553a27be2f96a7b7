package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h

import java.io.IOException

class `TkAdSlotType$$TypeAdapter` : d<TkAdSlotType> {

    private var childElementBinders: MutableMap<String, b<ValueHolder>> = mutableMapOf()

    init {
        childElementBinders["ad:value"] = object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                // These are attributes on the ad:value element itself, checked with the same xmlns
                // exemption as the outer element.
                while (reader.e()) {
                    val attrName = reader.f()
                    if (typeConverter.a() && !attrName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '$attrName' at path ${reader.o()}")
                    }
                    reader.i()
                }

                try {
                    // A repeated ad:value element overwrites the text read earlier.
                    value.value = typeConverter.a(String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
    }

    override fun fromXml(reader: XmlReader, typeConverter: b_2): TkAdSlotType? {
        val value = ValueHolder()
        while (reader.e()) {
            val attrName = reader.f()
            if (typeConverter.a() && !attrName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.i()
        }

        while (reader.d() || reader.k()) {
            if (reader.d()) {
                reader.b()
                val nextTag = reader.p()
                val elementBinder = childElementBinders[nextTag]
                if (elementBinder != null) {
                    elementBinder.fromXml(reader, typeConverter, value)
                    reader.c()
                } else {
                    if (typeConverter.a()) {
                        throw IOException("Could not map the xml element with the tag name <$nextTag> at path '${reader.o()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        reader.q()
                    }
                }
            } else if (reader.k()) {
                if (typeConverter.a()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.o()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.n()
                }
            }
        }
        // Stays null when no ad:value child was read.
        return TkAdSlotType(value.value)
    }

    override fun toXml(writer: h, typeConverter: b_2, value: TkAdSlotType?, elementName: String?) {
        if (value != null) {
            if (elementName == null) writer.a("ad:adSlotType") else writer.a(elementName)
            // A null value omits the ad:value element entirely rather than writing it empty.
            if (value.value != null) {
                writer.a("ad:value")
                try {
                    writer.b(typeConverter.a(String::class.java).a(value.value))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

                // This call stays inside the null check so it balances writer.a("ad:value"). The
                // call below balances the outer element.
                writer.a()
            }
            writer.a()
        }
    }

    class ValueHolder {
        var value: String? = null
    }
}
