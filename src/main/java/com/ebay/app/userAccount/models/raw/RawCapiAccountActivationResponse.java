package com.ebay.app.userAccount.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The classic API's answer to an activation: the token and signature to log in with.
 */
@Root(name = "user-auth", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
public class RawCapiAccountActivationResponse {

    @Element(name = "user-token", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String token;

    @Element(name = "signature", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String signature;
}
