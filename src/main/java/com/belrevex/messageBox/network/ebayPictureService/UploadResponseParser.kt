/*
 * Gets the FullURL text by descending from the root through SiteHostedPictureDetails, and returns
 * "" when either level lacks the tag.
 */
package com.belrevex.messageBox.network.ebayPictureService

import com.belrevex.messageBox.network.XmlParser

class UploadResponseParser(private val xmlParser: XmlParser = XmlParser()) {

    fun parseUploadResponse(xmlString: String): String {
        xmlParser.load(xmlString)
        if (xmlParser.seekTag("UploadSiteHostedPicturesResponse", "SiteHostedPictureDetails") &&
            xmlParser.seekTag("SiteHostedPictureDetails", "FullURL")) {
            return xmlParser.readText()
        }
        return ""
    }
}
