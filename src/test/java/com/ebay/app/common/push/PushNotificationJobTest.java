package com.ebay.app.common.push;

import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.push.fcm.EcgFcmMessagingService;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat message pushed to the app while it is in the background, handed to the app's messaging
 * service as the host does, shows a notification whose tap opens that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {

    @Test
    public void aPushedChatMessageShowsANotificationThatOpensTheChat() throws Exception {
        TestBackend.reset();
        User user = User.start().signIn("ana@example.com", "secret1").home();

        Robolectric.buildService(EcgFcmMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com")
                        .addData("type", "3").addData("ConversationId", "c1").addData("AdId", "1001")
                        .addData("AdSubject", "Ford Focus 2015").addData("senderId", "502")
                        .addData("title", "Luis: ¿Acepta un cambio?").build());
        user.tapNotification("1 new message: Ford Focus 2015");
        user.activity(MessageBoxSdkChatActivity.class);
        user.sees("Hola, ¿sigue disponible?");
    }
}
