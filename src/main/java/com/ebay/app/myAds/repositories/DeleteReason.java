package com.ebay.app.myAds.repositories;

import org.simpleframework.xml.j;
import org.simpleframework.xml.n;

@j(a = "http://www.adsplatform.example/schema/ad/v1", b = "ad")
@n(a = "reason")
public class DeleteReason {
    @j(a = "http://www.adsplatform.example/schema/ad/v1")
    @org.simpleframework.xml.c(a = "id-name", c = true)
    public String idName;
    @j(a = "http://www.adsplatform.example/schema/ad/v1")
    @org.simpleframework.xml.c(a = "localized-name", c = true)
    public String localizedName;
}
