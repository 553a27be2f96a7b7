package com.ebay.app.home;

import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.search.activities.SearchAdListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;

/**
 * The search location: home's location chip opens the location dialog; the location chosen there is
 * home's and the searches', which go on in its parent location where it holds few ads.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationJobTest {

    @Before
    public void resetBackend() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void chosenLocationIsHomesAndTheSearches() throws Exception {
        User user = User.start();
        user.tap("Done");

        user.tap(R.id.home_location_container);
        user.type(R.id.quick_filter_edit_text, "Zap");
        user.tap("Zapopan").tap("Done");
        user.waitFor("Zapopan as home's location", () -> "Zapopan".equals(((TextView) user.find(R.id.home_location_text)).getText().toString()));

        user.type(R.id.home_search_edittext, "e").pressAction(R.id.home_search_edittext);
        user.activity(SearchAdListActivity.class);
        user.sees("Casa con jardín en Zapopan");
        // fewer than a page there: the search goes on in the parent location, under a header
        user.sees("2 more ads were found nearby.");
        user.sees("Nissan Versa 2019");
        assertNull(user.find("Celular usado con cargador"));
    }
}
