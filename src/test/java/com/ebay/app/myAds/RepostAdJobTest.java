/*
 * Drives the app as the signed-in seed user from the drawer into My Ads, reposts her expired ad
 * from its row, and then polls the backend until that ad reads as active. The backend check reuses
 * PauseAndDeleteAdJobTest.backendHolds.
 */
package com.ebay.app.myAds;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ebay.app.myAds.PauseAndDeleteAdJobTest.backendHolds;

/** Repost: the seed user's expired ad, reposted from its row in My Ads, is active again. */
@RunWith(RobolectricTestRunner.class)
public class RepostAdJobTest {

    @Before
    public void setUp() throws Exception {
        // Returns the backend to its seed data, so the ad's state doesn't carry over from another
        // test.
        TestBackend.reset();
    }

    @Test
    public void expiredAdRepostedFromMyAdsIsActiveAgain() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap(user.scrollTo("My ads"));
        user.sees("Busco laptop para estudiante");
        // Scrolls her expired ad's row into view before the Repost text is looked up.
        user.scrollTo("Motocicleta Vento 250");
        user.tap(user.scrollTo(user.activity().getString(R.string.Repost)));
        user.sees(user.activity().getString(R.string.Reposted));
        // The Reposted text only shows the app's side. This waits until ad 1009 reads ACTIVE on
        // the backend.
        user.waitFor("the backend to repost the ad", () -> backendHolds("/api/ads/1009", ">ACTIVE<"));
    }
}
