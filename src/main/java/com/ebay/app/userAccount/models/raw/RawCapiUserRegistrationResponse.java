/*
 * Holds the id, email and status code read from a namespaced "user-registration" answer element.
 * Each absent element leaves its field null.
 */
package com.ebay.app.userAccount.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The classic API's answer to a registration.
 */
@Root(name = "user-registration", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
public class RawCapiUserRegistrationResponse {

    @Element(name = "user-id", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String userId;

    /**
     * Read from "user-email", despite the field's name.
     */
    @Element(name = "user-email", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String username;

    /**
     * Boxed, so a missing code is null rather than 0.
     */
    @Element(name = "http-code", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public Integer httpCode;
}
