/*
 * Reads a reset-password XML reply into user id, email and nickname; strict=false ignores other
 * elements, and each field stays null when its element is missing.
 */
package com.ebay.app.userAccount.login.greeting;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Response from server
 */
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
@Root(name = "reset-password", strict = false)
public class ResetPasswordUserResponse {

    @org.simpleframework.xml.Element(name = "id", required = false)
    public String mUserId;

    @org.simpleframework.xml.Element(name = "email", required = false)
    public String mUserEmail;

    @org.simpleframework.xml.Element(name = "user-nickname", required = false)
    public String mUserNickname;

}
