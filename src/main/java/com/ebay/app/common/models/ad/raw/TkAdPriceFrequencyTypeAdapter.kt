package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Maps ad:price-frequency, which has one child element, types:value, and no attributes.
 */
class `TkAdPriceFrequency$$TypeAdapter` : d<TkAdPriceFrequency> {

    override fun fromXml(reader: XmlReader, xml: b_2): TkAdPriceFrequency {
        val holder = ValueHolder()

        while (reader.e()) {
            val attribute = reader.f()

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

        // Only types:value is bound. Other children and stray text are skipped or rejected
        // depending on xml.a().
        while (reader.d() || reader.k()) {
            if (reader.d()) {
                reader.b()
                val nextTag = reader.p()
                val handler = childElementBinders[nextTag]
                if (handler != null) {
                    handler.fromXml(reader, xml, holder)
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

        // value is null when types:value is missing. If it is repeated, the last one read wins.
        return TkAdPriceFrequency(
            value = holder.value
        )
    }

    override fun toXml(writer: h, xml: b_2, value: TkAdPriceFrequency?, elementName: String?) {
        if (value == null) {
            return
        }
        if (elementName == null) {
            writer.a("ad:price-frequency")
        } else {
            writer.a(elementName)
        }

        // Writing child element
        if (value.value != null) {
            // This tag must stay equal to the binder key below, or written output will not read
            // back.
            xml.b(TkTypeValue::class.java).toXml(writer, xml, value.value,
                "types:value")

        }

        writer.a()
    }

    /**
     * Filled by init below, so it must stay declared before init.
     */
    private val childElementBinders = HashMap<String, b<ValueHolder>>()

    init {
        childElementBinders["types:value"] = object : b<ValueHolder> {


            override fun fromXml(reader: XmlReader, xml: b_2, holder: ValueHolder) {
                holder.value = xml.b(TkTypeValue::class.java)
                    .fromXml(reader, xml)
            }

        }
    }

    /**
     * A fresh holder per fromXml call, so separate parses share no state.
     */
    internal class ValueHolder {
        var value: TkTypeValue? = null

    }
}
