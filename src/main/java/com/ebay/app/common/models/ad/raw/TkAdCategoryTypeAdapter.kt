package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

/**
 * Maps a category element to TkAdCategory and back. Child categories are read through the adapter
 * looked up for TkAdCategory itself, so nesting recurses to any depth.
 */
class `TkAdCategory$$TypeAdapter` : TypeAdapter<TkAdCategory> {

    /**
     * Mutable scratch state filled while reading. The TkAdCategory is built only when the read
     * loop reaches its final branch.
     */
    class ValueHolder {
        var id: String? = null
        var idName: String? = null
        var localizedName: String? = null
        var maxLocationLevel: String? = null
        var childCategories: MutableList<TkAdCategory>? = null
        var flags: TkAdCategoryFlag? = null
    }

    /**
     * Keys are exact tag names including the "cat:" prefix. A tag with any other prefix finds no
     * binder and falls into the unmapped branch.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = HashMap()
    /**
     * "id" is the only mapped attribute. Any other attribute name goes through the
     * unknown-attribute path in fromXml.
     */
    private val attributeBinders: MutableMap<String, AttributeBinder<ValueHolder>> = HashMap()

    init {
        attributeBinders["id"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, context: TikXmlConfig, value: ValueHolder) {
                // TypeConverterNotFoundException is rethrown unwrapped. Any other converter
                // failure becomes an IOException, so callers see only these two failure types.
                try {
                    value.id = context.getTypeConverter(String::class.java).read(reader.nextAttributeValue()) as String?
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }

        childElementBinders["cat:id-name"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, context: TikXmlConfig, value: ValueHolder) {
                // No attribute on this element is ever mapped. Each one throws when context.exceptionOnUnreadXml() is
                // true and its name lacks the "xmlns" prefix: "xmlns:cat" is passed over, while
                // "lang" throws.
                while (reader.hasAttribute()) {
                    val attName = reader.nextAttributeName()
                    // if property is unknown and it's an unknown namespace attribute -> throw an exception
                    // We silently consume all namespace attributes that are included to some node if reader.nextAttributeName() starts with 'xmlns'
                    if (context.exceptionOnUnreadXml() && !attName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attName + "' at path " + reader.getPath())
                    }
                    // consume value (without using it) of unknown attribute
                    reader.skipAttributeValue()
                }
                try {
                    value.idName = context.getTypeConverter(String::class.java).read(reader.nextTextContent()) as String?
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }

        childElementBinders["cat:localized-name"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, context: TikXmlConfig, value: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attName = reader.nextAttributeName()
                    // if property is unknown and it's an unknown namespace attribute -> throw an exception
                    // We silently consume all namespace attributes that are included to some node if reader.nextAttributeName() starts with 'xmlns'
                    if (context.exceptionOnUnreadXml() && !attName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attName + "' at path " + reader.getPath())
                    }
                    // consume value (without using it) of unknown attribute
                    reader.skipAttributeValue()
                }
                try {
                    value.localizedName = context.getTypeConverter(String::class.java).read(reader.nextTextContent()) as String?
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }

        childElementBinders["cat:category"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, context: TikXmlConfig, value: ValueHolder) {
                // The list is created on first use, so a category with no cat:category children
                // keeps childCategories null, not empty. Repeated children are appended in
                // document order.
                if (value.childCategories == null) {
                    value.childCategories = ArrayList()
                }
                value.childCategories!!.add(context.getTypeAdapter(TkAdCategory::class.java).fromXml(reader, context))
            }
        }

        childElementBinders["cat:flags"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, context: TikXmlConfig, value: ValueHolder) {
                // A repeated cat:flags element replaces the earlier value, so the last one wins.
                value.flags = context.getTypeAdapter(TkAdCategoryFlag::class.java).fromXml(reader, context)
            }
        }

        childElementBinders["cat:max-location-level"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, context: TikXmlConfig, value: ValueHolder) {
                while (reader.hasAttribute()) {
                    val attName = reader.nextAttributeName()
                    // if property is unknown and it's an unknown namespace attribute -> throw an exception
                    // We silently consume all namespace attributes that are included to some node if reader.nextAttributeName() starts with 'xmlns'
                    if (context.exceptionOnUnreadXml() && !attName.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attName + "' at path " + reader.getPath())
                    }
                    // consume value (without using it) of unknown attribute
                    reader.skipAttributeValue()
                }
                try {
                    // As with the other text fields, a repeated element overwrites the earlier
                    // value.
                    value.maxLocationLevel = context.getTypeConverter(String::class.java).read(reader.nextTextContent()) as String?
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }
        }
    }

    /**
     * Reads attributes first, then child elements and text until neither remains. Unmapped items
     * throw only when context.exceptionOnUnreadXml() is true; otherwise they are skipped.
     */
    override fun fromXml(reader: XmlReader, context: TikXmlConfig): TkAdCategory {
        val value = ValueHolder()


        // handle attributes
        while (reader.hasAttribute()) {
            val attName = reader.nextAttributeName()
            val attBinder = attributeBinders[attName]
            // The binder's fromXml returns Unit, never null, so the run block executes only when
            // no binder is registered for the name.
            attBinder?.fromXml(reader, context, value) ?: run {
                // if property is unknown and it's an unknown namespace attribute -> throw an exception
                // We silently consume all namespace attributes that are included to some node if reader.nextAttributeName() starts with 'xmlns'
                if (context.exceptionOnUnreadXml() && !attName.startsWith("xmlns")) {
                    throw IOException(
                        "Could not map the xml attribute with the name '" + attName + "' at path " + reader.getPath() + " to java class." +
                                " Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this " +
                                "error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                }
                // consume value (without using it) of unknown attribute
                reader.skipAttributeValue()
            }
        }

        // This loop exits only through the return in the last branch or by a throw.
        while (true) {
            // handle child element tags
            if (reader.hasElement()) {
                reader.beginElement()
                val tagName = reader.nextElementName()
                val elementBinder = childElementBinders[tagName]
                if (elementBinder != null) {
                    elementBinder.fromXml(reader, context, value)
                    // This follows reader.beginElement() for every mapped child. Unmapped children in lenient
                    // mode take reader.skipRemainingElement() instead.
                    reader.endElement()
                } else {
                    // The single flag context.exceptionOnUnreadXml() decides strictness for attributes, elements and
                    // text alike.
                    if (context.exceptionOnUnreadXml()) {
                        throw IOException(
                            "Could not map the xml element with the tag name <" + tagName + "> at path " + "'" + reader.getPath() + "'" +
                                    " to java class. Have you annotated such a field in your java class to map this xml attribute?" +
                                    " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        )
                    } else {
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                // handle text content of element
                if (context.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element's text content at path '" + reader.getPath() + " to java class." +
                                " Have you annotated such a field in your java class to map the xml element's text content?" +
                                " Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                } else {
                    reader.skipTextContent()
                }
            } else {
                // Fields are copied as they are, so an absent element stays null and
                // childCategories is the holder's own list.
                return TkAdCategory(
                    id = value.id,
                    idName = value.idName,
                    localizedName = value.localizedName,
                    maxLocationLevel = value.maxLocationLevel,
                    childCategories = value.childCategories,
                    flags = value.flags
                )
            }
        }
    }

    /**
     * A null value writes nothing. Output order is id, id-name, localized-name, child categories,
     * flags, then max-location-level; fromXml accepts children in any order. An empty
     * childCategories list writes no child elements, so reading the output back yields null.
     */
    override fun toXml(writer: XmlWriter, context: TikXmlConfig, value: TkAdCategory?, elementName: String?) {
        value?.let {
            if (elementName == null) {
                writer.beginElement("cat:category")
            } else {
                writer.beginElement(elementName)
            }

            // handle attributes

            value.id?.let {
                try {
                    writer.attribute("id", context.getTypeConverter(String::class.java).write(value.id))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }
            }

            // handle child elements

            value.idName?.let {
                writer.beginElement("cat:id-name")
                value.idName?.let {
                    try {
                        writer.textContent(context.getTypeConverter(String::class.java).write(value.idName))
                    } catch (e: TypeConverterNotFoundException) {
                        throw e
                    } catch (e: Exception) {
                        throw IOException(e)
                    }
                }
                writer.endElement()
            }

            value.localizedName?.let {
                writer.beginElement("cat:localized-name")
                value.localizedName?.let {
                    try {
                        writer.textContent(context.getTypeConverter(String::class.java).write(value.localizedName))
                    } catch (e: TypeConverterNotFoundException) {
                        throw e
                    } catch (e: Exception) {
                        throw IOException(e)
                    }
                }
                writer.endElement()
            }


            // Each child is written as "cat:category", the same key the reader binds, so nested
            // categories read back into childCategories.
            value.childCategories?.let {
                for (child in value.childCategories!!) {
                    context.getTypeAdapter(TkAdCategory::class.java).toXml(writer, context, child, "cat:category")
                }
            }

            value.flags?.let {
                // "cat:flags" matches the reader's binder key. TkAdCategoryFlag's own default name
                // would not.
                context.getTypeAdapter(TkAdCategoryFlag::class.java).toXml(writer, context, value.flags, "cat:flags")
            }

            value.maxLocationLevel?.let {
                writer.beginElement("cat:max-location-level")
                value.maxLocationLevel?.let {
                    try {
                        writer.textContent(context.getTypeConverter(String::class.java).write(value.maxLocationLevel))
                    } catch (e: TypeConverterNotFoundException) {
                        throw e
                    } catch (e: Exception) {
                        throw IOException(e)
                    }
                }
                writer.endElement()
            }


            writer.endElement()
        }
    }
}
