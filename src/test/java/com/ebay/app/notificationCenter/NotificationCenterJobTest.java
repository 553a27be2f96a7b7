package com.ebay.app.notificationCenter;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.notificationCenter.adaptor.NotificationAdapter;
import com.belrevex.notificationCenter.entity.Notification;
import com.belrevex.notificationCenter.entity.NotificationModel;
import com.belrevex.notificationCenter.fragment.NotificationsViewModel;
import com.belrevex.notificationCenter.welcome.NotificationItemView;
import com.ebay.app.TestBackend;
import com.ebay.app.common.activities.UniversalDeepLinkActivity;
import com.ebay.app.notificationCenter.activities.NotificationCenterActivity;
import com.ebay.app.notificationCenter.repositories.NotificationRepository;
import com.ebay.app.notificationCenter.utils.NotificationCenterUtils;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.LoginCredentials;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in seed user's notification centre: the home screen's start fetches the unread count,
 * the list shows the seed notifications, tapping one marks it read and opens its ad, deleting one
 * removes it on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserSeesReadsAndDeletesSeedNotifications() throws Exception {
        UserAccountManager.getInstance().login(new LoginCredentials("ana@example.com", "secret1"));
        TestBackend.idleUntil("log-in", 10000, () -> UserAccountManager.getInstance().isLoggedIn());

        // What HomeActivity.onStart does.
        NotificationCenterUtils.getInstance().updateForCurrentUser();
        int[] unread = {-1};
        NotificationRepository.getInstance().observeUnreadCount().subscribe(count -> unread[0] = count);
        TestBackend.idleUntil("the unread count", 10000, () -> unread[0] == 2);

        NotificationCenterActivity activity = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(com.belrevex.notificationCenter.R.id.notificationsRecyclerView);
        // The seed user's two notifications, newest first, then the app's welcome notification.
        TestBackend.idleUntil("the list", 10000, () -> list.getChildCount() == 3);
        NotificationItemView newest = (NotificationItemView) list.getChildAt(0);
        NotificationItemView older = (NotificationItemView) list.getChildAt(1);
        assertEquals("Nuevos anuncios en Autos", newest.titleTextView.getText().toString());
        assertEquals("Nissan Versa 2019", older.bodyTextView.getText().toString());
        // Opening the list marks everything seen: the count drops here and on the backend.
        TestBackend.idleUntil("the count reset", 10000, () -> unread[0] == 0);
        TestBackend.idleUntil("the backend's count reset", 10000, () -> notifications().optInt("unreadCount", -1) == 0);

        older.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UniversalDeepLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getData().toString().endsWith("/ads/1002"));
        TestBackend.idleUntil("the notification read", 10000, () -> seed(1).optBoolean("read"));
        assertFalse(seed(0).optBoolean("read"));

        // Swiping is off in this app's set-up; the fragment's view model does what a swipe and
        // the snackbar's end do.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        NotificationsViewModel viewModel = ViewModelProviders.of(fragment).get(NotificationsViewModel.class);
        Notification first = ((NotificationModel) ((NotificationAdapter) list.getAdapter()).getItem(0)).getNotification();
        viewModel.deleteLocally(first);
        viewModel.deleteNotification(first);
        TestBackend.idleUntil("the deletion", 10000, () -> notifications().optJSONArray("notifications").length() == 1);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private static JSONObject seed(int index) {
        return notifications().optJSONArray("notifications").optJSONObject(index);
    }

    /** The backend's notification centre as the signed-in user sees it. */
    private static JSONObject notifications() {
        try {
            UserAccountManager user = UserAccountManager.getInstance();
            HttpURLConnection connection = (HttpURLConnection) new URL(TestBackend.url() + "/papi/v1/notificationCenter").openConnection();
            connection.setRequestProperty("X-ECG-Authorization-User",
                    "id=\"" + user.getUserId() + "\", token=\"" + user.getUserToken() + "\"");
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
