package com.ebay.app.about;

import android.content.Intent;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.about.activities.AboutActivity;
import com.ebay.app.about.activities.CopyrightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The about screen, opened from the settings (My Ads' menu): its version, the support e-mail, and the page that one of its rows opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void aboutOpensFromTheSettingsAndItsCopyrightRowOpensTheLegalPage() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1");
        // About is reached only through the settings menu of the My ads screen, so each tap must
        // land on the screen the previous tap opened.
        user.openDrawer().tap(user.scrollTo("My ads")).menu(R.id.action_settings).tap(user.scrollTo("About"));
        user.activity(AboutActivity.class);
        assertEquals("1.0.0", ((TextView) user.activity().findViewById(R.id.aboutVersion)).getText().toString());

        user.tap(user.activity().getString(R.string.ContactAppSupport));
        // The mail is handed to the host asynchronously, so the test polls until something has
        // been handed before it reads the first entry.
        user.waitFor("the support e-mail", () -> !user.handedToHost().isEmpty());
        // The first handed intent carries the mail as its EXTRA_INTENT extra, and that inner
        // SENDTO intent is what gets checked.
        Intent mail = user.handedToHost().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data string doubles as the failure message so a mismatch shows the whole URI, and
        // the version appears in it percent-encoded.
        assertTrue(mail.getDataString(), mail.getDataString().contains("App%3A%201.0.0"));

        user.tap("Copyright");

        user.activity(CopyrightActivity.class);
        assertTrue(user.screen(), user.screen().contains("Legal information"));
    }
}
