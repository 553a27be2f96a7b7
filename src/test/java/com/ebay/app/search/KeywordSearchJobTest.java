package com.ebay.app.search;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.search.activities.SearchAdListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/** Keyword search: a keyword typed in home's search box and sent shows the matching seed ads. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchJobTest {

    @Test
    public void keywordShowsMatchingAds() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "ford").pressAction(R.id.home_search_edittext);

        user.activity(SearchAdListActivity.class);
        user.sees("Ford Focus 2015");
        assertFalse(user.screen().contains("Nissan Versa 2019"));
    }
}
