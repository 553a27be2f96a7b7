/*
 * Holds the list of canned replies it was given and returns that same list from getReplies.
 */
package com.ebay.app.quickReply.data;

import java.util.List;

import com.ebay.app.quickReply.models.CannedReply;

public class QuickReplyList {
    private final List<CannedReply> replies;

    public QuickReplyList(List<CannedReply> replies){
        this.replies = replies;
    }

    public List<CannedReply> getReplies() {
        return replies;
    }
}
