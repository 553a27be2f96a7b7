/*
 * Reads and writes TkFeatureGroupActive as XML for TikXml. All four fields are attributes of a
 * single element that has no mapped children. fromXml sends each attribute by name to a binder
 * that fills a fresh ValueHolder, then skips or rejects any child content before building the
 * result. display is parsed with the reader's boolean conversion, while name, group and
 * localizedLabel go through the String type converter from config. toXml writes the same
 * attributes back, skipping null ones, under feat:feature-group-active or a tag name the caller
 * gives.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter

class `TkFeatureGroupActive$$TypeAdapter` : TypeAdapter<TkFeatureGroupActive> {
    /**
     * Keyed by the exact attribute name; localizedLabel is stored under localized-label.
     */
    private var attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>>
    /**
     * Takes the attributes first, then discards or rejects everything inside the element, since no
     * child or text maps to a field.
     */
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): TkFeatureGroupActive {
        var holder = ValueHolder()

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
                // The value is still consumed so the reader reaches the next attribute.
                reader.skipAttributeValue()
            }
        }
        while (true) {
            // Leaves the loop once the element holds no more children or text, that is, at its
            // closing tag.
            if ( !reader.hasElement() && !reader.hasTextContent() ) {
                break
            }
            if ( reader.hasElement() ) {
                // Strict mode fails on the first child element because this type maps none.
                if ( config.exceptionOnUnreadXml() ) {
                    throw java.io.IOException(
                        java.lang.StringBuilder().append("Could not map the xml element with the tag name '").append(
                            reader.nextElementName()
                        ).append("' at path ").append(
                            reader.getPath()
                        ).append(
                            " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        ).toString()
                    )
                }
                // Lenient mode skips each child element that follows, with its whole subtree; text
                // between them is handled on the next pass of the outer loop.
                while ( reader.hasElement() ) {
                    reader.beginElement()
                    reader.skipRemainingElement()
                }
            } else if ( reader.hasTextContent() ) {
                if ( config.exceptionOnUnreadXml() ) {
                    throw java.io.IOException(
                        java.lang.StringBuilder().append("Could not map the xml element's text content at path '").append(
                            reader.getPath()
                        ).append(" to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().").toString()
                    )
                }
                // Stray text is discarded when strict mode is off.
                reader.skipTextContent()
            }
        }
        // Example: <feat:feature-group-active display="true" group="g"/> gives
        // TkFeatureGroupActive(true, null, "g", null).
        return TkFeatureGroupActive(
            holder.display,
            holder.name,
            holder.group,
            holder.localizedLabel
        )

    }

    /**
     * Writes nothing for a null value; otherwise writer must be non-null, and config must be too
     * whenever name, group or localizedLabel is set.
     */
    override fun toXml(writer: XmlWriter?, config: TikXmlConfig?, value: TkFeatureGroupActive?, overridingTagName: String?) {
        if ( value === null ) {
        } else {
            if ( overridingTagName == null ) {
                writer!!.beginElement("feat:feature-group-active")
            } else {
                writer!!.beginElement(overridingTagName)
            }
            if ( value.display !== null ) {
                // The Boolean goes straight to the writer without a type converter, in the same
                // way that fromXml reads it.
                writer.attribute("display", value.display!!)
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
            if ( value.group !== null ) {
                try {
                    writer.attribute("group", config!!.getTypeConverter(String::class.java).write(value.group))
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }
            // Written under the hyphenated name that the localized-label binder in init looks up.
            if ( value.localizedLabel !== null ) {
                try {
                    writer.attribute("localized-label", config!!.getTypeConverter(String::class.java).write(value.localizedLabel))
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }
            // No child elements are written, so the element closes right after its attributes.
            writer.endElement()
        }

    }

    /**
     * Holds the parsed attribute values for one fromXml call until the result object is built;
     * fields that are never set stay null.
     */
    internal class ValueHolder {
        var display: Boolean? = null

        var name: String? = null

        var group: String? = null

        var localizedLabel: String? = null

    }

    init {
        attributeBinders = (HashMap())
        this.attributeBinders.put("display", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                // Uses the reader's own boolean parsing instead of a type converter.
                holder.display = reader.nextAttributeValueAsBoolean()
            }

        })
        this.attributeBinders.put("name", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                try {
                    // The name, group and localized-label binders convert through the String
                    // converter and wrap any failure other than TypeConverterNotFoundException in
                    // IOException.
                    holder.name = (config.getTypeConverter(String::class.java).read(reader.nextAttributeValue()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
        this.attributeBinders.put("group", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                try {
                    holder.group = (config.getTypeConverter(String::class.java).read(reader.nextAttributeValue()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
        this.attributeBinders.put("localized-label", object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, holder: ValueHolder) {
                try {
                    holder.localizedLabel = (config.getTypeConverter(String::class.java).read(reader.nextAttributeValue()) as String?)
                } catch ( e: TypeConverterNotFoundException ) {
                    throw e
                } catch ( e: Exception ) {
                    throw java.io.IOException(e)
                }
            }

        })
    }


}
