package com.ebay.app.common.push;

import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.push.fcm.EcgFcmMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Registering for push: the token that Firebase's token service (the host's) hands the app, by
 * calling the app's messaging service as the host does, reaches the backend's push subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationJobTest {

    @Test
    public void aNewTokenReachesTheBackendsPushSubscription() throws Exception {
        TestBackend.reset();
        User user = User.start().signIn("ana@example.com", "secret1");

        Robolectric.buildService(EcgFcmMessagingService.class).create().get().onNewToken("fcm-token-7Qx2");
        // the device's subscription, under its token, holds the chat messages of the signed-in user
        user.waitFor("the subscription on the backend", () -> TestBackend.pushSubscriptions().contains("\"deviceid\": \"fcm-token-7Qx2\""));
        assertTrue(TestBackend.pushSubscriptions().contains("[\"CHATMESSAGE\", \"PUSH\", \"501\"]"));
    }
}
