package com.ebay.app.favorites;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.networking.AuthorizationHeaderProvider;
import com.ebay.app.favorites.activities.FavoritesActivity;
import com.ebay.app.userAccount.UserAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A signed-in user adds an ad to the favourites from its page, sees it in the favourites list, and removes it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Test
    public void addsListsAndRemovesAFavourite() throws Exception {
        TestBackend.reset();
        User user = User.start();
        user.signIn("ana@example.com", "secret1");
        user.tap(R.id.home_search_edittext).type(R.id.home_search_edittext, "nissan").pressAction(R.id.home_search_edittext);
        user.tap("Nissan Versa 2019").menu(R.id.action_favorite);
        user.waitFor("the ad in the backend's watchlist", () -> watchlist().contains("id=\"1002\""));

        user.back().openDrawer().tap("Favorites");
        user.activity(FavoritesActivity.class);
        user.tap("Nissan Versa 2019").menu(R.id.action_favorite);
        user.waitFor("the ad out of the backend's watchlist", () -> !watchlist().contains("id=\"1002\""));
    }

    /** The signed-in user's watchlist as the backend answers it. */
    private static String watchlist() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(TestBackend.url() + "/api/users/"
                    + UserAccountManager.getInstance().getUserId() + "/watchlist").openConnection();
            connection.setRequestProperty("X-ECG-Authorization-User", new AuthorizationHeaderProvider().getAuthorizationHeaderForActiveSession());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
