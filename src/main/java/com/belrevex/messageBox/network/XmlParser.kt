/*
 * Walks an XML string forward with one pull parser whose cursor is the only state, so calls must
 * follow document order. Call load first, then seekTag once per level going down, then readText on
 * the element that was found. seekTag checks that the cursor is on the given start tag, then scans
 * only that element's direct children for the named tag and skips whole subtrees of any other
 * child.
 */
package com.belrevex.messageBox.network

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

class XmlParser constructor(private val parser: XmlPullParser = Xml.newPullParser()) {

    fun load(xmlString: String) {
        parser.setInput(StringReader(xmlString))
        parser.nextTag()
    }

    fun seekTag(startTag: String, tag: String): Boolean {
        requireStartTag(startTag)
        return findTag(tag)
    }

    private fun requireStartTag(tag: String) {
        parser.require(XmlPullParser.START_TAG, null, tag)
    }

    private fun findTag(tag: String): Boolean {
        // The loop stops at the first END_TAG that skipElement has not consumed, which is the
        // parent's own end tag, so false means no direct child matched.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            if (parser.name == tag) {
                return true
            } else {
                skipElement()
            }
        }
        return false
    }

    private fun skipElement() {
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException("Invalid xml!")
        }
        var depth = 1
        // For <a><b/></a> the depth goes 1, 2, 1, 0, which leaves the cursor on a's END_TAG.
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
            }
        }
    }

    fun readText(): String {
        var result: String = ""
        // An empty element or one that starts with a child yields "". After text, nextTag moves on
        // to the element's END_TAG.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }
        return result
    }
}
