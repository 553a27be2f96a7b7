package com.ebay.app.notificationCenter;

import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.notificationCenter.activities.NotificationCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * A signed-in seed user's notification centre: home's badge counts the unread notifications, the
 * centre lists them and opening it marks them seen; tapping one marks it read and hands its link to
 * the app's deep link router. (Deleting is off in this app's set-up of the centre.) A guest's centre
 * holds only its welcome, with no error.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterJobTest {

    @Test
    public void signedInUserSeesAndReadsTheSeedNotifications() throws Exception {
        TestBackend.reset();
        User user = User.start().signIn("ana@example.com", "secret1");
        user.waitFor("the unread count on home's badge", () -> user.find(R.id.count) != null
                && "2".equals(((TextView) user.find(R.id.count)).getText().toString()));

        user.tap(R.id.notification_badge).activity(NotificationCenterActivity.class);
        user.sees("Nuevos anuncios en Autos");
        user.sees("Nissan Versa 2019");
        user.waitFor("the backend's count reset", () -> notifications().optInt("unreadCount", -1) == 0);

        user.tap("Nissan Versa 2019");
        user.waitFor("the notification read", () -> seed(1).optBoolean("read"));
        assertFalse(seed(0).optBoolean("read"));
        // its link opens the ad
        user.sees("Poco kilometraje, aire acondicionado.");
    }

    @Test
    public void guestOpensTheCentreWithoutAnError() throws Exception {
        User user = User.start();
        user.openDrawer().tap(user.scrollTo("Notifications")).activity(NotificationCenterActivity.class);
        user.sees("Welcome to your notifications");
        assertNull("the centre shows an error", ShadowToast.getLatestToast());
    }

    private static JSONObject seed(int index) {
        return notifications().optJSONArray("notifications").optJSONObject(index);
    }

    /** The backend's notification centre as the signed-in user sees it. */
    private static JSONObject notifications() {
        try {
            return new JSONObject(TestBackend.callAsUser("GET", "/papi/v1/notificationCenter"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
