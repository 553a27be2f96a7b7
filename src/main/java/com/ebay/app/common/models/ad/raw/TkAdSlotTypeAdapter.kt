package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.b_2
import com.tickaroo.tikxml.c.b
import com.tickaroo.tikxml.c.d
import com.tickaroo.tikxml.h

import java.io.IOException

class `TkAdSlot$$TypeAdapter` : d<TkAdSlot> {

    private var childElementBinders: MutableMap<String, b<ValueHolder>> = mutableMapOf()

    init {
        childElementBinders["ad:adSlotType"] = object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                value.adSlotType = typeConverter.b(TkAdSlotType::class.java).fromXml(reader, typeConverter)
            }
        }
        childElementBinders["ad:vipInline"] = object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                value.vipInline = typeConverter.b(TkAdVipInline::class.java).fromXml(reader, typeConverter)
            }
        }
        childElementBinders["ad:vipCustomTab"] = object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                value.vipCustomTab = typeConverter.b(TkAdVipCustomTab::class.java).fromXml(reader, typeConverter)
            }
        }
        // The tag keeps its capital S here and in toXml. A lowercase "ad:srpTreebay" does not
        // match and falls to the unknown-element branch.
        childElementBinders["ad:SrpTreebay"] = object : b<ValueHolder> {
            override fun fromXml(reader: XmlReader, typeConverter: b_2, value: ValueHolder) {
                value.srpTreebay = typeConverter.b(TkAdSrpTreebay::class.java).fromXml(reader, typeConverter)
            }
        }
    }

    override fun fromXml(reader: XmlReader, typeConverter: b_2): TkAdSlot? {
        // Holds fields while children arrive in any order. A repeated child overwrites the earlier
        // one, and an absent child leaves its field null.
        val value = ValueHolder()
        while (reader.e()) {
            val attrName = reader.f()
            // Names starting with xmlns are namespace declarations and never cause a throw, even
            // when typeConverter.a() is true.
            if (typeConverter.a() && !attrName.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '$attrName' at path ${reader.o()} to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            // This type binds no attributes, so every accepted attribute ends up here.
            reader.i()
        }

        while (reader.d() || reader.k()) {
            if (reader.d()) {
                reader.b()
                val nextTag = reader.p()
                val elementBinder = childElementBinders[nextTag]
                if (elementBinder != null) {
                    elementBinder.fromXml(reader, typeConverter, value)
                    // Runs only after a bound child. Unknown children take reader.q() instead.
                    reader.c()
                } else {
                    if (typeConverter.a()) {
                        throw IOException("Could not map the xml element with the tag name <$nextTag> at path '${reader.o()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        reader.q()
                    }
                }
            } else if (reader.k()) {
                if (typeConverter.a()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.o()} to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.n()
                }
            }
        }
        // Arguments are positional in the data class order, which differs from the field order in
        // ValueHolder.
        return TkAdSlot(value.adSlotType, value.srpTreebay, value.vipCustomTab, value.vipInline)
    }

    override fun toXml(writer: h, typeConverter: b_2, value: TkAdSlot?, elementName: String?) {
        // A null slot writes nothing, not even an empty element.
        if (value != null) {
            if (elementName == null) writer.a("ad:adSlot") else writer.a(elementName)
            // Null children are omitted, so reading this output back leaves them null.
            if (value.adSlotType != null) {
                typeConverter.b(TkAdSlotType::class.java).toXml(writer, typeConverter, value.adSlotType, "ad:adSlotType")
            }
            if (value.vipInline != null) {
                typeConverter.b(TkAdVipInline::class.java).toXml(writer, typeConverter, value.vipInline, "ad:vipInline")
            }
            if (value.vipCustomTab != null) {
                typeConverter.b(TkAdVipCustomTab::class.java).toXml(writer, typeConverter, value.vipCustomTab, "ad:vipCustomTab")
            }
            if (value.srpTreebay != null) {
                typeConverter.b(TkAdSrpTreebay::class.java).toXml(writer, typeConverter, value.srpTreebay, "ad:SrpTreebay")
            }
            writer.a()
        }
    }

    class ValueHolder {
         var adSlotType: TkAdSlotType? = null
         var vipInline: TkAdVipInline? = null
         var vipCustomTab: TkAdVipCustomTab? = null
         var srpTreebay: TkAdSrpTreebay? = null
    }
}
