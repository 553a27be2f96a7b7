package com.ebay.app.favorites;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import com.ebay.app.R;
import com.ebay.app.TestBackend;
import com.ebay.app.common.activities.SingleAdDetailsActivity;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.AuthorizationHeaderProvider;
import com.ebay.app.favorites.activities.FavoritesActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.LoginCredentials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.ebay.app.common.adDetails.AdDetailsJobTest.showWindow;
import static com.ebay.app.common.adDetails.AdDetailsJobTest.texts;

/** A signed-in user adds an ad to the favourites from its page, sees it in the list, and removes it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void addsListsAndRemovesAFavourite() throws Exception {
        UserAccountManager.getInstance().login(new LoginCredentials("ana@example.com", "secret1"));
        TestBackend.idleUntil("log-in", 20000, () -> UserAccountManager.getInstance().isLoggedIn());
        Activity adPage = Robolectric.buildActivity(SingleAdDetailsActivity.class,
                SingleAdDetailsActivity.createIntent(new Ad("1002"))).setup().get();
        showWindow(adPage);
        Toolbar toolbar = adPage.findViewById(R.id.toolbar_actionbar);
        TestBackend.idleUntil("the favourite action", 20000, () -> toolbar.getMenu().findItem(R.id.action_favorite).isVisible());

        toolbar.findViewById(R.id.action_favorite).performClick();
        TestBackend.idleUntil("the ad in the backend's watchlist", 20000, () -> watchlist().contains("id=\"1002\""));

        Activity list = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        showWindow(list);
        TestBackend.idleUntil("the ad in the favourites list", 20000,
                () -> texts(list.getWindow().getDecorView()).contains("Nissan Versa 2019"));

        toolbar.findViewById(R.id.action_favorite).performClick();
        TestBackend.idleUntil("the ad out of the backend's watchlist", 20000, () -> !watchlist().contains("id=\"1002\""));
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
