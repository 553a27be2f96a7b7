/*
 * Builds one TikXml instance and uses it both to parse a hand-written ad and to write an ad whose
 * output it parses back. The read helper writes a string into an okio Buffer as UTF-8 and reads a
 * TkAd from it. The first test checks that nested elements, attributes and repeated elements reach
 * the right fields. The second checks that writing and then reading gives back an equal TkAd.
 */
package com.ebay.app.common.models.ad.raw

import com.ebay.app.common.utils.XmlEscapeStringConverter
import com.tickaroo.tikxml.TikXml
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test

/** An ad as the classifieds API sends it, read through the app's tikxml adapters as CapiServiceFactory configures TikXml. */
class TkAdXmlTest {

    /**
     * XmlEscapeStringConverter is registered for String, so text passes through it on read and on
     * write. exceptionOnUnreadXml(false) skips unknown elements instead of failing the read, and
     * the unknown-block in the first test depends on that.
     */
    private val tikXml = TikXml.Builder()
        .addTypeConverter(String::class.java, XmlEscapeStringConverter())
        .exceptionOnUnreadXml(false)
        .build()

    private fun read(xml: String): TkAd = tikXml.read(Buffer().writeUtf8(xml), TkAd::class.java)

    @Test
    fun readsAnAdWithItsNestedParts() {
        // The unknown-block element, with its own nested child, sits before title to show that
        // skipping it still leaves the elements after it readable.
        val ad = read("""<?xml version="1.0" encoding="UTF-8"?>
            <ad:ad xmlns:ad="http://www.ebayclassifiedsgroup.com/schema/ad/v1" id="1001" locale="es_MX">
              <ad:unknown-block><ad:nested>x</ad:nested></ad:unknown-block>
              <ad:title>Bici &amp; casco</ad:title>
              <cat:category id="27"><cat:id-name>bikes</cat:id-name><cat:localized-name>Bicicletas</cat:localized-name></cat:category>
              <ad:price><types:price-type><types:value localized-label="Fijo">SPECIFIED_AMOUNT</types:value></types:price-type>
                <types:amount>1500.00</types:amount><types:currency-iso-code><types:value>MXN</types:value></types:currency-iso-code></ad:price>
              <pic:pictures>
                <pic:picture><pic:link rel="thumbnail" href="http://p/1-thumb.jpg"/><pic:link rel="normal" href="http://p/1.jpg"/></pic:picture>
                <pic:picture><pic:link rel="normal" href="http://p/2.jpg"/></pic:picture>
              </pic:pictures>
              <ad:link rel="self" href="http://api/ads/1001"/>
              <ad:link rel="self-public-website" href="http://web/1001"/>
            </ad:ad>""")

        assertEquals("1001", ad.id)
        // The &amp; in the source comes back as a plain ampersand.
        assertEquals("Bici & casco", ad.title)
        assertEquals("27", ad.category?.id)
        assertEquals("Bicicletas", ad.category?.localizedName)
        assertEquals("1500.00", ad.price?.amount)
        // This is the text of the inner value element, while its localized-label attribute lands
        // in localizedLabel.
        assertEquals("SPECIFIED_AMOUNT", ad.price?.priceType?.value?.value)
        assertEquals("Fijo", ad.price?.priceType?.value?.localizedLabel)
        // The first picture keeps both of its links in document order, while the second has only
        // its normal link.
        assertEquals(listOf("http://p/1-thumb.jpg", "http://p/1.jpg"), ad.pictures?.get(0)?.links?.map { it.href })
        assertEquals(listOf("normal"), ad.pictures?.get(1)?.links?.map { it.rel })
        // Only the two ad-level link elements are collected here, in order, apart from the links
        // nested inside pictures.
        assertEquals(listOf("http://api/ads/1001", "http://web/1001"), ad.links?.map { it.href })
    }

    @Test
    fun anAdThatThePostedXmlCarriesReadsBackTheSame() {
        // The title contains <, so writing must escape it for the read-back to match.
        val ad = TkAd(id = "55", title = "Sofa <3", description = "Dos plazas",
            category = TkAdCategory(id = "12"),
            locations = listOf(TkAdLocation(id = "3")),
            type = TkAdType("OFFERED"),
            price = TkAdPrice("300", TkPriceType(TkTypeValue(value = "FIXED")), TkCurrencyIsoCode(TkTypeValue(value = "MXN"))),
            pictures = listOf(TkAdPicture(listOf(TkAdPictureLink("http://p/9.jpg", "normal")))),
            attributes = listOf(TkAdAttribute(name = "color", valueElements = listOf(TkAdValueElement("rojo")))))
        val posted = Buffer()
        tikXml.write(posted, ad)

        // assertEquals compares with equals, so any field that is lost or altered in writing or
        // reading fails the test.
        assertEquals(ad, read(posted.readUtf8()))
    }
}
