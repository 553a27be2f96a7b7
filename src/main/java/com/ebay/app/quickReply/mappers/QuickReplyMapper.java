/*
 * Turns raw quick-reply data into lists of CannedReply, either from a conversation payload or from
 * plain strings. mapFromRaw casts its argument to a conversation and hands it to mapConversation,
 * which converts each raw reply in the order it appears.
 */
package com.ebay.app.quickReply.mappers;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.contactPoster.models.RawReplyToAdConversation;
import com.ebay.app.quickReply.models.CannedReply;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyMapper implements Mapper {
    @Override
    public Object mapFromRaw(Object object) {
        // Any argument that is not a RawReplyToAdConversation makes this cast throw
        // ClassCastException. A null argument passes through to mapConversation's empty-list case.
        return mapConversation((RawReplyToAdConversation) object);
    }

     private CannedReply mapReply(RawReplyToAdConversation.RawQuickReply reply) {
        return new CannedReply(reply.order, reply.id, reply.value);
    }

    public List<CannedReply> mapStrings(List<String> replies) {
        List<CannedReply> cannedReplies = new ArrayList<>();
        for (int i = 0; i < replies.size(); i++) {
            String placeholder = replies.get(i);
            // The list index serves as both order and ID
            cannedReplies.add(new CannedReply(i, i, placeholder));
        }
        return cannedReplies;
    }

    public List<CannedReply> mapConversation(RawReplyToAdConversation conversation) {
        List<CannedReply> cannedReplies = new ArrayList<CannedReply>();

        // A null conversation or a null reply list gives an empty list, not null.
        if (conversation != null && conversation.quickReplies != null) {
            for (RawReplyToAdConversation.RawQuickReply reply : conversation.quickReplies) {
                cannedReplies.add(mapReply(reply));
            }
        }
        return cannedReplies;
    }
}
