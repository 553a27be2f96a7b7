/*
 * Maps one XML reason element in the ad namespace onto two required strings, an id name and a
 * localized name, which Simple XML fills when it parses each entry of a delete-reasons list.
 */
package com.ebay.app.myAds.repositories;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://www.adsplatform.example/schema/ad/v1", prefix = "ad")
@Root(name = "reason")
public class DeleteReason {
    @Namespace(reference = "http://www.adsplatform.example/schema/ad/v1")
    @org.simpleframework.xml.Element(name = "id-name", required = true)
    public String idName;
    @Namespace(reference = "http://www.adsplatform.example/schema/ad/v1")
    @org.simpleframework.xml.Element(name = "localized-name", required = true)
    public String localizedName;
}
