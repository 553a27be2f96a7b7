package com.ebay.app.postAd;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.postAd.activities.EditAdActivity;
import com.ebay.app.postAd.transmission.PostAdService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ebay.app.postAd.PostAdJobTest.backendHolds;
import static org.junit.Assert.assertFalse;

/**
 * Editing an ad from its row in My Ads: the upload runs in the background and ends with the
 * success notification, which opens the edited ad.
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
        View row = user.scrollTo("Ford Focus 2015");
        while (row.findViewById(R.id.action_button) == null) {
            row = (View) row.getParent();
        }
        user.tap(row.findViewById(R.id.action_button));
        user.activity(EditAdActivity.class);
        user.sees("Ford Focus 2015");

        user.type(R.id.titleEditText, "Ford Focus 2015 como nuevo").tap(R.id.post_ad_button).tap(R.id.dialog_button_positive);
        user.tapNotification("Ford Focus 2015 como nuevo");
        user.sees("Ford Focus 2015 como nuevo");
        assertFalse("the upload service still runs", user.runs(PostAdService.class));
        user.waitFor("the new title on the backend", () -> backendHolds("/api/ads/1001", "Ford Focus 2015 como nuevo"));
    }
}
