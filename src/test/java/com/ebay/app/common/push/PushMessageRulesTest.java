/*
 * One test calls MessageType.Companion.fromBundle directly on one-entry bundles built by the
 * bundle helper. The other feeds EcgFcmMessagingService three chat pushes built by chat and counts
 * the notifications that result. chat always sets the type, ad id, subject and sender, and it
 * leaves out the conversation id or the text when given null. Each push therefore differs only in
 * what it lacks. The push test resets the backend and signs a user in before sending anything.
 */
package com.ebay.app.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.push.PushProviderFactory.MessageType;
import com.ebay.app.common.push.fcm.EcgFcmMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules that pushed messages go through before a notification shows. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageRulesTest {

    @Test
    public void aPushsTypeIsReadByCodeOrNameUnderEitherKey() {
        // Code 3 under the lowercase key gives CHAT_MESSAGE, and so does the name CHATMESSAGE
        // under the capitalised key.
        assertEquals(MessageType.CHAT_MESSAGE, MessageType.Companion.fromBundle(bundle("type", "3")));
        assertEquals(MessageType.CHAT_MESSAGE, MessageType.Companion.fromBundle(bundle("Type", "CHATMESSAGE")));
        Bundle both = bundle("Type", "1");
        both.putString("type", "3");
        // When both keys are set, the capitalised Type wins: its 1 gives BUMP_UP, even though type
        // 3 would give CHAT_MESSAGE.
        assertEquals(MessageType.BUMP_UP, MessageType.Companion.fromBundle(both));
        // A name in the wrong case matches nothing, and an empty bundle also falls back to
        // UNKNOWN.
        assertEquals(MessageType.UNKNOWN, MessageType.Companion.fromBundle(bundle("type", "chatmessage")));
        assertEquals(MessageType.UNKNOWN, MessageType.Companion.fromBundle(new Bundle()));
    }

    @Test
    public void aChatPushWithoutItsConversationOrTextIsDropped() throws Exception {
        TestBackend.reset();
        User user = User.start().signIn("ana@example.com", "secret1").home();
        EcgFcmMessagingService service = Robolectric.buildService(EcgFcmMessagingService.class).create().get();

        // The first push lacks a conversation id and the second lacks text, so only the third
        // carries both.
        service.onMessageReceived(chat(null, "Luis: ¿Sigue en venta?"));
        service.onMessageReceived(chat("c1", null));
        service.onMessageReceived(chat("c1", "Luis: ¿Acepta un cambio?"));
        // pushes are handled one at a time, in order: the last one's notifications show its one message alone
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is matched by its EXTRA_TITLE, and String.valueOf turns a missing title
        // into the text null rather than throwing.
        user.waitFor("the last push's notification", () -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> "1 new message: Ford Focus 2015".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        // A third notification here would mean that one of the incomplete pushes had been shown.
        assertEquals("the summary and the conversation's own", 2, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * Builds a type 3 push for ad 1001, where null for either argument leaves out ConversationId
     * or title, and title carries the message text.
     */
    private static RemoteMessage chat(String conversationId, String text) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "3").addData("AdId", "1001").addData("AdSubject", "Ford Focus 2015").addData("senderId", "502");
        if (conversationId != null) {
            message.addData("ConversationId", conversationId);
        }
        if (text != null) {
            message.addData("title", text);
        }
        return message.build();
    }

    /**
     * Returns a bundle holding a single string entry, so that each key and value can be tried
     * alone.
     */
    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
