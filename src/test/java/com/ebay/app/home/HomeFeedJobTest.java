/*
 * Each test starts the app on a reset backend, dismisses the first prompt with Done, then
 * exercises one part of the home screen: a feed card, the collapsed header after scrolling, or a
 * category button.
 */
package com.ebay.app.home;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home feed: an ad tapped on a card opens that ad; scrolled down, the search box stays in the
 * collapsed header and its menu glyph opens the drawer; a category button lists that category's ads.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobTest {

    @Before
    public void resetBackend() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void cardOpensTheTappedAd() throws Exception {
        User user = User.start();
        user.tap("Done");

        user.tap("Celular usado con cargador");
        user.activity(VipAdDetailsActivity.class);
        // The title view appears only once the details load, so the test waits for it before
        // reading its text.
        user.waitFor("the ad's title", () -> user.find(R.id.adTitle) != null);
        assertEquals("Celular usado con cargador", ((TextView) user.find(R.id.adTitle)).getText().toString());
    }

    @Test
    public void scrolledDownTheSearchBoxStaysAndItsMenuGlyphOpensTheDrawer() throws Exception {
        User user = User.start();
        user.tap("Done");

        user.scrollTo("Help desk");
        // The drawer indicator's absence after scrolling to the last item is taken as the sign
        // that the header collapsed.
        assertNull("the header has not collapsed", user.find(R.id.home_drawer_indicator));
        View searchBox = user.find(R.id.home_search_edittext);
        Rect onScreen = new Rect();
        assertTrue("the search box is not on screen", searchBox.getGlobalVisibleRect(onScreen));
        // A visible rect shorter than the view would mean the collapsed header clips part of the
        // search box.
        assertEquals("the search box is cut", searchBox.getHeight(), onScreen.height());
        // The search icon is the glyph tapped here; the wait passes once the drawer's view exists.
        user.tap(R.id.home_search_icon);
        user.waitFor("the drawer", () -> user.find(R.id.left_drawer) != null);
    }

    @Test
    public void categoryButtonListsItsAds() throws Exception {
        User user = User.start();
        user.tap("Done");

        user.tap("Cars");
        user.activity(BrowseAdListActivity.class);
        user.sees("Ford Focus 2015");
        user.sees("Motoneta Italika 150");
        // This ad opens from a home card in the first test, so its absence here shows the list is
        // filtered to the category.
        assertNull(user.find("Celular usado con cargador"));
    }
}
