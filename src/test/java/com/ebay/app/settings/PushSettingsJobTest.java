/*
 * Signs the seed user in and hands the messaging service a new push token, so the app subscribes
 * the device on the backend. It then opens settings and turns saved-search alerts off. The switch
 * is checked in the app's shared push preferences and on the backend, where the saved-search
 * subscription must go while the chat one stays.
 */
package com.ebay.app.settings;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.notifications.models.Notification;
import com.ebay.app.common.push.SharedPushPreferences;
import com.ebay.app.common.push.fcm.EcgFcmMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Switching a push type off with its toggle on the settings screen, reached from My Ads' menu. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void savedSearchAlertsAreSwitchedOff() throws Exception {
        User user = User.start();
        user.signIn("ana@example.com", "secret1");
        // The token arrives after sign-in, so the subscription the next line waits for is the
        // signed-in user's.
        Robolectric.buildService(EcgFcmMessagingService.class).create().get().onNewToken("fcm-token-8Hw4");
        user.waitFor("the push subscription", () -> TestBackend.pushSubscriptions().contains("[\"SEARCHALERTS\", \"PUSH\", \"501\"]"));
        user.openDrawer().tap("My ads").menu(R.id.action_settings);
        assertTrue(new SharedPushPreferences().getEnabledTypes().contains(Notification.Type.SEARCH_ALERTS));

        // a type the device holds no push id for: the app asks to delete none, and none goes
        user.tap(user.activity().getString(R.string.settings_push_bump_up));
        user.tap(user.activity().getString(R.string.settings_push_saved_search));

        assertFalse(new SharedPushPreferences().getEnabledTypes().contains(Notification.Type.SEARCH_ALERTS));
        // The backend change is not there when the tap returns, so this polls with a limit instead
        // of asserting at once.
        TestBackend.idleUntil("saved-search push off on the backend", 10000, () -> !TestBackend.pushSubscriptions().contains("SEARCHALERTS"));
        assertTrue(TestBackend.pushSubscriptions().contains("[\"CHATMESSAGE\", \"PUSH\", \"501\"]"));
    }
}
