/*
 * Converts TkUserPicture to and from XML through TikXml's reader and writer. Reading works in two
 * passes over the current element. First each attribute is sent by name through attributeBinders,
 * then each child element through childElementBinders. Both passes fill a mutable ValueHolder, and
 * the result object is built from it only at the end. Writing mirrors this and emits the rel
 * attribute before any pic:link children. Nested links are handed in both directions to whatever
 * adapter the configuration returns for TkAdPictureLink.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter

import java.io.IOException

// The class name is looked up by TikXml at runtime ("<model>$$TypeAdapter")
class `TkUserPicture$$TypeAdapter` : TypeAdapter<TkUserPicture> {

    /**
     * Keyed by the exact name the reader reports. Only "rel" is registered, so any other attribute
     * falls through to the unread-XML handling in fromXml.
     */
    private val attributeBinders = HashMap<String, AttributeBinder<ValueHolder>>()
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        attributeBinders["rel"] = object : AttributeBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, xmlConfiguration: TikXmlConfig, value: ValueHolder) {
                try {
                    // The configured String converter turns the raw attribute text into the value.
                    // A missing converter propagates unchanged, and any other failure is wrapped
                    // as an IOException.
                    value.rel = xmlConfiguration.getTypeConverter(String::class.java).read(reader.nextAttributeValue())
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
        childElementBinders["pic:link"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, xmlConfiguration: TikXmlConfig, value: ValueHolder) {

                // The list is created only when the first pic:link arrives. A picture with no
                // links therefore ends up with a null list rather than an empty one, and toXml
                // then writes no children.
                if (value.userPictureLinks == null) {
                    value.userPictureLinks = ArrayList()
                }
                // The link adapter reads the child's content, and the loop in fromXml calls
                // endElement afterwards, so this binder does not close the element itself.
                value.userPictureLinks!!.add(xmlConfiguration.getTypeAdapter(TkAdPictureLink::class.java).fromXml(reader, xmlConfiguration))
            }
        }

    }

    override fun fromXml(reader: XmlReader, xmlConfiguration: TikXmlConfig): TkUserPicture {
        val holder = ValueHolder()
        // Attributes belong to the start tag, so all of them are consumed before the body is read
        // for child elements or text.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            val binder = attributeBinders[attributeName]
            if (binder != null) {
                binder.fromXml(reader, xmlConfiguration, holder)
            } else if (xmlConfiguration.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + attributeName + "' at path " +
                        reader.getPath() + " to java class. " +
                        "Have you annotated such a field in your java class to map this xml attribute? " +
                        "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            } else {
                // Reached for an unmapped attribute when strict mode is off, or for any xmlns
                // declaration even when it is on. The value is skipped so the reader can move to
                // the next attribute.
                reader.skipAttributeValue()
            }
        }
        // Loops until the element has neither child elements nor text left. Its end tag is left
        // for the caller to close.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName = reader.nextElementName()
                val binder = childElementBinders[elementName]
                if (binder != null) {
                    binder.fromXml(reader, xmlConfiguration, holder)
                    reader.endElement()
                } else if (xmlConfiguration.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <" + elementName + "> at path" +
                            " '" + reader.getPath() + "' to java class. " +
                            "Have you annotated such a field in your java class to map this xml attribute? " +
                            "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // beginElement has already been called for this child, so skipRemainingElement
                    // passes over the rest of it instead of the endElement used on the mapped
                    // path.
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                if (xmlConfiguration.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.getPath() + " " +
                            "to java class. " +
                            "Have you annotated such a field in your java class to map the xml element's text content? " +
                            "Otherwise you can turn this error message off with " +
                            "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // Text directly inside the picture element has no field to go into, so in
                    // lenient mode it is discarded.
                    reader.skipTextContent()
                }
            } else {
                break
            }
        }
        return TkUserPicture(holder.rel, holder.userPictureLinks)
    }

    /**
     * A null value writes nothing at all, not even an empty element. With no explicit name, the
     * element is written as pic:picture.
     */
    override fun toXml(writer: XmlWriter, xmlConfiguration: TikXmlConfig, value: TkUserPicture?, elementName: String?) {
        if (value != null) {
            if (elementName == null) {
                writer.beginElement("pic:picture")
            } else {
                writer.beginElement(elementName)
            }
            if (value.rel != null) {
                try {
                    writer.attribute("rel", xmlConfiguration.getTypeConverter(String::class.java).write(value.rel!!))
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
            if (value.userPictureLinks != null) {
                val __link: Int = value.userPictureLinks!!.size
                // Each link is written under the same pic:link name that the reading side looks
                // up, so the output read back rebuilds the same list.
                for (__i in 0..__link - 1) {
                    val userPictureLink = value.userPictureLinks!![__i]
                    xmlConfiguration.getTypeAdapter(TkAdPictureLink::class.java).toXml(writer, xmlConfiguration, userPictureLink, "pic:link")
                }
            }
            writer.endElement()
        }
    }

    /**
     * Mutable accumulator for values found while parsing. The attribute and child passes fill it
     * at different times, before TkUserPicture is constructed.
     */
    class ValueHolder {
        var rel: String? = null
        var userPictureLinks: MutableList<TkAdPictureLink>? = null
    }
}
