/*
 * Turns on the consent flag through the overrides preferences before the app starts, checks the
 * consent dialog's text, accepts it, then reads back what acceptance stored in the
 * gdpr_preferences file.
 */
package com.ebay.app.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.utils.AppSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * GDPR consent with the remote flag bGdprEnabled on through the app's config overrides: the start
 * loads the consent from the backend and shows its dialog, which the user accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprConsentJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void consentIsShownAtTheStartThenAcceptedAndStored() throws Exception {
        // The override must be written before User.start, since the start is when consent is
        // loaded; commit writes synchronously, unlike apply.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettingsManager.configOverridesKey, Context.MODE_PRIVATE)
                .edit().putString("bGdprEnabled", "true").commit();
        User user = User.start();
        // The message resource is a format string whose argument is the second string resource, so
        // the expected text is built the same way.
        user.sees(user.activity().getString(R.string.gdprMessageStart, user.activity().getString(R.string.gdprMessageEnd)));

        user.tap(user.activity().getString(R.string.gdprAccept));

        // A null find means the accept button is gone, that is, the dialog has closed.
        assertNull(user.find(R.id.gdprAcceptButton));
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("gdpr_preferences", Context.MODE_PRIVATE);
        assertEquals("BOstandin00consent", stored.getString("gdpr_consent_string", ""));
        // The defaults passed to the getters differ from the expected values, so a missing key
        // fails the check instead of passing by default.
        assertEquals(1L, stored.getLong("gdpr_vendor_list_version", -1));
        assertTrue(stored.getBoolean("gdpr_accept_all", false));
    }
}
