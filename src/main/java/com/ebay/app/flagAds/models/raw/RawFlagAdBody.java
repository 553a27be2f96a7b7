package com.ebay.app.flagAds.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The report of an ad: the reporter's comment, the reason code and, when the reason asks for it,
 * the reporter's e-mail.
 */
@Root(name = "flag-ad", strict = false)
public class RawFlagAdBody {

    @Element(name = "comment", required = false)
    public String description;

    @Element(name = "reason", required = false)
    public String category;

    @Element(name = "email", required = false)
    public String email;

    public RawFlagAdBody() {
    }

    public RawFlagAdBody(String description, String category, String email) {
        this.description = description;
        this.category = category;
        this.email = email;
    }
}
