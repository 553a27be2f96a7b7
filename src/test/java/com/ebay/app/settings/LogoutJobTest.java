package com.ebay.app.settings;

import com.ebay.app.InstanceIdOnDevice;
import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.userAccount.UserAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Logging out with the settings screen's logout row, settings reached from My Ads' menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserLogsOutFromSettings() throws Exception {
        // as on a phone, the push token arrives at the first start, before the user signs in
        User user = User.start();
        InstanceIdOnDevice.newToken("fcm-token-3Kd9");
        user.signIn("ana@example.com", "secret1");
        user.waitFor("the push subscription", () -> TestBackend.pushSubscriptions().contains("\"PUSH\", \"501\"]"));
        user.openDrawer().tap("My ads").menu(R.id.action_settings);
        user.sees("Signed in as ana@example.com");

        user.tap(user.activity().getString(R.string.Logout));

        user.activity(HomeActivity.class);
        assertFalse(UserAccountManager.getInstance().isLoggedIn());
        assertEquals("", UserAccountManager.getInstance().getUserId());
        // signed in with e-mail and password, so no social login is in use
        assertFalse(UserAccountManager.getInstance().isUsingSocialLogin());
        user.openDrawer().sees(user.activity().getString(R.string.Login));
        // the device no longer gets the user's push
        TestBackend.idleUntil("the push subscription's removal", 10000, () -> !TestBackend.pushSubscriptions().contains("\"501\"]"));

        // signing in again subscribes the device for that user
        user.signIn("luis@example.com", "secret2");
        user.waitFor("the second user's push subscription", () -> TestBackend.pushSubscriptions().contains("\"PUSH\", \"502\"]"));
    }
}
