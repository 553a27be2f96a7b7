/*
 * Describes the XML body of a password reset for the Simple XML serializer: a namespaced
 * reset-password root with email, id, password, token and signature elements. The constructor
 * fills all five public fields.
 */
package com.ebay.app.userAccount.login.greeting;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
@Root(name = "reset-password")
public class ResetPasswordRequest {

    @org.simpleframework.xml.Element(name = "email", required = true)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String email;

    @org.simpleframework.xml.Element(name = "id", required = true)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String userId;

    @org.simpleframework.xml.Element(name = "password", required = true)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String password;

    @org.simpleframework.xml.Element(name = "token", required = true)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String token;

    /**
     * The only optional element; Simple XML leaves it out of the output when the value is null.
     */
    @org.simpleframework.xml.Element(name = "signature", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String signature;

    /**
     * Parameter order puts password before token, which differs from the order
     * ResetPasswordActivity passes to UserAccountManager.resetPassword.
     */
    public ResetPasswordRequest(String email, String userId, String password, String token, String signature) {
        this.email = email;
        this.userId = userId;
        this.password = password;
        this.token = token;
        this.signature = signature;
    }
}
