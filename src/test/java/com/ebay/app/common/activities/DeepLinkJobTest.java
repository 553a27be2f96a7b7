package com.ebay.app.common.activities;

import android.content.Intent;
import android.net.Uri;

import com.ebay.app.TestBackend;
import com.ebay.app.User;
import com.ebay.app.common.activities.UniversalDeepLinkActivity.DeepLinkPaths;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.register.activate.ActivationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Links handed to the app from outside (a browser, an e-mail) open the screens they name; back leaves them. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
    }

    @Test
    public void aLinkToAnAdOpensThatAd() throws Exception {
        User user = User.start();

        user.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.classifieds.example/ads/1004")));

        user.activity(SingleAdDetailsActivity.class);
        user.sees("Casa con jardín en Zapopan");

        user.back(); // the splash that routed the link is gone: back leaves the ad, which counted one view
        user.activity(HomeActivity.class);
        assertEquals("{\"view\": 1}", TestBackend.call("GET", "/_test/counters/1004").trim());
    }

    /** The app's own scheme (the links it indexes and hands out) reaches an ad through its other router. */
    @Test
    public void aLinkOnTheAppsSchemeOpensThatAd() throws Exception {
        User user = User.start();

        user.open(new Intent(Intent.ACTION_VIEW, Uri.parse("classifieds://viewad/1005")));

        user.activity(SingleAdDetailsActivity.class);
        user.sees("Departamento amueblado en renta");
    }

    /** A link to the browse page itself, with no category or place in its path, opens the browse list. */
    @Test
    public void aLinkToTheBrowsePageOpensTheList() throws Exception {
        User user = User.start();

        user.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.classifieds.example/browse/")));

        user.activity(BrowseAdListActivity.class);
    }

    /** An activation link whose token the backend doesn't know shows the error, and nobody is signed in. */
    @Test
    public void anUnknownActivationLinkShowsTheError() throws Exception {
        User user = User.start();

        user.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.classifieds.example/activate?token=0000")));

        user.activity(ActivationActivity.class);
        user.sees("unknown activation token");
        assertFalse(UserAccountManager.getInstance().isLoggedIn());
    }

    /** Each kind of path the router knows: whole paths, prefixes and a segment anywhere; others go home. */
    @Test
    public void theRouterTellsItsPathsApart() {
        assertEquals(DeepLinkPaths.ACCOUNT_ACTIVATION, DeepLinkPaths.fromValue("/activate"));
        assertEquals(DeepLinkPaths.RESET_PASSWORD, DeepLinkPaths.fromValue("/reset-password"));
        assertEquals(DeepLinkPaths.VIP_ALTERNATE, DeepLinkPaths.fromValue("/ads/1004"));
        assertEquals(DeepLinkPaths.POSTERS_OTHER_ADS, DeepLinkPaths.fromValue("/user/502"));
        assertEquals(DeepLinkPaths.SIMILAR_ITEMS, DeepLinkPaths.fromValue("/a/1004/similar"));
        assertEquals(DeepLinkPaths.POST_AD_CATEGORY, DeepLinkPaths.fromValue("/post-ad/category"));
        assertEquals(DeepLinkPaths.INVALID, DeepLinkPaths.fromValue("/activate/now"));
        assertEquals(DeepLinkPaths.INVALID, DeepLinkPaths.fromValue(""));
    }
}
