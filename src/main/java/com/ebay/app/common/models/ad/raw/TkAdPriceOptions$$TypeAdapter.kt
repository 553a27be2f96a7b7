package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Reads and writes a container with only ad:price-option children and no attributes of its own.
 */
class `TkAdPriceOptions$$TypeAdapter` : d<TkAdPriceOptions> {

    class ValueHolder {
        var priceOptions: MutableList<TkAdPriceOption>? = null
    }

    private val childElementBinders = HashMap<String, b<ValueHolder>>()
    init {
        childElementBinders["ad:price-option"] = object : b<ValueHolder> {
            @Suppress("unchecked_cast")
            override fun fromXml(reader: XmlReader, typeConverters: b_2, holder: ValueHolder) {
                // The list is created on the first child only; without ad:price-option children
                // priceOptions stays null, not empty.
                if(holder.priceOptions == null) { holder.priceOptions = mutableListOf() }
                val converter = typeConverters.b(TkAdPriceOption::class.java)
                (holder.priceOptions as MutableList<TkAdPriceOption>).add(converter.fromXml(reader, typeConverters))
            }
        }
    }

    override fun fromXml(reader: XmlReader, typeConverters: b_2): TkAdPriceOptions {
        val value = ValueHolder()

        // No attribute is mapped here, so any name not starting with xmlns throws when
        // typeConverters.a() returns true.
        while (reader.e()) {
            val attributeName = reader.f()
            if(typeConverters.a() && !(attributeName.startsWith("xmlns"))) {
                throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.o()} to " + 
                    "java class. Have you annotated such a field in your java class to map this xml attribute?" +
                    " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.i()
        }

        while(true) {
            if(reader.d()) {
                reader.b()
                val tagName = reader.p()
                // Each ad:price-option is handed to the TkAdPriceOption adapter and appended in
                // document order.
                childElementBinders[tagName]?.let { binder ->
                    binder.fromXml(reader, typeConverters, value)
                    reader.c()
                } ?: run {
                    if (typeConverters.a()) {
                        throw IOException("Could not map the xml element with the tag name <$tagName> at path '${reader.o()}' to " +
                                "java class. Have you annotated such a field in your java class to map this xml attribute?" +
                                " Otherwise you can turn this error message off with " +
                                "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        reader.q()
                    }
                }

            } else if(reader.k()) {
                // Text content is never mapped; it throws when typeConverters.a() returns true,
                // otherwise reader.n() is called.
                if (typeConverters.a()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.o()} to java class. " +
                            "Have you annotated such a field in your java class to map the xml element's text content?" +
                            " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.n()
                }
            } else {
                break
            }
        }
        return TkAdPriceOptions(
            priceOptions = value.priceOptions
        )

    }

    override fun toXml(writer: h, typeConverters: b_2, value: TkAdPriceOptions?, tagName: String?) {
        // A null value writes nothing at all.
        val v = value ?: return

        // ad:price-options is used only when no tag is passed in.
        if( tagName == null) writer.a("ad:price-options") else writer.a(tagName)
        // An empty list writes an empty container, which reads back with priceOptions null.
        v.priceOptions?.let{
            for(element in it) {
                val converter = typeConverters.b(TkAdPriceOption::class.java)
                converter.toXml(writer, typeConverters, element, "ad:price-option")
            }
        }
        writer.a()
    }

}
