package com.ebay.app.messageBox;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class InviteLinkTracker {

    /**
     * Created lazily on the first getInstance call.
     */
    private static InviteLinkTracker instance;

    public static InviteLinkTracker getInstance() {
        if (instance == null) {
            instance = new InviteLinkTracker();
        }
        return instance;
    }

    /**
     * @param conversationId the conversation ID passed into the deep link
     *
     * Save the invite link tracking information in Shared Preferences
     */
    public void trackInvite(Context context, String conversationId) {
        // Only one invite is kept; a new call overwrites the previous id and time.
        SharedPreferences settings = context.getSharedPreferences("BuyerInviteLinkTracker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("MessageBoxInviteLinkTrackingConversationId", conversationId);
        editor.putLong("MessageBoxInviteLinkTrackingDate", new Date().getTime());
        editor.apply();
    }

    /**
     * @param conversationId the finished conversation ID
     * @return True if a valid invite link, false if not
     *
     * Check if a tracked invite link matches the conversation ID. If it matches, clear the invite
     * link tracking information from Shared Preferences and ensure the invite link date is
     * within ten minutes.
     */
    public boolean consumeInvite(Context context, String conversationId) {
        SharedPreferences settings = context.getSharedPreferences("BuyerInviteLinkTracker", Context.MODE_PRIVATE);

        String trackingConversationId = settings.getString("MessageBoxInviteLinkTrackingConversationId", null);
        // -1 marks a missing date.
        long trackingDate = settings.getLong("MessageBoxInviteLinkTrackingDate", -1);

        // Ignore any non-tracking related cases
        if (trackingConversationId == null || trackingDate == -1) {
            return false;
        }
        // The final conversation ID does not match the tracking conversation ID. Not a valid invite link.
        else if (!trackingConversationId.equals(conversationId)) {
            return false;
        }

        // The difference is in milliseconds; 600000 ms is ten minutes. Tracking is cleared on any
        // id match, expired or not, so an invite is consumed at most once.
        long difference = new Date().getTime() - new Date(trackingDate).getTime();

        SharedPreferences.Editor editor = settings.edit();
        editor.remove("MessageBoxInviteLinkTrackingConversationId");
        editor.remove("MessageBoxInviteLinkTrackingDate");
        editor.apply();

        // ensure the time difference is within ten minutes
        return difference <= 600000L;
    }
}
