package com.ebay.app.userAccount.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Activates a new account, or sets a new password, with the token from the e-mail sent to the
 * user.
 */
@Root(name = "user-activation", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
public class RawCapiAccountActivationRequest {

    @Element(name = "token", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String token;

    @Element(name = "password", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String password;

    public RawCapiAccountActivationRequest() {
    }

    public RawCapiAccountActivationRequest(String token, String password) {
        this.token = token;
        this.password = password;
    }
}
