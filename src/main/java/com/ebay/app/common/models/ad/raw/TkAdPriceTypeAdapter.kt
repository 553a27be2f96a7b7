/*
 * Converts TkAdPrice to and from XML for TikXml, with three children mapped through
 * childElementBinders. types:price-type and types:currency-iso-code are delegated to the
 * TkPriceType and TkCurrencyIsoCode adapters, while types:amount is read inline as text. fromXml
 * fills a per-call ValueHolder as the children arrive, in any order, and builds TkAdPrice at the
 * end. toXml writes the element as ad:price unless a name is given, with its children in the fixed
 * order price type, amount, currency code, and leaves out any that are null.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException

class `TkAdPrice$$TypeAdapter` : TypeAdapter<TkAdPrice> {

    /**
     * Like the other adapters, it starts inside the opened ad:price element and leaves that
     * element's end to the caller.
     */
    override fun fromXml(reader: XmlReader, xml: TikXmlConfig): TkAdPrice {
        val holder = ValueHolder()

        while (reader.hasAttribute()) {
            val attribute = reader.nextAttributeName()

            // Attributes here are never stored. With xml.exceptionOnUnreadXml() false they are skipped; otherwise
            // only xmlns-prefixed names pass and anything else throws.
            if (!xml.exceptionOnUnreadXml()) {
                reader.skipAttributeValue()

                continue
            }

            if (!attribute.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + attribute
                    + "' at path " + reader.getPath() + " to java class. Have you annotated such a " +
                    "field in your java class to map this xml attribute? Otherwise you can " +
                    "turn this error message off with " +
                    "TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.skipAttributeValue()
        }

        // Loops until the element's content is used up; text directly inside ad:price is never
        // bound.
        while (reader.hasElement() || reader.hasTextContent()) {
            if (reader.hasElement()) {
                // Children may come in any order: each one is opened, and then its name picks the
                // binder.
                reader.beginElement()
                val nextTag = reader.nextElementName()
                val handler = childElementBinders[nextTag]
                if (handler != null) {
                    handler.fromXml(reader, xml, holder)
                    // Every handled child goes through reader.beginElement() above and this call, while an
                    // unmapped child ends with reader.skipRemainingElement() instead.
                    reader.endElement()
                    continue
                }

                // Strict mode rejects any other child, for example a types:foo element, and names
                // it in the message.
                if (xml.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <"
                        + nextTag + "> at path '" + reader.getPath() + "' to java class. Have you " +
                        "annotated such a field in your java class to map this xml " +
                        "attribute? Otherwise you can turn this error message off with " +
                        "TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipRemainingElement()
                }

                continue
            }
            if (reader.hasTextContent()) {
                if (xml.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" +
                        reader.getPath() +
                        " to java class. Have you annotated such a field " +
                        "in your java class to map the xml element's text content? " +
                        "Otherwise you can turn this error message off " +
                        "with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                }
                reader.skipTextContent()
                continue
            }
        }

        // Each field is null when its child was missing, or holds the last value read when the
        // child repeats.
        return TkAdPrice(
            amount = holder.amount,
            priceType = holder.priceType,
            currencyIsoCode = holder.currencyIsoCode
        )
    }

    override fun toXml(writer: XmlWriter, xml: TikXmlConfig, value: TkAdPrice?, elementName: String?) {
        if (value == null) {
            return
        }
        if (elementName == null) {
            writer.beginElement("ad:price")
        } else {
            writer.beginElement(elementName)
        }

        // Writing child element
        if (value.priceType != null) {
            // Price type is written first, by its own adapter, under the fixed child name.
            xml.getTypeAdapter(TkPriceType::class.java).toXml(writer, xml, value.priceType,"types:price-type")

        }

        if (value.amount != null) {
            // Amount has no nested adapter, so its element and text are written here through the
            // String converter.
            writer.beginElement("types:amount")
            if (value.amount != null) {
                try {
                    writer.textContent(xml.getTypeConverter(kotlin.String::class.java).write(value.amount)
                    )
                } catch (e: TypeConverterNotFoundException) {
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }

            writer.endElement()
        }


        // Writing child element
        if (value.currencyIsoCode != null) {
            // Currency code comes last. A null field leaves its child out, so it reads back as
            // null.
            xml.getTypeAdapter(TkCurrencyIsoCode::class.java)
                .toXml(writer, xml, value.currencyIsoCode, "types:currency-iso-code")

        }

        // Closes the ad:price element; each child above closed its own element.
        writer.endElement()
    }

    /**
     * Keyed by the full prefixed tag name and filled in init, which runs after this initializer.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<ValueHolder>>()

    init {
        childElementBinders["types:price-type"] = object : ChildElementBinder<ValueHolder> {


            override fun fromXml(reader: XmlReader, xml: TikXmlConfig,
                                 holder: ValueHolder) {
                holder.priceType = xml.getTypeAdapter(TkPriceType::class.java)
                    .fromXml(reader, xml)
            }

        }
        childElementBinders["types:amount"] = object : ChildElementBinder<ValueHolder> {


            // Amount comes from text content. Its attributes are discarded, or they throw when
            // xml.exceptionOnUnreadXml() is true unless prefixed with xmlns.
            override fun fromXml(reader: XmlReader, xml: TikXmlConfig, holder: ValueHolder) {
                // Reading the attributes
                while (reader.hasAttribute()) {
                    val attribute = reader.nextAttributeName()
                    if (xml.exceptionOnUnreadXml() && !attribute.startsWith("xmlns")) {
                        throw IOException("Unread attribute '" + attribute + "' at path "
                            + reader.getPath())
                    }
                    reader.skipAttributeValue()
                }


                // Reading text content
                try {
                    // For <types:amount>12.50</types:amount>, this stores the string 12.50
                    // unchanged; no numeric parsing happens here.
                    holder.amount = xml.getTypeConverter(kotlin.String::class.java).read(reader.nextTextContent())
                } catch (e: TypeConverterNotFoundException) {
                    // A missing converter keeps its own exception type, and any other read failure
                    // becomes IOException.
                    throw e
                } catch (e: Exception) {
                    throw IOException(e)
                }

            }
        }
        childElementBinders["types:currency-iso-code"] = object : ChildElementBinder<ValueHolder> {


            override fun fromXml(reader: XmlReader, xml: TikXmlConfig,
                                 holder: ValueHolder) {
                holder.currencyIsoCode = xml.getTypeAdapter(TkCurrencyIsoCode::class.java)
                    .fromXml(reader, xml)
            }

        }
    }

    /**
     * Collects child values during one fromXml call before TkAdPrice is built.
     */
    internal class ValueHolder {

        var priceType: TkPriceType? = null
        var amount: String? = null
        var currencyIsoCode: TkCurrencyIsoCode? = null

    }
}
