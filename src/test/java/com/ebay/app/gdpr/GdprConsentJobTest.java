package com.ebay.app.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import com.ebay.app.TestBackend;
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.gdpr.analytics.GdprAnalyticsImpl;
import com.ebay.app.gdpr.config.GdprConfig;
import com.ebay.app.gdpr.repository.GdprPreferencesImpl;
import com.ebay.app.gdpr.repository.GdprRepositoryImpl;
import com.ebay.app.gdpr.repository.SystemTimestampProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * GDPR consent with the remote flag bGdprEnabled on (set through the app's config overrides): loaded from the backend as the splash's
 * start-up task loads it while the stored consent is expired, then accepted as the dialog's button does.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprConsentJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void consentIsLoadedThenAcceptedAndStored() {
        AppInstance.getInstance().getSharedPreferences(AppSettingsManager.configOverridesKey, Context.MODE_PRIVATE)
                .edit().putString("bGdprEnabled", "true").commit();
        GdprRepositoryImpl repository = new GdprRepositoryImpl(new GdprConfig(false, FirebaseRemoteConfigManager.getConfig()),
                new GdprPreferencesImpl(), new SystemTimestampProvider());
        assertTrue(repository.observeConsentExpired().blockingFirst());
        ApiRepositoryImpl.getInstance().getGdprConsent().flatMapCompletable(repository::updateConsentData).blockingAwait();
        assertTrue(repository.observeGdprRequired().blockingFirst());

        new GdprDialogPresenter(new GdprDialogFragment(), repository, GdprAnalyticsImpl.INSTANCE).acceptAll();

        assertFalse(repository.observeGdprRequired().blockingFirst());
        assertFalse(repository.observeConsentExpired().blockingFirst());
        SharedPreferences stored = AppInstance.getInstance().getSharedPreferences("gdpr_preferences", Context.MODE_PRIVATE);
        assertEquals("BOstandin00consent", stored.getString("gdpr_consent_string", ""));
        assertEquals(1L, stored.getLong("gdpr_vendor_list_version", -1));
        assertTrue(stored.getBoolean("gdpr_accept_all", false));
    }
}
