package com.ebay.app.search;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.search.activities.PostersAdListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;

/** A seller's other ads: the seller's row on an ad's page lists the seller's ads under the seller's profile. */
@RunWith(RobolectricTestRunner.class)
public class SellersAdsJobTest {

    @Before
    public void resetBackend() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void sellersRowListsTheSellersAds() throws Exception {
        User user = User.start();
        user.tap("Done");

        user.tap("Celular usado con cargador");
        user.tap(R.id.profileContainerView);
        user.activity(PostersAdListActivity.class);
        user.sees("Luis");
        user.sees("Casa con jardín en Zapopan");
        assertNull(user.find("Ford Focus 2015"));
    }
}
