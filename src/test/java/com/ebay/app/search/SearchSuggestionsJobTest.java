package com.ebay.app.search;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.home.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Search suggestions and recent searches: part of a seed ad's title typed in home's search box
 * offers the whole word; the search it runs shows among the recent searches afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsJobTest {

    @Test
    public void typingOffersSuggestionsAndAPastSearchShowsAmongRecentOnes() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "nis");
        user.tap("nissan");
        user.sees("Nissan Versa 2019");

        user.back().activity(HomeActivity.class);
        user.tap(R.id.home_search_edittext);
        user.sees("'nissan'");
    }
}
