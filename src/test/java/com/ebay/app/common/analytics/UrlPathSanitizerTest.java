/*
 * Checks that sanitizing drops the port and the query and replaces the ad id and the encoded
 * picture name with xxxxx, while keeping the api, ads and pictures segments.
 */
package com.ebay.app.common.analytics;

import static org.junit.Assert.assertEquals;

import okhttp3.HttpUrl;
import org.junit.Test;

public class UrlPathSanitizerTest {

    @Test
    public void keepsKnownSegmentsAndMasksTheRest() {
        HttpUrl url = HttpUrl.parse("http://127.0.0.1:8080/api/ads/1234/pictures/a%20b?x=1");
        assertEquals("http://127.0.0.1/api/ads/xxxxx/pictures/xxxxx", new UrlPathSanitizer().sanitizeUrl(url));
    }
}
