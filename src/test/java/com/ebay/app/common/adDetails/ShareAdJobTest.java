/*
 * Registers a notes app for plain-text SEND intents before the app starts, so that it is among the
 * device's sharing apps. The test then searches for the house ad and opens it. Tapping the share
 * row and then that app's entry hands an intent to the host. The test reads that intent back to
 * check its target package, subject and text.
 */
package com.ebay.app.common.adDetails;

import android.content.Intent;
import android.content.IntentFilter;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing an ad: the ad page's share button offers the device's sharing apps and hands the chosen one the ad's title and link. */
@RunWith(RobolectricTestRunner.class)
public class ShareAdJobTest {

    @Test
    public void shareHandsTheAdsTitleAndLink() throws Exception {
        TestBackend.reset();
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        User.deviceHasApp("com.example.notes", send);
        User user = User.start();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "casa").pressAction(R.id.home_search_edittext);
        user.tap("Casa con jardín en Zapopan");

        // The notes app's entry is picked by the text com.example.notes.MainActivity that the list
        // shows for it.
        user.tap(user.scrollTo("Share this ad")).tap("com.example.notes.MainActivity");
        Intent shared = user.handedToHost().get(0);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.notes", shared.getComponent().getPackageName());
        // endsWith lets the subject carry a prefix before the ad's title.
        assertTrue(shared.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Casa con jardín en Zapopan"));
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The expected link is built from TestBackend.url(), so it follows whatever base URL the
        // backend runs on.
        assertTrue(text, text.contains("Casa con jardín en Zapopan") && text.contains(TestBackend.url() + "/ads/1004"));
    }
}
