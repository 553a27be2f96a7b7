/*
 * Holds a user's posting restriction as read by the Simple XML framework. Because of strict =
 * false, unknown elements are skipped. Every element is optional, so any field may stay null.
 * isAllowed turns the possibly missing can-post flag into a plain yes or no.
 */
package com.ebay.app.postAd.models;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;

/**
 * The "user" prefix and namespace apply to the root element, and each field repeats the same
 * namespace.
 */
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
@Root(name = "user-posting-restriction", strict = false)
public class UserPostingRestriction {

    @Element(name = "can-post", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private Boolean canPost;

    @Element(name = "can-repost", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private Boolean canRepost;

    @Element(name = "href", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private String href;

    @Element(name = "restriction-code", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private String restrictionCode;

    @Element(name = "posting-limit", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private Integer postingLimit;

    @Element(name = "message", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private String blockingScreenMessage;

    @Element(name = "messageDetails", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    private String confirmationScreenLimitMessage;

    /**
     * Posting is allowed unless the answer says it is not; an answer without the flag allows it.
     */
    public boolean isAllowed() {
        // A null flag gives true, TRUE gives true, and only an explicit FALSE gives false.
        return !Boolean.FALSE.equals(canPost);
    }

    /**
     * The message shown while posting is still allowed, such as how many ads are left.
     */
    public String getInfoMessage() {
        // Returns the same messageDetails field as getConfirmationScreenLimitMessage.
        return confirmationScreenLimitMessage;
    }

    /**
     * Unlike isAllowed, this returns the raw flag, which is null when the element was absent.
     */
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
