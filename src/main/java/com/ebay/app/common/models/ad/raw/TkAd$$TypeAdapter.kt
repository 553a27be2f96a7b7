/*
 * Reads and writes TkAd by hand with the tikxml streaming reader and writer. A table of tag,
 * getter and setter entries drives both directions for plain text children. Structured children go
 * to the adapters the config provides, and wrapped lists go through readList and writeList.
 * Reading consumes the ad:ad attributes first, then takes children in any order. Writing emits the
 * attributes, then the table's text fields, then the structured children in a fixed order. Both
 * directions share convert, so converter failures reach the caller as IOException.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import java.io.IOException

/**
 * Maps TkAd to and from the ad:ad element of the XML API. Text children are matched by their
 * prefixed tag names; the list children sit in wrapper elements (loc:locations, pic:pictures,
 * vid:videos, attr:attributes, ad:ad-slots) except the ad:link entries, which are inline. Unknown
 * attributes and children are skipped unless the config asks for an exception.
 */
class `TkAd$$TypeAdapter` : TypeAdapter<TkAd> {

    /**
     * Binds one child tag to a getter and a setter on TkAd, so a single entry serves both fromXml
     * and toXml.
     */
    private class TextField(val tag: String, val get: (TkAd) -> String?, val set: (TkAd, String?) -> Unit)

    /**
     * associateBy keys the table by tag in a LinkedHashMap, which keeps the listed order. toXml
     * iterates the values in that order, so moving an entry here moves where its element is
     * written.
     */
    private val textFields = listOf(
            TextField("ad:title", { it.title }, { ad, v -> ad.title = v }),
            TextField("ad:description", { it.description }, { ad, v -> ad.description = v }),
            TextField("ad:phone", { it.phone }, { ad, v -> ad.phone = v }),
            TextField("ad:email", { it.email }, { ad, v -> ad.email = v }),
            TextField("ad:visible-on-map", { it.visibleOnMap }, { ad, v -> ad.visibleOnMap = v }),
            TextField("ad:poster-contact-name", { it.posterName }, { ad, v -> ad.posterName = v }),
            TextField("ad:poster-contact-email", { it.posterEmail }, { ad, v -> ad.posterEmail = v }),
            TextField("ad:highest-price", { it.highestPrice }, { ad, v -> ad.highestPrice = v }),
            TextField("ad:start-date-time", { it.startDateTime }, { ad, v -> ad.startDateTime = v }),
            TextField("ad:end-date-time", { it.endDateTime }, { ad, v -> ad.endDateTime = v }),
            TextField("ad:modification-date-time", { it.modificationDateTime }, { ad, v -> ad.modificationDateTime = v }),
            TextField("ad:rank", { it.rank }, { ad, v -> ad.rank = v }),
            TextField("ad:view-ad-count", { it.viewAdCount }, { ad, v -> ad.viewAdCount = v }),
            TextField("ad:map-view-count", { it.mapViewCount }, { ad, v -> ad.mapViewCount = v }),
            TextField("ad:phone-click-count", { it.phoneClickCount }, { ad, v -> ad.phoneClickCount = v }),
            TextField("ad:external-reference-id", { it.externalReferenceId }, { ad, v -> ad.externalReferenceId = v }),
            TextField("ad:ad-source-id", { it.sourceId }, { ad, v -> ad.sourceId = v }),
            TextField("ad:ad-channel-id", { it.channelId }, { ad, v -> ad.channelId = v }),
            TextField("ad:neighborhood", { it.neighborhood }, { ad, v -> ad.neighborhood = v }),
            TextField("ad:user-id", { it.userId }, { ad, v -> ad.userId = v }),
            TextField("ad:account-id", { it.accountId }, { ad, v -> ad.accountId = v }),
            TextField("ad:reply-template", { it.replyTemplate }, { ad, v -> ad.replyTemplate = v }),
            TextField("ad:region", { it.region }, { ad, v -> ad.region = v })
    ).associateBy { it.tag }

    /**
     * Children may arrive in any order and may repeat. For a repeated tag that is not ad:link, the
     * last occurrence wins, because each branch simply assigns.
     */
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): TkAd {
        val ad = TkAd()
        // Attributes must be read before any child element is begun, so this loop runs first. Only
        // id, locale and version are kept.
        while (reader.hasAttribute()) {
            when (val name = reader.nextAttributeName()) {
                "id" -> ad.id = reader.nextAttributeValue()
                "locale" -> ad.locale = reader.nextAttributeValue()
                "version" -> ad.version = reader.nextAttributeValue()
                else -> {
                    // Names starting with xmlns, the namespace declarations, are never an error,
                    // even when the config asks for exceptions on unread XML.
                    if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
                        throw IOException("Could not map the xml attribute with the name '$name' at path ${reader.getPath()} to java class.")
                    }
                    // An ignored value still has to be consumed so the reader moves past it.
                    reader.skipAttributeValue()
                }
            }
        }
        // The loop ends at the end of ad:ad without consuming it. Whoever began that element
        // closes it, as readList does with endElement after each entry's adapter returns.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val tag = reader.nextElementName()
                // The table is checked first, so a tag listed there never reaches the branches
                // below.
                val textField = textFields[tag]
                when {
                    textField != null -> textField.set(ad, readText(reader, config))
                    // Without the owner's view the poster's name comes under this tag.
                    tag == "ad:poster-name" -> ad.posterName = readText(reader, config)
                    tag == "cat:category" -> ad.category = config.getTypeAdapter(TkAdCategory::class.java).fromXml(reader, config)
                    tag == "loc:locations" -> ad.locations = readList(reader, config, "loc:location", TkAdLocation::class.java)
                    tag == "ad:ad-type" -> ad.type = config.getTypeAdapter(TkAdType::class.java).fromXml(reader, config)
                    tag == "ad:ad-status" -> ad.status = config.getTypeAdapter(TkAdStatus::class.java).fromXml(reader, config)
                    tag == "ad:ad-address" -> ad.address = config.getTypeAdapter(TkAdAddress::class.java).fromXml(reader, config)
                    tag == "ad:price" -> ad.price = config.getTypeAdapter(TkAdPrice::class.java).fromXml(reader, config)
                    tag == "ad:price-frequency" -> ad.priceFrequency = config.getTypeAdapter(TkAdPriceFrequency::class.java).fromXml(reader, config)
                    tag == "pic:pictures" -> ad.pictures = readList(reader, config, "pic:picture", TkAdPicture::class.java)
                    tag == "vid:videos" -> ad.videos = readList(reader, config, "vid:video", TkAdVideo::class.java)
                    tag == "attr:attributes" -> ad.attributes = readList(reader, config, "attr:attribute", TkAdAttribute::class.java)
                    tag == "ad:ad-slots" -> ad.adSlots = readList(reader, config, "ad:adSlot", TkAdSlot::class.java)
                    // ad:link entries are inline, so each one appends to the list built so far
                    // instead of replacing it. Three links in a row give a three-element list in
                    // document order. The list stays null until the first link arrives.
                    tag == "ad:link" -> ad.links = (ad.links ?: emptyList()) + config.getTypeAdapter(TkAdLink::class.java).fromXml(reader, config)
                    tag == "user:user-logos" -> ad.userLogos = config.getTypeAdapter(TkUserLogos::class.java).fromXml(reader, config)
                    tag == "ad:extended-info" -> ad.extendedInfo = config.getTypeAdapter(TkAdExtendedInfo::class.java).fromXml(reader, config)
                    tag == "ad:price-options" -> ad.priceOptions = config.getTypeAdapter(TkAdPriceOptions::class.java).fromXml(reader, config)
                    tag == "ad:contact-methods" -> ad.contactMethods = config.getTypeAdapter(TkAdContactMethods::class.java).fromXml(reader, config)
                    tag == "feat:features-active" -> ad.featuresActive = config.getTypeAdapter(TkFeaturesActive::class.java).fromXml(reader, config)
                    tag == "feat:feature-group-active" -> ad.featuresGroupActive = config.getTypeAdapter(TkFeatureGroupActive::class.java).fromXml(reader, config)
                    // skipRemainingElement consumes the element's end as well
                    else -> {
                        skipUnknown(reader, config, tag)
                        // Jumping past endElement keeps the reader from consuming another end tag,
                        // which here would be the end of ad:ad itself.
                        continue
                    }
                }
                // Each handled branch leaves the reader inside the child with its content
                // consumed, and this closes the child.
                reader.endElement()
            } else if (reader.hasTextContent()) {
                // Stray text directly under ad:ad is an error in strict mode and is dropped
                // otherwise.
                if (config.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '${reader.getPath()}' to java class.")
                }
                reader.skipTextContent()
            } else {
                break
            }
        }
        return ad
    }

    /**
     * The text of the current element, read through the String converter; null when it has none.
     * Attributes of the element are skipped.
     */
    private fun readText(reader: XmlReader, config: TikXmlConfig): String? {
        // Attributes on a text element are discarded without consulting the config.
        while (reader.hasAttribute()) {
            reader.nextAttributeName()
            reader.skipAttributeValue()
        }
        // Stays null when the element has no text, so <ad:title/> sets the property to null rather
        // than to an empty string.
        var text: String? = null
        while (true) {
            if (reader.hasTextContent()) {
                // Each text run overwrites the previous one, so with a child element between runs
                // only the last run is kept: <ad:title>a<b/>c</ad:title> yields "c".
                text = convert { config.getTypeConverter(String::class.java).read(reader.nextTextContent()) }
            } else if (reader.hasElement()) {
                reader.beginElement()
                reader.nextElementName()
                // Child elements inside a text field are skipped whole, again without consulting
                // the config.
                reader.skipRemainingElement()
            } else {
                break
            }
        }
        return text
    }

    /**
     * The entries of a wrapper element, each read by its own adapter, in document order.
     */
    private fun <T> readList(reader: XmlReader, config: TikXmlConfig, entryTag: String, type: Class<T>): List<T> {
        while (reader.hasAttribute()) {
            reader.nextAttributeName()
            reader.skipAttributeValue()
        }
        val list = mutableListOf<T>()
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val tag = reader.nextElementName()
                // Only the expected entry tag is read. Anything else goes to skipUnknown, which
                // needs no endElement because skipping consumes the end tag.
                if (tag == entryTag) {
                    list.add(config.getTypeAdapter(type).fromXml(reader, config))
                    reader.endElement()
                } else {
                    skipUnknown(reader, config, tag)
                }
            } else if (reader.hasTextContent()) {
                // Text between entries is skipped whatever the config says, unlike text directly
                // under ad:ad.
                reader.skipTextContent()
            } else {
                break
            }
        }
        // An empty wrapper gives an empty list, not null, so the property is set even when no
        // entries came.
        return list
    }

    /**
     * Shared by fromXml and readList. It throws when the config asks for exceptions on unread XML;
     * otherwise it consumes the rest of the unknown element, including its end tag.
     */
    private fun skipUnknown(reader: XmlReader, config: TikXmlConfig, tag: String) {
        if (config.exceptionOnUnreadXml()) {
            throw IOException("Could not map the xml element with the tag name <$tag> at path '${reader.getPath()}' to java class.")
        }
        reader.skipRemainingElement()
    }

    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: TkAd?, tagName: String?) {
        // A null ad writes nothing at all, not even an empty element.
        if (value == null) {
            return
        }
        // A parent adapter can pass tagName to embed the ad under another name; calls without one
        // get ad:ad.
        writer.beginElement(tagName ?: "ad:ad")
        // Attributes are written while the start tag is still open, before any child element is
        // begun.
        value.id?.let { writer.attribute("id", it) }
        value.locale?.let { writer.attribute("locale", it) }
        value.version?.let { writer.attribute("version", it) }
        // Only non-null text is written, each value in its own element and in table order, so an
        // empty string still produces an element. posterName always goes out as
        // ad:poster-contact-name, even when it was read from ad:poster-name.
        textFields.values.forEach { field ->
            field.get(value)?.let { text ->
                writer.beginElement(field.tag)
                writer.textContent(convert { config.getTypeConverter(String::class.java).write(text) })
                writer.endElement()
            }
        }
        value.category?.let { config.getTypeAdapter(TkAdCategory::class.java).toXml(writer, config, it, "cat:category") }
        writeList(writer, config, "loc:locations", "loc:location", value.locations, TkAdLocation::class.java)
        value.type?.let { config.getTypeAdapter(TkAdType::class.java).toXml(writer, config, it, "ad:ad-type") }
        value.status?.let { config.getTypeAdapter(TkAdStatus::class.java).toXml(writer, config, it, "ad:ad-status") }
        value.address?.let { config.getTypeAdapter(TkAdAddress::class.java).toXml(writer, config, it, "ad:ad-address") }
        value.price?.let { config.getTypeAdapter(TkAdPrice::class.java).toXml(writer, config, it, "ad:price") }
        value.priceFrequency?.let { config.getTypeAdapter(TkAdPriceFrequency::class.java).toXml(writer, config, it, "ad:price-frequency") }
        writeList(writer, config, "pic:pictures", "pic:picture", value.pictures, TkAdPicture::class.java)
        writeList(writer, config, "vid:videos", "vid:video", value.videos, TkAdVideo::class.java)
        writeList(writer, config, "attr:attributes", "attr:attribute", value.attributes, TkAdAttribute::class.java)
        // Links are written one element each with no wrapper, the same inline form that fromXml
        // accumulates.
        value.links?.forEach { config.getTypeAdapter(TkAdLink::class.java).toXml(writer, config, it, "ad:link") }
        value.contactMethods?.let { config.getTypeAdapter(TkAdContactMethods::class.java).toXml(writer, config, it, "ad:contact-methods") }
        value.priceOptions?.let { config.getTypeAdapter(TkAdPriceOptions::class.java).toXml(writer, config, it, "ad:price-options") }
        value.featuresActive?.let { config.getTypeAdapter(TkFeaturesActive::class.java).toXml(writer, config, it, "feat:features-active") }
        writer.endElement()
    }

    private fun <T> writeList(writer: XmlWriter, config: TikXmlConfig, wrapperTag: String, entryTag: String, list: List<T>?, type: Class<T>) {
        // A null list writes nothing, while an empty list writes an empty wrapper that readList
        // turns back into an empty list. The difference between absent and empty therefore
        // survives a round trip.
        if (list == null) {
            return
        }
        writer.beginElement(wrapperTag)
        // Each entry's adapter is given the entry tag, so elements inside the wrapper are named
        // loc:location, pic:picture and so on.
        list.forEach { config.getTypeAdapter(type).toXml(writer, config, it, entryTag) }
        writer.endElement()
    }

    /**
     * Runs a converter call and normalizes its failures. A missing converter is rethrown unchanged
     * so its cause reaches the caller directly, and any other exception is wrapped in IOException.
     */
    private inline fun <R> convert(block: () -> R): R {
        try {
            return block()
        } catch (e: TypeConverterNotFoundException) {
            throw e
        } catch (e: Exception) {
            throw IOException(e)
        }
    }
}
