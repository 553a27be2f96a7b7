package com.ebay.app.messageBox.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's conversations, in list order. {@link Editable} is the form that the conversation
 * repository keeps and changes.
 */
public class ConversationList implements Iterable<Conversation> {

    protected final List<Conversation> conversations = new ArrayList<>();

    /** A copy of the conversations, in list order. */
    public List<Conversation> getNativeList() {
        return new ArrayList<>(conversations);
    }

    public int size() {
        return conversations.size();
    }

    public Conversation get(int index) {
        return conversations.get(index);
    }

    /** The unread messages of all conversations together. */
    public int getTotalUnread() {
        int total = 0;
        for (Conversation conversation : conversations) {
            total += conversation.getNumberOfUnreadMessages();
        }
        return total;
    }

    @Override
    public Iterator<Conversation> iterator() {
        return conversations.iterator();
    }

    public static class Editable extends ConversationList {

        public void add(Conversation conversation) {
            conversations.add(conversation);
        }

        public boolean remove(Conversation conversation) {
            return conversations.remove(conversation);
        }

        public void set(int index, Conversation conversation) {
            conversations.set(index, conversation);
        }

        public void addAll(List<Conversation> list) {
            conversations.addAll(list);
        }

        public void addToBeginningOfList(List<Conversation> list) {
            conversations.addAll(0, list);
        }
    }
}
