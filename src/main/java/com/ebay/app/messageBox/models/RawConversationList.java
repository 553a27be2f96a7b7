package com.ebay.app.messageBox.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.a_2;
import org.simpleframework.xml.e;
import org.simpleframework.xml.j;
import org.simpleframework.xml.n;

@n(a = "user-converstions", b = false)
@j(a = "http://www.belrevex.com/schema/user/v1", b = "user")
public class RawConversationList {

    @a_2(c = false)
    public String version;

    @a_2(c = false)
    public String locale;

    /**
     * Starts empty for the no-arg constructor. The other constructor replaces it with the caller's
     * list as is.
     */
    @e(b = "user-conversation", e = false, f = true)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public List<RawConversation> mRawConversations = new ArrayList<RawConversation>();

    public RawConversationList() {
    }

    public RawConversationList(@e(b = "user-conversation", f = true) List<RawConversation> conversations) {
        mRawConversations = conversations;
    }
}
