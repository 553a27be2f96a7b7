package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h

/**
 * Maps TkFeatureGroupActive, whose four fields are all attributes. It has no child-element
 * binders, so every child is unread.
 */
class `TkFeatureGroupActive$$TypeAdapter` : d<TkFeatureGroupActive> {
    private var attributeBinders: MutableMap<String, a_2<ValueHolder>>
    override fun fromXml(reader: XmlReader, config: b_2): TkFeatureGroupActive {
        var holder = ValueHolder()

        while (reader.e()) {
            val nextAttribute: String = reader.f()
            val binder = attributeBinders.get(nextAttribute)
            if ( binder !== null ) {
                binder.fromXml(reader, config, holder)
            } else {
                // config.a() reflects the exceptionOnUnreadXml setting
                if ( config.a() && !nextAttribute.startsWith("xmlns") ) {
                    throw java.io.IOException(
                        java.lang.StringBuilder().append("Could not map the xml attribute with the name '").append(
                            nextAttribute
                        ).append("' at path ").append(
                            reader.o()
                        ).append(
                            " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        ).toString()
                    )
                }
                reader.i()
            }
        }
        while (true) {
            // The loop stops once the position holds neither a child element nor text.
            if ( !reader.d() && !reader.k() ) {
                break
            }
            if ( reader.d() ) {
                // Any child element throws when unread XML raises errors. Otherwise the inner loop
                // runs through all consecutive children.
                if ( config.a() ) {
                    throw java.io.IOException(
                        java.lang.StringBuilder().append("Could not map the xml element with the tag name '").append(
                            reader.p()
                        ).append("' at path ").append(
                            reader.o()
                        ).append(
                            " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        ).toString()
                    )
                }
                while ( reader.d() ) {
                    reader.b()
                    reader.q()
                }
            } else if ( reader.k() ) {
                if ( config.a() ) {
                    throw java.io.IOException(
                        java.lang.StringBuilder().append("Could not map the xml element's text content at path '").append(
                            reader.o()
                        ).append(" to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().").toString()
                    )
                }
                reader.n()
            }
        }
        // Attributes absent from the input leave their fields null.
        return TkFeatureGroupActive(
            holder.display,
            holder.name,
            holder.group,
            holder.localizedLabel
        )

    }

    /**
     * A null value writes nothing. Otherwise all non-null fields go on one element, named
     * feat:feature-group-active unless overridden.
     */
    override fun toXml(writer: h?, config: b_2?, value: TkFeatureGroupActive?, overridingTagName: String?) {
        if ( value === null ) {
        } else {
            if ( overridingTagName == null ) {
                writer!!.a("feat:feature-group-active")
            } else {
                writer!!.a(overridingTagName)
            }
            if ( value.display !== null ) {
                // display is a Boolean and is written without the String type converter.
                writer.a("display", value.display!!)
            }
            if ( value.name !== null ) {
                try {
                    writer.a("name", config!!.a(String::class.java).a(value.name))
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }
            if ( value.group !== null ) {
                try {
                    writer.a("group", config!!.a(String::class.java).a(value.group))
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }
            if ( value.localizedLabel !== null ) {
                try {
                    // The property localizedLabel maps to the hyphenated attribute
                    // localized-label, both when writing and when reading.
                    writer.a("localized-label", config!!.a(String::class.java).a(value.localizedLabel))
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }
            writer.a()
        }

    }

    internal class ValueHolder {
        var display: Boolean? = null

        var name: String? = null

        var group: String? = null

        var localizedLabel: String? = null

    }

    init {
        attributeBinders = (HashMap())
        this.attributeBinders.put("display", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
                // display is read directly as a Boolean, outside the converter try/catch, so its
                // failures are not wrapped in IOException like the String fields.
                holder.display = reader.h()
            }

        })
        this.attributeBinders.put("name", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
                try {
                    holder.name = (config.a(String::class.java).c(reader.g()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
        this.attributeBinders.put("group", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
                try {
                    holder.group = (config.a(String::class.java).c(reader.g()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
        this.attributeBinders.put("localized-label", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
                try {
                    holder.localizedLabel = (config.a(String::class.java).c(reader.g()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
    }


}
