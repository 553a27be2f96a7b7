/*
 * Holds the email, password and profile sent as a namespaced "user-registration" XML element. The
 * profile is written as a nested "user-profile" child through RawCapiUserProfile's own element
 * mapping.
 */
package com.ebay.app.userAccount.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Registers a new user on the classic API with the profile they filled in.
 */
@Root(name = "user-registration", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
public class RawCapiUserRegistrationRequest {

    @Element(name = "user-email", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String email;

    @Element(name = "password", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String password;

    /**
     * None of the three elements is required, so any field left null, the profile included, is
     * left out of the written XML.
     */
    @Element(name = "user-profile", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public RawCapiUserProfile profile;

    public RawCapiUserRegistrationRequest() {
    }

    /**
     * Stores the three values as given, without checks.
     */
    public RawCapiUserRegistrationRequest(String email, String password, RawCapiUserProfile profile) {
        this.email = email;
        this.password = password;
        this.profile = profile;
    }
}
