package com.ebay.app.messageBox.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The unread chat messages of one conversation that a push notification shows: who wrote, the
 * ad's title and picture, and the message texts. Kept as XML in the notification store.
 */
@Root(name = "notification", strict = false)
public class MBNotification {

    @Element(name = "conversationId", required = false)
    public String mConversationId;

    @Element(name = "photoUrl", required = false)
    public String mPhotoUrl;

    @Element(name = "username", required = false)
    public String mUsername;

    @ElementList(name = "messages", entry = "message", required = false)
    public List<String> mMessages = new ArrayList<>();

    @Element(name = "adId", required = false)
    public String mAdId;

    @Element(name = "title", required = false)
    public String mTitle;

    public MBNotification() {
    }

    public MBNotification(String conversationId, String photoUrl, String username, String message, String adId, String title) {
        mConversationId = conversationId;
        mPhotoUrl = photoUrl;
        mUsername = username;
        mMessages.add(message);
        mAdId = adId;
        mTitle = title;
    }
}
