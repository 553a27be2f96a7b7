/*
 * Runs two keyword searches from home as a guest, each resetting the backend itself because there
 * is no shared set-up. The first types a word and checks that the search box shows it above the
 * open suggestions panel, then sends it with the keyboard's action key. The results must show the
 * matching Ford ad but not the Nissan one. The second sends a word that matches nothing and checks
 * that the no-results text lies within the root view's height.
 */
package com.ebay.app.search;

import android.view.View;
import android.widget.EditText;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.search.activities.SearchAdListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Keyword search: a keyword typed in home's search box and sent shows the matching seed ads, or says that none match. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchJobTest {

    @Test
    public void keywordShowsMatchingAds() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "ford");

        // the typed word shows in the search box, on screen above the open suggestions panel
        View panel = user.find(R.id.expanded_search_container);
        EditText field = (EditText) user.find(R.id.home_search_edittext);
        // Both views are asserted present before their positions are read, so a missing view fails
        // with a message rather than a NullPointerException.
        assertTrue("the suggestions panel is not open", panel != null);
        assertTrue("the search box is not shown", field != null);
        int[] fieldAt = new int[2];
        int[] panelAt = new int[2];
        // Window coordinates: a y of 0 or more means the box's top isn't pushed above the window.
        field.getLocationInWindow(fieldAt);
        panel.getLocationInWindow(panelAt);
        assertTrue("the search box lies off the screen", fieldAt[1] >= 0);
        // The box's bottom edge must be at or above the panel's top edge.
        assertTrue("the panel covers the search box", fieldAt[1] + field.getHeight() <= panelAt[1]);
        assertEquals("ford", field.getText().toString());
        // Sends the search with the field's keyboard action, not a button.
        user.pressAction(R.id.home_search_edittext);

        user.activity(SearchAdListActivity.class);
        user.sees("Ford Focus 2015");
        assertFalse(user.screen().contains("Nissan Versa 2019"));
    }

    @Test
    public void keywordWithoutMatchesSaysSo() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "bicicleta").pressAction(R.id.home_search_edittext);

        View none = user.sees(user.activity(SearchAdListActivity.class).getString(R.string.NoResults));
        int[] at = new int[2];
        none.getLocationInWindow(at);
        // The text's bottom edge must fit within the root view's height.
        assertTrue("\"No results\" lies below the screen", at[1] + none.getHeight() <= none.getRootView().getHeight());
    }
}
