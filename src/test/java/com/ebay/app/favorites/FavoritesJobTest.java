package com.ebay.app.favorites;

import androidx.appcompat.widget.Toolbar;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.favorites.activities.FavoritesActivity;
import com.ebay.app.userAccount.UserAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user adds an ad to the favourites from its page, and removes it there: the backend's watchlist follows. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Test
    public void addsListsAndRemovesAFavourite() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.signIn("ana@example.com", "secret1").tap("Cancel"); // the location prompt that home shows then
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "nissan").pressAction(R.id.home_search_edittext);
        user.tap("Nissan Versa 2019");
        assertEquals(R.drawable.ic_favorite_border, favoriteIcon(user));
        user.menu(R.id.action_favorite);
        user.waitFor("the filled favourite icon", () -> favoriteIcon(user) == R.drawable.ic_favorite_filled);
        user.waitFor("the ad in the backend's watchlist", () -> watchlist().contains("id=\"1002\""));
        user.back().back().openDrawer().tap("Favorites");
        user.activity(FavoritesActivity.class);
        user.sees("Nissan Versa 2019");
        user.tap("Nissan Versa 2019");

        user.menu(R.id.action_favorite);
        user.waitFor("the ad out of the backend's watchlist", () -> !watchlist().contains("id=\"1002\""));
    }

    /** The resource that the ad page's favourite action shows. */
    private static int favoriteIcon(User user) {
        Toolbar toolbar = (Toolbar) user.find(view -> view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(R.id.action_favorite) != null);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId();
    }

    /** The signed-in user's watchlist as the backend answers it. */
    private static String watchlist() {
        try {
            return TestBackend.callAsUser("GET", "/api/users/" + UserAccountManager.getInstance().getUserId() + "/watchlist");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
