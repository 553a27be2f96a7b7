package com.ebay.app.postAd.models.a;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.c;

/**
 * Read from the user-posting-restriction element. Setting strict to false lets the parser skip
 * elements with no matching field. The fields are boxed, so a value that is never set stays null,
 * and callers of getCanPost and getPostingLimit must allow for that.
 */
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
@Root(name = "user-posting-restriction", strict = false)
public class UserPostingRestriction {

    @c(a = "can-post", c = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private Boolean canPost;

    @c(a = "can-repost", c = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private Boolean canRepost;

    @c(a = "href", c = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private String href;

    @c(a = "restriction-code", c = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private String restrictionCode;

    @c(a = "posting-limit", c = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private Integer postingLimit;

    @c(a = "message", c = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private String blockingScreenMessage;

    @c(a = "messageDetails", c = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private String confirmationScreenLimitMessage;

    public Boolean getCanPost() {
        return canPost;
    }

    public Integer getPostingLimit() {
        return postingLimit;
    }

    public String getBlockingScreenMessage() {
        return blockingScreenMessage;
    }

    public String getConfirmationScreenLimitMessage() {
        return confirmationScreenLimitMessage;
    }
}
