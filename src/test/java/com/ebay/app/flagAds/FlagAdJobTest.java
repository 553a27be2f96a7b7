/*
 * Searches for an ad, opens its page, scrolls to the report link, waits for the report dialog to
 * fill its reason list, picks the first reason and enters an e-mail, then polls the backend's flag
 * log until the report appears.
 */
package com.ebay.app.flagAds;

import android.widget.RadioGroup;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Reports an ad from its page: the report dialog's first reason and an e-mail reach the backend. */
@RunWith(RobolectricTestRunner.class)
public class FlagAdJobTest {

    @Test
    public void reportsAnAd() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "nissan").pressAction(R.id.home_search_edittext);
        user.tap("Nissan Versa 2019").tap(user.scrollTo("Report ad"));

        // The reasons are added to the RadioGroup after the dialog opens, so the test waits for at
        // least one child; the instanceof check also guards the cast while the view is still
        // absent.
        user.waitFor("the report dialog's reasons", () -> user.find(R.id.flag_options) instanceof RadioGroup
                && ((RadioGroup) user.find(R.id.flag_options)).getChildCount() > 0);
        // Checks that the visible Cancel text belongs to the view with the cancel id.
        assertEquals(R.id.cancel, user.sees(user.activity().getString(R.string.Cancel)).getId());
        user.tap(((RadioGroup) user.find(R.id.flag_options)).getChildAt(0));
        user.type(R.id.flag_email_input, "pepe@example.com").tap(R.id.done);

        user.waitFor("the report in the backend", () -> {
            try {
                String flags = TestBackend.call("GET", "/_test/flags");
                // All three parts must match: the ad's id, the reason sent for the first option,
                // and the e-mail typed.
                return flags.contains("\"adId\": \"1002\"") && flags.contains("InappropriateContent") && flags.contains("pepe@example.com");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
