package com.ebay.app.myAds;

import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        User user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap(user.scrollTo("My ads"));
        user.sees("Busco laptop para estudiante");
        assertNull("another user's ad in My Ads", user.find("Nissan Versa 2019"));

        user.tap(user.scrollTo("Laptop Lenovo ThinkPad"));
        user.activity(MyAdsAdDetailsActivity.class);
        user.sees("Views");
        user.sees("Replies");
        user.sees("Your ad is paused.");
    }
}
