package com.ebay.app.common.adDetails;

import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** An ad opened from the search results shows the backend's details, then the similar ads of its category. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailsJobTest {

    @Test
    public void showsTheAdAndItsSimilarAds() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "nissan").pressAction(R.id.home_search_edittext);
        user.tap("Nissan Versa 2019");

        // title, price, place and description of ad 1002, then the similar ad of its category
        user.sees("189,000");
        user.sees("Guadalajara, Jalisco");
        user.sees("Poco kilometraje, aire acondicionado.");
        user.scrollTo("Ford Focus 2015");
        // its card shows the price whole, digits and all
        TextView price = (TextView) user.sees("145,000");
        assertTrue("the similar ad's price is cut", price.getHeight() >= price.getLayout().getHeight());
    }
}
