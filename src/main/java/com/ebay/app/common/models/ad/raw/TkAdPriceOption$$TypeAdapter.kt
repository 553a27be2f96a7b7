package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h
import java.io.IOException

/**
 * Maps TkAdPriceOption to and from an element with name and localized-label attributes and
 * ad:property children.
 */
class `TkAdPriceOption$$TypeAdapter` : d<TkAdPriceOption> {

    /**
     * Holds values while reading so the data class is built once at the end; anything never read
     * stays null.
     */
    class ValueHolder {
        var adProperties: MutableList<TkAdProperty>? = null
        var localizedLabel: String? = null
        var name: String? = null
    }

    /**
     * Keys are exact XML attribute names: localized-label fills localizedLabel.
     */
    private val attributeBinders = HashMap<String, a_2<ValueHolder>>()
    init {
        attributeBinders["name"] = object : a_2<ValueHolder> {
            @Suppress("unchecked_cast")
            override fun fromXml(reader: XmlReader, typeConverters: b_2, holder: ValueHolder) {
                try {
                    val converter = typeConverters.a(String::class.java)
                    val v = (converter.c(reader.g())) as String?
                    holder.name = v
                } catch (e: TypeConverterNotFoundException) {
                    // Rethrown unchanged so a missing String converter is not wrapped into an
                    // IOException like other conversion failures.
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
        attributeBinders["localized-label"] = object : a_2<ValueHolder> {
            @Suppress("unchecked_cast")
            override fun fromXml(reader: XmlReader, typeConverters: b_2, holder: ValueHolder) {
                try {
                    val converter = typeConverters.a(String::class.java)
                    val v = (converter.c(reader.g())) as String?
                    holder.localizedLabel = v
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
    }

    private val childElementBinders = HashMap<String, b<ValueHolder>>()
    init {
        childElementBinders["ad:property"] = object : b<ValueHolder> {
            @Suppress("unchecked_cast")
            override fun fromXml(reader: XmlReader, typeConverters: b_2, holder: ValueHolder) {
                // The list is created on the first ad:property only, so adProperties stays null,
                // not empty, when none appear.
                if(holder.adProperties == null) { holder.adProperties = mutableListOf() }
                val converter = typeConverters.b(TkAdProperty::class.java)
                (holder.adProperties as MutableList<TkAdProperty>).add(converter.fromXml(reader, typeConverters))
            }
        }
    }

    override fun fromXml(reader: XmlReader, typeConverters: b_2): TkAdPriceOption {
        val value = ValueHolder()

        // Attribute names without a binder throw only when typeConverters.a() returns true; names
        // starting with xmlns never throw, so namespace declarations are tolerated.
        while (reader.e()) {
            val attributeName = reader.f()
            attributeBinders[attributeName]?.let {
                it.fromXml(reader, typeConverters, value)
            } ?: run {
                if(typeConverters.a() && !(attributeName.startsWith("xmlns"))) {
                    throw IOException("Could not map the xml attribute with the name '$attributeName' at path ${reader.o()} to " + 
                        "java class. Have you annotated such a field in your java class to map this xml attribute?" +
                        " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.i()
            }
        }

        // Children are handled only after every attribute has been consumed; the loop ends when
        // neither branch applies.
        while(true) {
            if(reader.d()) {
                reader.b()
                val tagName = reader.p()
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
                // This type maps no text content, so any text throws when typeConverters.a()
                // returns true; otherwise reader.n() is called and reading continues.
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
        // A repeated attribute overwrites the holder field, so the last value read wins.
        return TkAdPriceOption(
            localizedLabel = value.localizedLabel,
            name = value.name,
            adProperties = value.adProperties
        )

    }

    override fun toXml(writer: h, typeConverters: b_2, value: TkAdPriceOption?, tagName: String?) {
        // A null value writes nothing, not even an empty element.
        val v = value ?: return

        // Callers may pass their own tag; ad:price-option is the fallback and matches the tag
        // TkAdPriceOptions binds.
        if( tagName == null) writer.a("ad:price-option") else writer.a(tagName)
        // Null attributes are left out, so reading the output back gives null again.
        v.name?.let{
            try {
                val converter = typeConverters.a(String::class.java)
                writer.a("name", converter.a(it))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        v.localizedLabel?.let{
            try {
                val converter = typeConverters.a(String::class.java)
                writer.a("localized-label", converter.a(it))
            } catch (e: TypeConverterNotFoundException) {
                throw e
            } catch (e: Exception) {
                throw IOException(e)
            }

        }
        // Each element is written as ad:property, the tag the reader binds. An empty list writes
        // no children and reads back as null rather than empty.
        v.adProperties?.let{
            for(element in it) {
                val converter = typeConverters.b(TkAdProperty::class.java)
                converter.toXml(writer, typeConverters, element, "ad:property")
            }
        }
        writer.a()
    }

}
