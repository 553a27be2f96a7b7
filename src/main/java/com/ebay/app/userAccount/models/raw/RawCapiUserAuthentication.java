/*
 * Holds the fields read from a namespaced "user-auth" XML element. Because strict is false,
 * unknown elements are skipped, and each absent element leaves its field null.
 */
package com.ebay.app.userAccount.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The classic API's answer to a log-in: the user and the session token.
 */
@Root(name = "user-auth", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
public class RawCapiUserAuthentication {

    @Element(name = "user-id", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String userId;

    /**
     * Read from "user-email", not "email".
     */
    @Element(name = "user-email", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String email;

    /**
     * Read from "user-token". It stays null when that element is missing.
     */
    @Element(name = "user-token", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String token;
}
