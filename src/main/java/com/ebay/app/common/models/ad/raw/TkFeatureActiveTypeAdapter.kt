package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.a_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h

/**
 * Maps TkFeatureActive to XML. display and name are attributes, and the start and end date-times
 * are child elements.
 */
class `TkFeatureActive$$TypeAdapter` : d<TkFeatureActive> {
    private var attributeBinders: MutableMap<String, a_2<ValueHolder>>

    private var childElementBinders: MutableMap<String, b<ValueHolder>>

    override fun fromXml(reader: XmlReader, config: b_2): TkFeatureActive {
        // Values collect in a mutable holder first, because the data class is built only after
        // every attribute and child has been read.
        var holder = ValueHolder()

        while (reader.e()) {
            val nextAttribute: String = reader.f()
            val binder = attributeBinders.get(nextAttribute)
            // Attribute names starting with xmlns never throw, even when unread XML is set to
            // raise an error.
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
        // This loop ends only when the current position is neither a child element nor text
        // content. Unread text throws only when the unread-XML setting is on.
        while (true) {
            if ( reader.d() ) {
                reader.b()
                val childElementName = reader.p()
                // Lookup compares against the prefixed keys, such as feat:end-date-time. A name
                // without the feat: prefix finds no binder.
                val binder = childElementBinders.get(childElementName)
                if ( binder !== null ) {
                    binder.fromXml(reader, config, holder)
                    reader.c()
                } else {
                    // An unknown child throws only with the unread-XML setting on. Otherwise the
                    // loop goes on without setting any field.
                    if ( config.a() ) {
                        throw java.io.IOException(
                            java.lang.StringBuilder().append("Could not map the xml element with the tag name <").append(
                                childElementName
                            ).append(">").append(" at path '").append(
                                reader.o()
                            ).append(
                                "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                            ).toString()
                        )
                    }
                    reader.q()
                }
            } else if ( !reader.k() ) {
                break
            } else if ( config.a() ) {
                throw java.io.IOException(
                    java.lang.StringBuilder().append("Could not map the xml element's text content at path '").append(
                        reader.o()
                    ).append(" to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().").toString()
                )
            } else {
                reader.n()
            }
        }
        // Fields never seen in the input stay null here.
        return TkFeatureActive(
            holder.display,
            holder.name,
            holder.startDateTime,
            holder.endDateTime
        )

    }

    /**
     * A null value writes nothing, not even the element tag.
     */
    override fun toXml(writer: h?, config: b_2?, value: TkFeatureActive?, overridingTagName: String?) {
        if ( value === null ) {
        } else {
            // Without an overriding tag name, the element is named feat:feature-active.
            if ( overridingTagName == null ) {
                // writer and config are asserted with !!, so a null writer throws
                // NullPointerException here.
                writer!!.a("feat:feature-active")
            } else {
                writer!!.a(overridingTagName)
            }
            // Null fields are omitted rather than written empty, so reading the output back yields
            // null again.
            if ( value.display !== null ) {
                try {
                    writer.a("display", config!!.a(String::class.java).a(value.display))
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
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
            // Children are written end before start. Input order doesn't matter, since each binder
            // sets only its own holder field.
            if ( value.endDateTime !== null ) {
                writer.a("feat:end-date-time")
                if ( value.endDateTime !== null ) {
                    try {
                        writer.b(config!!.a(String::class.java).a(value.endDateTime))
                    } catch ( e: TypeConverterNotFoundException ) {
                        throw e
                    } catch ( e: Exception ) {
                        throw java.io.IOException(e)
                    }
                }
                writer.a()
            }
            if ( value.startDateTime !== null ) {
                writer.a("feat:start-date-time")
                if ( value.startDateTime !== null ) {
                    try {
                        writer.b(config!!.a(String::class.java).a(value.startDateTime))
                    } catch ( e: TypeConverterNotFoundException ) {
                        throw e
                    } catch ( e: Exception ) {
                        throw java.io.IOException(e)
                    }
                }
                writer.a()
            }
            writer.a()
        }

    }

    internal class ValueHolder {
        var display: String? = null

        var name: String? = null

        var startDateTime: String? = null

        var endDateTime: String? = null

    }

    /**
     * Both binder maps are filled once per adapter instance. Each key must equal the exact
     * attribute or tag name in the XML.
     */
    init {
        attributeBinders = (HashMap())
        childElementBinders = (HashMap())
        this.attributeBinders.put("display", object : a_2<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
                try {
                    holder.display = (config.a(String::class.java).c(reader.g()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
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
        this.childElementBinders.put("feat:end-date-time", object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
                // Inside a date-time child, any attribute not starting with xmlns throws when
                // unread XML raises errors. The element's text becomes the field value.
                while ( reader.e() ) {
                    val nextAttribute: String = reader.f()
                    if ( config.a() && !nextAttribute.startsWith("xmlns") ) {
                        throw java.io.IOException(
                            java.lang.StringBuilder().append("Unread attribute '").append(
                                nextAttribute
                            ).append("' at path ").append(
                                reader.o()
                            ).toString()
                        )
                    }
                    reader.i()
                }
                try {
                    holder.endDateTime = (config.a(String::class.java).c(reader.l()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
        this.childElementBinders.put("feat:start-date-time", object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: b_2, holder: ValueHolder) {
                while ( reader.e() ) {
                    val nextAttribute: String = reader.f()
                    if ( config.a() && !nextAttribute.startsWith("xmlns") ) {
                        throw java.io.IOException(
                            java.lang.StringBuilder().append("Unread attribute '").append(
                                nextAttribute
                            ).append("' at path ").append(
                                reader.o()
                            ).toString()
                        )
                    }
                    reader.i()
                }
                try {
                    holder.startDateTime = (config.a(String::class.java).c(reader.l()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
    }
}
