package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Maps ad:price, whose fields are all child elements. No attribute binders are registered, so
 * every attribute on the element itself goes to the unmapped branch.
 */
class `TkAdPrice$$TypeAdapter` : d<TkAdPrice> {

    override fun fromXml(reader: XmlReader, xml: b_2): TkAdPrice {
        val holder = ValueHolder()

        while (reader.e()) {
            val attribute = reader.f()

            // Attributes here are never stored. With xml.a() false they are skipped; otherwise
            // only xmlns-prefixed names pass and anything else throws.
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

        while (reader.d() || reader.k()) {
            if (reader.d()) {
                reader.b()
                val nextTag = reader.p()
                // Binder keys carry the types: prefix. A tag string that does not match a key
                // exactly is treated as unmapped.
                val handler = childElementBinders[nextTag]
                if (handler != null) {
                    handler.fromXml(reader, xml, holder)
                    // Every handled child goes through reader.b() above and this call, while an
                    // unmapped child ends with reader.q() instead.
                    reader.c()
                    continue
                }

                if (xml.a()) {
                    throw IOException("Could not map the xml element with the tag name <"
                        + nextTag + "> at path '" + reader.o() + "' to java class. Have you " +
                        "annotated such a field in your java class to map this xml " +
                        "attribute? Otherwise you can turn this error message off with " +
                        "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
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

        // A missing or skipped child leaves its field null. If a child is repeated, its binder
        // assigns again, so the last one wins.
        return TkAdPrice(
            amount = holder.amount,
            priceType = holder.priceType,
            currencyIsoCode = holder.currencyIsoCode
        )
    }

    override fun toXml(writer: h, xml: b_2, value: TkAdPrice?, elementName: String?) {
        if (value == null) {
            return
        }
        if (elementName == null) {
            writer.a("ad:price")
        } else {
            writer.a(elementName)
        }

        // Writing child element
        if (value.priceType != null) {
            // The tag name passed here must equal the binder key below, or written output will not
            // read back into this field.
            xml.b(TkPriceType::class.java).toXml(writer, xml, value.priceType,"types:price-type")

        }

        // Children are written as price-type, amount, currency. Reading accepts any order, because
        // each child is looked up by its tag.
        if (value.amount != null) {
            writer.a("types:amount")
            if (value.amount != null) {
                try {
                    writer.b(xml.a(kotlin.String::class.java).a(value.amount)
                    )
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }

            writer.a()
        }


        // Writing child element
        if (value.currencyIsoCode != null) {
            xml.b(TkCurrencyIsoCode::class.java)
                .toXml(writer, xml, value.currencyIsoCode, "types:currency-iso-code")

        }

        writer.a()
    }

    /**
     * Filled by the init block below. It must stay declared before init, because Kotlin runs
     * initializers in declaration order.
     */
    private val childElementBinders = HashMap<String, b<ValueHolder>>()

    init {
        childElementBinders["types:price-type"] = object : b<ValueHolder> {


            override fun fromXml(reader: XmlReader, xml: b_2,
                                 holder: ValueHolder) {
                holder.priceType = xml.b(TkPriceType::class.java)
                    .fromXml(reader, xml)
            }

        }
        childElementBinders["types:amount"] = object : b<ValueHolder> {


            // Amount comes from text content. Its attributes are discarded, or they throw when
            // xml.a() is true unless prefixed with xmlns.
            override fun fromXml(reader: XmlReader, xml: b_2, holder: ValueHolder) {
                // Reading the attributes
                while (reader.e()) {
                    val attribute = reader.f()
                    if (xml.a() && !attribute.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attribute + "' at path "
                            + reader.o())
                    }
                    reader.i()
                }


                // Reading text content
                try {
                    holder.amount = xml.a(kotlin.String::class.java).c(reader.l())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
        childElementBinders["types:currency-iso-code"] = object : b<ValueHolder> {


            override fun fromXml(reader: XmlReader, xml: b_2,
                                 holder: ValueHolder) {
                holder.currencyIsoCode = xml.b(TkCurrencyIsoCode::class.java)
                    .fromXml(reader, xml)
            }

        }
    }

    /**
     * A fresh holder per call, so separate parses share no state.
     */
    internal class ValueHolder {

        var priceType: TkPriceType? = null
        var amount: String? = null
        var currencyIsoCode: TkCurrencyIsoCode? = null

    }
}
