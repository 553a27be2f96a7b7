package com.ebay.app.myAds;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** My ads: the signed-in seed user opens My Ads from the drawer, sees her ads, and opens one's page with its performance. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserSeesHerAdsAndOneAdsPerformance() throws Exception {
        for (int view = 0; view < 3; view++) {
            TestBackend.call("PUT", "/api/counters/ads/VIEW/1010");
        }
        User user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap(user.scrollTo("My ads"));
        user.sees("Busco laptop para estudiante");
        // the profile header's descriptors read with their words
        user.sees("Response rate: 100%");
        assertNull("a descriptor shows its icon without its words", user.find(", s"));
        assertNull("another user's ad in My Ads", user.find("Nissan Versa 2019"));

        user.tap(user.scrollTo("Laptop Lenovo ThinkPad"));
        user.activity(MyAdsAdDetailsActivity.class);
        user.sees("Views");
        user.sees("Replies");
        user.sees("Your ad is paused.");
        assertEquals("3", statValue(user, R.id.views_stat));
        assertEquals("0", statValue(user, R.id.replies_stat));
    }

    /** The number that a statistic of the page shows above its label. */
    private static String statValue(User user, int id) {
        return ((TextView) ((ViewGroup) user.find(id)).getChildAt(0)).getText().toString();
    }
}
