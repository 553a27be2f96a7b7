package com.ebay.app.messageBox.push.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import com.ebay.app.messageBox.MessageSender;

/**
 * Sends the reply typed (or picked) in a chat notification to the conversation that the
 * notification's reply action names.
 */
public class ConversationRemoteInputReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        CharSequence reply = results != null ? results.getCharSequence("remote_reply") : null;
        String conversationId = intent.getStringExtra("conversation_id");
        if (!TextUtils.isEmpty(reply) && !TextUtils.isEmpty(conversationId)) {
            new MessageSender().sendMessageById(conversationId, reply.toString());
        }
    }
}
