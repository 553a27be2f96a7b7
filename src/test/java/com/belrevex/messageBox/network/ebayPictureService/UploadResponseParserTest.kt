/*
 * Feeds UploadResponseParser two upload answers under Robolectric with a plain Application. The
 * first answer has a FullURL inside Errors, placed before the one in SiteHostedPictureDetails. The
 * second is a failure answer with no FullURL at all.
 */
package com.belrevex.messageBox.network.ebayPictureService

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A chat picture's address comes out of the picture service's upload answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UploadResponseParserTest {

    @Test
    fun takesTheFullUrlPastOtherElementsAndGivesNothingWithoutIt() {
        val answer = """<?xml version="1.0" encoding="utf-8"?>
            <UploadSiteHostedPicturesResponse xmlns="urn:ebay:apis:eBLBaseComponents">
              <Ack>Success</Ack><Errors><FullURL>http://wrong</FullURL></Errors>
              <SiteHostedPictureDetails><PictureName>m1</PictureName><FullURL>http://pics/m1.jpg</FullURL></SiteHostedPictureDetails>
            </UploadSiteHostedPicturesResponse>"""

        // The FullURL inside Errors comes first in the text, so this result requires the parser to
        // take the one under SiteHostedPictureDetails instead.
        assertEquals("http://pics/m1.jpg", UploadResponseParser().parseUploadResponse(answer))
        // An answer with no FullURL element yields the empty string rather than null or an
        // exception.
        assertEquals("", UploadResponseParser().parseUploadResponse(
            "<UploadSiteHostedPicturesResponse><Ack>Failure</Ack></UploadSiteHostedPicturesResponse>"))
    }
}
