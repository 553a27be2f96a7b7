/*
 * Walks a freshly started user from home's "More" button into the category browser and two levels
 * down the tree. It then checks that the last level's ad list holds an ad of that category. It
 * also checks that the list leaves out an ad from another category.
 */
package com.ebay.app.search.browse;

import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.search.browse.activities.BrowseActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;

/** Browse by category: from home's "more" button, down the category tree to a category's ads. */
@RunWith(RobolectricTestRunner.class)
public class BrowseByCategoryJobTest {

    @Before
    public void resetBackend() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void browsesDownToACategorysAds() throws Exception {
        User user = User.start();
        user.tap("Done");

        user.tap("More");
        user.activity(BrowseActivity.class);
        user.tap("Autos Y Vehículos");
        user.tap("Motos");
        user.activity(BrowseAdListActivity.class);
        user.sees("Motoneta Italika 150");
        // find returns null when no view shows the text, so this proves the list is narrowed to
        // the category and is not all ads.
        assertNull(user.find("Ford Focus 2015"));
    }
}
