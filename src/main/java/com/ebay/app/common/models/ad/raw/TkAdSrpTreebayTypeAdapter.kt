package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h

import java.io.IOException

class `TkAdSrpTreebay$$TypeAdapter` : d<TkAdSrpTreebay> {

    /**
     * Attribute keys carry no "ad:" prefix, unlike the element tags in the other adapters.
     */
    private var attributeBinders: MutableMap<String, a_2<ValueHolder>> = mutableMapOf()

    init {
        attributeBinders["searchUrl"] = object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                try {
                    value.searchUrl = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
        attributeBinders["itemUrl"] = object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                try {
                    value.itemUrl = typeConverter.a(String::class.java).c(reader.g())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
    }

    override fun fromXml(reader: XmlReader, typeConverter: b_2): TkAdSrpTreebay? {
        val value = ValueHolder()
        while (reader.e()) {
            val attrName = reader.f()
            val attrBinder = attributeBinders[attrName]
            if (attrBinder != null) {
                // Matched attributes skip reader.i() below, because the binder reads them through
                // reader.g().
                attrBinder.fromXml(reader, typeConverter, value)
            } else {
                // Unknown attributes throw only when typeConverter.a() is true and the name is not
                // an xmlns declaration.
                if (typeConverter.a() && !attrName.startsWith("xmlns")) {
                    throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.i()
            }
        }

        while (reader.d() || reader.k()) {
            if (reader.d()) {
                // This type binds no child elements, so with typeConverter.a() true any child
                // element throws.
                if (typeConverter.a()) {
                    throw IOException("Could not map the xml element with the tag name '${reader.p()}' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }

                // Otherwise the loop passes over consecutive child elements without binding any of
                // them.
                while (reader.d()) {
                    reader.b()
                    reader.q()
                }
            } else if (reader.k()) {
                if (typeConverter.a()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.o()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.n()
                }
            }
        }
        // A missing attribute leaves its field null.
        return TkAdSrpTreebay(value.searchUrl, value.itemUrl)
    }

    override fun toXml(writer: h, typeConverter: b_2, value: TkAdSrpTreebay?, elementName: String?) {
        if (value != null) {
            if (elementName == null) writer.a("ad:SrpTreebay") else writer.a(elementName)
            // Null fields omit the attribute, so reading the output back yields null again.
            if (value.searchUrl != null) {
                try {
                    writer.a("searchUrl", typeConverter.a(String::class.java).a(value.searchUrl))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
            if (value.itemUrl != null) {
                try {
                    writer.a("itemUrl", typeConverter.a(String::class.java).a(value.itemUrl))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
            writer.a()
        }
    }

    class ValueHolder {
         var searchUrl: String? = null
         var itemUrl: String? = null
    }
}
