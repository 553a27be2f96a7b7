package com.ebay.app.contactPoster;

import android.content.Intent;
import android.content.IntentFilter;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.home.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Calling and texting a seller from the ad page, on a device with a dialer and a messaging app:
 * the phone button asks for the terms and an account, then hands the seller's number to the
 * dialer (the backend counts the view and the call); the SMS button hands it to the messaging app;
 * an ad with call tracking dials the number that the backend reveals.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAndTextJobTest {

    @Test
    public void callTextAndRevealTheSellersNumber() throws Exception {
        TestBackend.reset();
        User.deviceHasApp("com.example.dialer", new IntentFilter(Intent.ACTION_DIAL));
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        sms.addDataScheme("smsto");
        User.deviceHasApp("com.example.messaging", sms);
        User user = User.start();
        openAd(user, "nissan", "Nissan Versa 2019");

        user.tap(R.id.ad_details_bottom_button_phone).tap("Accept").logIn("ana@example.com", "secret1");
        user.waitFor("the dialer", () -> !user.handedToHost().isEmpty());
        assertEquals(Intent.ACTION_DIAL, user.handedToHost().get(0).getAction());
        assertEquals("tel:3398765432", user.handedToHost().get(0).getDataString());
        String counters = TestBackend.call("GET", "/_test/counters/1002");
        assertTrue(counters, counters.contains("\"phone\": 1") && !counters.contains("\"view\": 0") && counters.contains("\"view\""));

        user.tap(R.id.ad_details_bottom_button_sms);
        user.waitFor("the messaging app", () -> user.handedToHost().size() == 2);
        assertEquals("smsto:3398765432", user.handedToHost().get(1).getDataString());

        // the house's ad has call tracking: its number comes from the backend
        user.back().back().activity(HomeActivity.class);
        openAd(user, "casa", "Casa con jardín en Zapopan");
        user.tap(R.id.ad_details_bottom_button_phone);
        user.waitFor("the dialer", () -> user.handedToHost().size() == 3);
        assertEquals("tel:+523398765432", user.handedToHost().get(2).getDataString());
    }

    private static void openAd(User user, String keyword, String title) throws InterruptedException {
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, keyword).pressAction(R.id.home_search_edittext);
        user.tap(title).sees("Ad ID: " + (title.startsWith("Nissan") ? "1002" : "1004"));
    }
}
