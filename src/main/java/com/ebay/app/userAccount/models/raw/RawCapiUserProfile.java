/*
 * Holds a user profile read from, or written as, a namespaced "user-profile" XML element, and
 * RawCapiUserRegistrationRequest nests one inside a registration. Every element is optional, so an
 * absent one leaves its field null. Flags and counts use boxed types, so a missing value stays
 * null instead of reading as false or zero.
 */
package com.ebay.app.userAccount.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A user profile as the classic API sends and takes it.
 */
@Root(name = "user-profile", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
public class RawCapiUserProfile {

    @Element(name = "user-id", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String userId;

    /**
     * Read as a plain string, apart from userId. Neither value is derived from the other here.
     */
    @Element(name = "user-hashed-id", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String hashedUserId;

    @Element(name = "email", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String userEmail;

    @Element(name = "display-name", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String displayName;

    @Element(name = "phone", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String phoneNumber;

    @Element(name = "user-picture-url", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String profileImageUrl;

    /**
     * Kept as the raw string from the element. No date parsing happens here.
     */
    @Element(name = "registration-date", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String registrationDate;

    /**
     * Null when the element is absent, which is not the same as false.
     */
    @Element(name = "user-email-verified", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public Boolean emailVerified;

    @Element(name = "user-response-rate", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public Integer responseRate;

    /**
     * A Long, so a value past the int range still fits.
     */
    @Element(name = "user-response-time", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public Long averageResponseTimeMs;

    @Element(name = "active-ads", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public Integer activeAdCount;

    @Element(name = "user-marketing-opt-in", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public Boolean marketingOptIn;

    @Element(name = "user-upsell-opt-in", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public Boolean upsellOptIn;

    /**
     * A list of "provider" entries inside a "user-social-providers" wrapper. When the wrapper is
     * absent the field stays null, not an empty list.
     */
    @ElementList(name = "user-social-providers", entry = "provider", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public List<String> socialProviders;

    /**
     * The only accessor in the class. Every other field is read directly.
     */
    public String getDisplayName() {
        return displayName;
    }
}
