package com.ebay.app.postAd;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.postAd.activities.PostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An ad left unposted is kept as a draft: its reminder fires later as a notification, whose tap
 * opens the post form with the draft.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAdDraftJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void theReminderOfAnUnpostedAdOpensItsDraft() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap("Post");
        user.type(R.id.titleEditText, "Bicicleta de montaña").home();

        user.fireAlarms();
        // expanded, the reminder still reads its message
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        user.waitFor("the expanded reminder with the ad's title", () -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains("Bicicleta de montaña")));
        user.tapNotification("Bicicleta de montaña");
        // the form offers the kept draft; the user takes it
        user.activity(PostActivity.class);
        assertEquals(R.id.create_new_ad_text, user.sees(user.activity().getString(R.string.CreateNewListing)).getId());
        user.sees(user.activity().getString(R.string.ContinueDraft));
        user.tap(R.id.saved_draft);
        assertEquals(R.id.titleEditText, user.sees("Bicicleta de montaña").getId());
    }
}
