/*
 * Reads and writes TkFeatureActive as XML for TikXml. fromXml takes the start tag's attributes and
 * then its child elements, and feeds each one by name through binder maps into a fresh
 * ValueHolder. It builds the TkFeatureActive only once the element has no more content. The
 * display and name fields travel as attributes, while startDateTime and endDateTime travel as the
 * text of feat:start-date-time and feat:end-date-time children. toXml writes the same layout and
 * leaves out every null field, so reading the output back gives null for those fields again.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter

class `TkFeatureActive$$TypeAdapter` : TypeAdapter<TkFeatureActive> {
    /**
     * Maps an exact attribute name of the start tag to the binder that stores its value in the
     * holder; it is filled once in init and reused for every parse.
     */
    private var attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>>

    /**
     * Maps an exact child tag name, prefix included, to its binder, so end-date-time written
     * without the feat: prefix counts as unmapped.
     */
    private var childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>>

    /**
     * Takes the element's attributes first and its child content second, filling one new
     * ValueHolder; a field whose attribute or child is absent stays null.
     */
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): TkFeatureActive {
        var holder = ValueHolder()

        // Attributes may come in any order because each one is looked up by name.
        while (reader.hasAttribute()) {
            val nextAttribute: String = reader.nextAttributeName()
            val binder = attributeBinders.get(nextAttribute)
            if ( binder !== null ) {
                binder.fromXml(reader, config, holder)
            } else {
                // config.exceptionOnUnreadXml() reflects the exceptionOnUnreadXml setting
                if ( config.exceptionOnUnreadXml() && !nextAttribute.startsWith("xmlns") ) {
                    throw java.io.IOException(
                        java.lang.StringBuilder().append("Could not map the xml attribute with the name '").append(
                            nextAttribute
                        ).append("' at path ").append(
                            reader.getPath()
                        ).append(
                            " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        ).toString()
                    )
                }
                // The value is still consumed so the reader moves on to the next attribute.
                reader.skipAttributeValue()
            }
        }
        // Loops over the mixed child content until neither a child element nor text remains, which
        // marks the element's end.
        while (true) {
            if ( reader.hasElement() ) {
                reader.beginElement()
                val childElementName = reader.nextElementName()
                val binder = childElementBinders.get(childElementName)
                // A repeated child, such as two feat:start-date-time elements, runs the binder
                // twice, and the later text replaces the earlier.
                if ( binder !== null ) {
                    binder.fromXml(reader, config, holder)
                    // Closes the child after its binder has read the text; the binders in init do
                    // not call endElement themselves.
                    reader.endElement()
                } else {
                    if ( config.exceptionOnUnreadXml() ) {
                        throw java.io.IOException(
                            java.lang.StringBuilder().append("Could not map the xml element with the tag name <").append(
                                childElementName
                            ).append(">").append(" at path '").append(
                                reader.getPath()
                            ).append(
                                "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                            ).toString()
                        )
                    }
                    // In lenient mode the whole unknown child, nested elements included, is
                    // skipped.
                    reader.skipRemainingElement()
                }
            } else if ( !reader.hasTextContent() ) {
                // No element and no text left means the closing tag comes next, so this element is
                // fully read.
                break
            } else if ( config.exceptionOnUnreadXml() ) {
                // Text placed directly inside this element has no field to hold it, so strict mode
                // rejects it; otherwise it is discarded below.
                throw java.io.IOException(
                    java.lang.StringBuilder().append("Could not map the xml element's text content at path '").append(
                        reader.getPath()
                    ).append(" to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().").toString()
                )
            } else {
                reader.skipTextContent()
            }
        }
        // Example: <feat:feature-active
        // name="b"><feat:start-date-time>t</feat:start-date-time></feat:feature-active> gives
        // TkFeatureActive(null, "b", "t", null).
        return TkFeatureActive(
            holder.display,
            holder.name,
            holder.startDateTime,
            holder.endDateTime
        )

    }

    /**
     * Writes nothing for a null value; otherwise writer must be non-null, and config must be
     * non-null whenever any field is set, since both are dereferenced with !!.
     */
    override fun toXml(writer: XmlWriter?, config: TikXmlConfig?, value: TkFeatureActive?, overridingTagName: String?) {
        if ( value === null ) {
        } else {
            if ( overridingTagName == null ) {
                // The feat:feature-active tag is used unless the caller passes another name.
                writer!!.beginElement("feat:feature-active")
            } else {
                writer!!.beginElement(overridingTagName)
            }
            // Attributes are written before any child element because they belong to the
            // still-open start tag.
            if ( value.display !== null ) {
                try {
                    writer.attribute("display", config!!.getTypeConverter(String::class.java).write(value.display))
                } catch ( e: TypeConverterNotFoundException ) {
                    // A missing converter is rethrown unchanged, while any other converter failure
                    // is wrapped in IOException.
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }
            if ( value.name !== null ) {
                try {
                    writer.attribute("name", config!!.getTypeConverter(String::class.java).write(value.name))
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }
            // End time is written before start time; fromXml finds children by name, so this order
            // does not affect reading the data back.
            if ( value.endDateTime !== null ) {
                writer.beginElement("feat:end-date-time")
                if ( value.endDateTime !== null ) {
                    try {
                        writer.textContent(config!!.getTypeConverter(String::class.java).write(value.endDateTime))
                    } catch ( e: TypeConverterNotFoundException ) {
                        throw e
                    } catch ( e: Exception ) {
                        throw java.io.IOException(e)
                    }
                }
                writer.endElement()
            }
            if ( value.startDateTime !== null ) {
                writer.beginElement("feat:start-date-time")
                if ( value.startDateTime !== null ) {
                    try {
                        writer.textContent(config!!.getTypeConverter(String::class.java).write(value.startDateTime))
                    } catch ( e: TypeConverterNotFoundException ) {
                        throw e
                    } catch ( e: Exception ) {
                        throw java.io.IOException(e)
                    }
                }
                writer.endElement()
            }
            // Closes the element opened at the top, after all of its children.
            writer.endElement()
        }

    }

    /**
     * Mutable scratch space that the binders fill field by field during one fromXml call; a new
     * instance per call keeps separate parses apart.
     */
    internal class ValueHolder {
        var display: String? = null

        var name: String? = null

        var startDateTime: String? = null

        var endDateTime: String? = null

    }

    /**
     * The binder keys must match the names toXml writes, so that a written object reads back into
     * the same fields.
     */
    init {
        attributeBinders = (HashMap())
        childElementBinders = (HashMap())
        this.attributeBinders.put("display", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                try {
                    // Reads the raw attribute value and converts it with the String converter from
                    // config.
                    holder.display = (config.getTypeConverter(String::class.java).read(reader.nextAttributeValue()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
        this.attributeBinders.put("name", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                try {
                    holder.name = (config.getTypeConverter(String::class.java).read(reader.nextAttributeValue()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
        this.childElementBinders.put("feat:end-date-time", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                // The date-time child carries no attributes of its own: in strict mode any
                // non-xmlns attribute fails, and otherwise each one is skipped before the text is
                // read.
                while ( reader.hasAttribute() ) {
                    val nextAttribute: String = reader.nextAttributeName()
                    if ( config.exceptionOnUnreadXml() && !nextAttribute.startsWith("xmlns") ) {
                        throw java.io.IOException(
                            java.lang.StringBuilder().append("Unread attribute '").append(
                                nextAttribute
                            ).append("' at path ").append(
                                reader.getPath()
                            ).toString()
                        )
                    }
                    reader.skipAttributeValue()
                }
                try {
                    // The child's text becomes the value; the outer loop in fromXml closes the
                    // element afterwards.
                    holder.endDateTime = (config.getTypeConverter(String::class.java).read(reader.nextTextContent()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
        this.childElementBinders.put("feat:start-date-time", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                while ( reader.hasAttribute() ) {
                    val nextAttribute: String = reader.nextAttributeName()
                    if ( config.exceptionOnUnreadXml() && !nextAttribute.startsWith("xmlns") ) {
                        throw java.io.IOException(
                            java.lang.StringBuilder().append("Unread attribute '").append(
                                nextAttribute
                            ).append("' at path ").append(
                                reader.getPath()
                            ).toString()
                        )
                    }
                    reader.skipAttributeValue()
                }
                try {
                    // Works like the end-date-time binder but stores the text into startDateTime.
                    holder.startDateTime = (config.getTypeConverter(String::class.java).read(reader.nextTextContent()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
    }
}
