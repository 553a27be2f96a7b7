/*
 * Reads and writes a TkAdSlot as XML, one nullable field per known child element. Reading gathers
 * the children into a mutable ValueHolder through a map from tag name to binder, then builds the
 * immutable result at the end. Each binder hands its child to the nested type's adapter, which
 * comes from the shared TikXmlConfig. Writing goes the other way and emits only the non-null
 * fields. With exceptionOnUnreadXml() true, any unknown attribute, element or text throws an
 * IOException; when it is false, these are skipped.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter

import java.io.IOException

class `TkAdSlot$$TypeAdapter` : TypeAdapter<TkAdSlot> {

    /**
     * Maps exact tag names, prefix included, to the binder that fills the matching ValueHolder
     * field; a tag that is spelled differently counts as unknown.
     */
    private var childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = mutableMapOf()

    init {
        // Each binder runs after the loop in fromXml has opened the child and read its name, so
        // the nested adapter starts reading at the child's attributes.
        childElementBinders["ad:adSlotType"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                value.adSlotType = typeConverter.getTypeAdapter(TkAdSlotType::class.java).fromXml(reader, typeConverter)
            }
        }
        childElementBinders["ad:vipInline"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                value.vipInline = typeConverter.getTypeAdapter(TkAdVipInline::class.java).fromXml(reader, typeConverter)
            }
        }
        childElementBinders["ad:vipCustomTab"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                value.vipCustomTab = typeConverter.getTypeAdapter(TkAdVipCustomTab::class.java).fromXml(reader, typeConverter)
            }
        }
        // The key uses a capital S, so only "ad:SrpTreebay" fills srpTreebay, and toXml writes
        // that same spelling.
        childElementBinders["ad:SrpTreebay"] = object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig, value: ValueHolder) {
                value.srpTreebay = typeConverter.getTypeAdapter(TkAdSrpTreebay::class.java).fromXml(reader, typeConverter)
            }
        }
    }

    /**
     * The caller must already have opened this element, because reading starts straight at its
     * attributes; the loop below stops when the element has no more children or text, leaving the
     * close to the caller.
     */
    override fun fromXml(reader: XmlReader, typeConverter: TikXmlConfig): TkAdSlot? {
        val value = ValueHolder()
        // The type binds no attributes, so each one is either rejected or skipped.
        while (reader.hasAttribute()) {
            val attrName = reader.nextAttributeName()
            // Names starting with xmlns are namespace declarations and never cause a throw, even
            // when typeConverter.exceptionOnUnreadXml() is true.
            if (typeConverter.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.getPath()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.skipAttributeValue()
        }

        // Children may come in any order, and a repeated child overwrites the earlier value, so
        // the last occurrence wins.
        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                reader.beginElement()
                val nextTag = reader.nextElementName()
                // Example: with exceptionOnUnreadXml() false, <ad:adSlotType/> followed by
                // <ad:foo/> sets adSlotType, skips foo, and leaves the other three fields null.
                val elementBinder = childElementBinders[nextTag]
                if (elementBinder != null) {
                    elementBinder.fromXml(reader, typeConverter, value)
                    // Runs only after a bound child. Unknown children take reader.skipRemainingElement() instead.
                    reader.endElement()
                } else {
                    if (typeConverter.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <$nextTag> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                if (typeConverter.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.getPath()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            }
        }
        // Fields whose child never appeared stay null here.
        return TkAdSlot(value.adSlotType, value.srpTreebay, value.vipCustomTab, value.vipInline)
    }

    /**
     * A null value writes nothing at all, not even an empty element.
     */
    override fun toXml(writer: XmlWriter, typeConverter: TikXmlConfig, value: TkAdSlot?, elementName: String?) {
        if (value != null) {
            // A caller-supplied name overrides the default tag, which lets a parent adapter choose
            // the element name.
            if (elementName == null) writer.beginElement("ad:adSlot") else writer.beginElement(elementName)
            // Children are written in a fixed order that differs from the field order of TkAdSlot;
            // fromXml accepts any order.
            if (value.adSlotType != null) {
                typeConverter.getTypeAdapter(TkAdSlotType::class.java).toXml(writer, typeConverter, value.adSlotType, "ad:adSlotType")
            }
            if (value.vipInline != null) {
                typeConverter.getTypeAdapter(TkAdVipInline::class.java).toXml(writer, typeConverter, value.vipInline, "ad:vipInline")
            }
            if (value.vipCustomTab != null) {
                typeConverter.getTypeAdapter(TkAdVipCustomTab::class.java).toXml(writer, typeConverter, value.vipCustomTab, "ad:vipCustomTab")
            }
            if (value.srpTreebay != null) {
                typeConverter.getTypeAdapter(TkAdSrpTreebay::class.java).toXml(writer, typeConverter, value.srpTreebay, "ad:SrpTreebay")
            }
            // Closes the element opened above, after all children have been written.
            writer.endElement()
        }
    }

    /**
     * Mutable scratch state for one fromXml call; each call creates a new holder, so no state is
     * shared across calls.
     */
    class ValueHolder {
         var adSlotType: TkAdSlotType? = null
         var vipInline: TkAdVipInline? = null
         var vipCustomTab: TkAdVipCustomTab? = null
         var srpTreebay: TkAdSrpTreebay? = null
    }
}
