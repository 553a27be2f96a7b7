package com.ebay.app.postAd;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Editing an ad from its row in My Ads: the upload runs in the background and ends with the
 * success notification, which opens the edited ad; the form opens with the ad's price. A wanted
 * ad's form, which shows no price, is taken without one, and the ad doesn't turn free.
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
        // the form opens with the ad's price and its type, and takes the post: the terms to accept show
        edit(user, "Departamento amueblado en renta");
        assertEquals("12,000", ((TextView) user.find(R.id.price_text)).getText().toString());
        assertEquals("Fixed price", ((TextView) user.find(R.id.price_type_label)).getText().toString());
        user.tap(R.id.post_ad_button).tap(R.id.dialog_button_negative);

        user.back(); // one back from the form returns to My ads, which opened it
        user.activity(MyAdsActivity.class);
        ((RecyclerView) user.find(view -> view instanceof RecyclerView)).scrollToPosition(0); // the list stayed scrolled down: up to its top
        user.settle();
        // her wanted ad's form shows no price, and takes the post without one; the ad doesn't turn free
        edit(user, "Busco laptop para estudiante");
        assertNull("a wanted ad's price shows", user.find(R.id.price_text));
        user.type(R.id.titleEditText, "Busco laptop para la escuela").tap(R.id.post_ad_button).tap(R.id.dialog_button_positive);
        user.tapNotification("Busco laptop para la escuela");
        user.sees("Busco laptop para la escuela");
        assertFalse("the upload service still runs", user.runs(PostAdService.class));
        assertNull("the wanted ad reads as free", user.find(user.activity().getString(R.string.Free)));
        user.waitFor("the new title on the backend", () -> backendHolds("/api/ads/1007", "Busco laptop para la escuela"));
        assertTrue("the wanted ad lost its price on the backend", backendHolds("/api/ads/1007", "<types:amount>6000<"));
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
