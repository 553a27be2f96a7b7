package com.ebay.app.settings;

import android.content.Intent;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.settings.activities.SettingsActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.LoginCredentials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Logging out through the settings screen's logout row. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserLogsOutFromSettings() throws Exception {
        UserAccountManager accounts = UserAccountManager.getInstance();
        accounts.login(new LoginCredentials("ana@example.com", "secret1"));
        TestBackend.idleUntil("the sign-in", 15000, accounts::isLoggedIn);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(AppInstance.getInstance(), SettingsActivity.class)).setup().get();
        TestBackend.idleUntil("the logout row", 10000, () -> settings.findViewById(R.id.logoutButton) != null);
        assertEquals("Signed in as ana@example.com", ((TextView) settings.findViewById(R.id.logoutMessage)).getText().toString());
        settings.findViewById(R.id.logoutButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(accounts.isLoggedIn());
        assertEquals("", accounts.getUserId());
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
