/*
 * Converts TkAdVideo objects to and from XML for TikXml. Reading rejects or skips the element's
 * attributes, then walks its children. Each "vid:link" child is begun, handed to the adapter that
 * typeConverter.getTypeAdapter returns for TkAdVideoLink, and ended, and the result is appended in
 * document order; other children and text are rejected or skipped depending on
 * exceptionOnUnreadXml(). Writing opens "vid:video" or the given name, delegates each link to the
 * same link adapter under "vid:link", and closes the element. Both directions need that link
 * adapter to be available from the TikXmlConfig.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdVideo$$TypeAdapter` : TypeAdapter<TkAdVideo> {

    /**
     * Stays null until the first "vid:link" child is read, so a video with no links reads back
     * with links null rather than an empty list.
     */
    class ValueHolder {
        var links: MutableList<TkAdVideoLink>? = null
    }

    /**
     * Keyed by the full tag name including the "vid:" prefix; a child named just "link" does not
     * match and is handled as unread.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        childElementBinders.put("vid:link", object : ChildElementBinder<ValueHolder> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                // The list is created lazily, which keeps the null-when-none rule.
                if (value.links == null) {
                    value.links = ArrayList<TkAdVideoLink>()
                }
                // Repeated children append in order, so two "vid:link" children give a list of
                // size two. The link adapter reads inside the element already begun here and never
                // begins or ends it itself.
                value.links!!.add(typeConverter.getTypeAdapter(TkAdVideoLink::class.java).fromXml(reader, typeConverter))
            }
        })
    }

    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig): TkAdVideo {
        val valueHolder = ValueHolder()

        // No attribute binders exist here, so every attribute except namespace declarations
        // ("xmlns...") throws when typeConverter.exceptionOnUnreadXml() is true. Otherwise it is skipped.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            if (typeConverter.exceptionOnUnreadXml()
                && !attributeName.startsWith("xmlns")
            ) {
                throw IOException(
                    "Could not map the xml attribute with the name '" + attributeName + "' " +
                        "at path " + reader.getPath() + " to java class. Have you annotated such " +
                        "a field in your java class to map this xml attribute? Otherwise you " +
                        "can turn this error message off with " +
                        "TikXml.Builder().exceptionOnUnreadXml(false).build()."
                )
            }
            // No attribute is ever bound, so each one that doesn't throw is consumed here to let
            // the loop advance.
            reader.skipAttributeValue()
        }

        // Ends only when the reader reports neither a child element nor text, which is the end of
        // this element's content. This method never calls endElement for its own element.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                // The tag name is read right after beginElement and before the child's attributes,
                // which the link adapter then consumes.
                val elementTagName = reader.nextElementName()
                val childElementBinder = childElementBinders.get(elementTagName)
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, typeConverter, valueHolder)
                    // The matched path finishes with reader.endElement() and the unmatched path with
                    // reader.skipRemainingElement(). Keep each in step with the reader.beginElement() call above.
                    reader.endElement()
                } else {
                    // When exceptionOnUnreadXml() is true the first unknown child stops parsing;
                    // otherwise the child is skipped together with its whole subtree.
                    if (typeConverter.exceptionOnUnreadXml()) {
                        throw IOException(
                            "Could not map the xml element with the tag name <" + elementTagName + "> " +
                                "at path '" + reader.getPath() + "' to java class. Have you annotated such " +
                                "a field in your java class to map this xml attribute? Otherwise you " +
                                "can turn this error message off with " +
                                "TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        )
                    }
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                if (typeConverter.exceptionOnUnreadXml()) {
                    throw IOException(
                        "Could not map the xml element's text content at path '" + reader.getPath() + " " +
                            "to java class. " +
                            "Have you annotated such a field in your java class to map the " +
                            "xml element's text content? Otherwise you can turn this error " +
                            "message off with " +
                            "TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                }
                // Skips text between children so the loop can look for the next element.
                reader.skipTextContent()
            } else {
                break
            }

        }

        // An empty links list is written as an element with no children, which reads back as links
        // null, not as an empty list.
        return TkAdVideo(
            links = valueHolder.links
        )
    }

    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, typeConverter: TikXmlConfig, value: TkAdVideo?, elementName: String?) {
        // A null video writes nothing.
        if (value == null) {
            return
        }
        if (elementName == null) {
            writer.beginElement("vid:video")
        } else {
            writer.beginElement(elementName)
        }

        // A null list and an empty list both produce an element with no children.
        if (value.links != null) {
            for (`object` in value.links!!) {
                // Each link becomes one child named "vid:link", because the name is passed
                // explicitly instead of relying on the link adapter's default.
                typeConverter.getTypeAdapter(TkAdVideoLink::class.java).toXml(writer, typeConverter, `object`, "vid:link")
            }
        }
        // Closes the video element after all its link children.
        writer.endElement()

    }
}
