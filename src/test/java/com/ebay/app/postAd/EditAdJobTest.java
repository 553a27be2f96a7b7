package com.ebay.app.postAd;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.postAd.activities.EditAdActivity;
import com.ebay.app.postAd.transmission.PostAdService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ebay.app.postAd.PostAdJobTest.backendHolds;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Editing an ad from its row in My Ads: the upload runs in the background and ends with the
 * success notification, which opens the edited ad. A wanted ad's form, which shows no price, is
 * taken without one.
 */
@RunWith(RobolectricTestRunner.class)
public class EditAdJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void signedInUserEditsTheTitleOfHerAd() throws Exception {
        User user = User.start().signIn("ana@example.com", "secret1");
        user.openDrawer().tap(user.scrollTo("My ads"));
        // her wanted ad's form shows no price, and takes the post without one: the terms to accept show
        edit(user, "Busco laptop para estudiante");
        assertNull("a wanted ad's price shows", user.find(R.id.price_text));
        user.tap(R.id.post_ad_button).tap(R.id.dialog_button_negative);

        user.back(); // one back from the form returns to My ads, which opened it
        user.activity(MyAdsActivity.class);
        edit(user, "Ford Focus 2015");

        user.type(R.id.titleEditText, "Ford Focus 2015 como nuevo").tap(R.id.post_ad_button).tap(R.id.dialog_button_positive);
        user.tapNotification("Ford Focus 2015 como nuevo");
        user.sees("Ford Focus 2015 como nuevo");
        assertFalse("the upload service still runs", user.runs(PostAdService.class));
        user.waitFor("the new title on the backend", () -> backendHolds("/api/ads/1001", "Ford Focus 2015 como nuevo"));
    }

    /** Opens the edit form of the signed-in seed user's ad of this title from its row in My Ads. */
    private static void edit(User user, String title) throws InterruptedException {
        View row = user.scrollTo(title);
        while (row.findViewById(R.id.action_button) == null) {
            row = (View) row.getParent();
        }
        user.tap(row.findViewById(R.id.action_button));
        user.activity(EditAdActivity.class);
        user.sees(title);
    }
}
