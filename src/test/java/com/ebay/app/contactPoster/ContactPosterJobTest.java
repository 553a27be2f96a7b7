package com.ebay.app.contactPoster;

import android.widget.EditText;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.contactPoster.activities.ContactPosterActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.LoginCredentials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactPosterJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserRepliesToAnAdByEmail() throws Exception {
        UserAccountManager.getInstance().login(new LoginCredentials("ana@example.com", "secret1"));
        TestBackend.idleUntil("log-in", 10000, () -> UserAccountManager.getInstance().isLoggedIn());
        Ad ad = null;
        for (Ad each : ApiRepositoryImpl.getDefault().getAdsByUser("502").execute().body().getAdList()) {
            if ("1002".equals(each.getId())) {
                ad = each;
            }
        }

        ContactPosterActivity activity = Robolectric.buildActivity(ContactPosterActivity.class,
                new ContactPosterIntentFactory().createContactIntent(ad)).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("Ana");
        ((EditText) activity.findViewById(R.id.your_message)).setText("¿Acepta cambios?");
        shadowOf(activity).clickMenuItem(R.id.email_reply_send_button);

        TestBackend.idleUntil("the reply in the outbox", 10000, () -> {
            try {
                String outbox = TestBackend.call("GET", "/_test/outbox");
                return outbox.contains("reply-to-ad") && outbox.contains("Acepta cambios");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(TestBackend.call("GET", "/_test/outbox").contains("luis@example.com"));
    }
}
