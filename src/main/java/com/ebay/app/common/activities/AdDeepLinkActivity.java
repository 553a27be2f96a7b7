/*
 * Turns an incoming deep-link Uri into extras that name a target activity and its arguments, and
 * merges them into the same intent passed to handleIntent. A route word is taken from the Uri
 * host, or from the last path segment when the host is the app's own package name. A switch maps
 * that word to an activity. Search links are parsed into SearchParameters and sent to either the
 * browse list or the keyword search list. Before routing, links carrying a gclid parameter or
 * utm_medium=cpc mark the session source as AdWords.
 */
package com.ebay.app.common.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.favorites.activities.FavoritesActivity;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.search.activities.SearchActivity;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.browse.activities.BrowseActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.savedSearch.activities.SavedSearchActivity;
import com.ebay.app.settings.activities.SettingsActivity;
import com.ebay.app.sponsoredAd.googleAd.utils.SessionDeepLinkSource;
import com.ebay.app.userAccount.register.activities.RegistrationActivity;

/**
 * @see DeepLinkActivity
 */
public class AdDeepLinkActivity extends DeepLinkActivity {

    @Override
    protected void handleIntent(Intent intent) {
        applyDeepLink(intent);
    }

    public void applyDeepLink(Intent intent) {
        Uri uri = intent.getData();
        // An intent without data gets no extras at all.
        if (uri == null) {
            return;
        }

        // This check runs before routing, so an AdWords link sets the session source whatever
        // screen it opens. For example, "...?gclid=x" qualifies, and so does "...?utm_medium=cpc".
        if ((uri.getQueryParameterNames() != null && uri.getQueryParameterNames().contains("gclid"))
                || "cpc".equals(uri.getQueryParameter("utm_medium"))) {
            SessionDeepLinkSource.setCurrent(new SessionDeepLinkSource(SessionDeepLinkSource.Source.AD_WORDS));
        }

        String targetActivityName;
        Bundle args = new Bundle();
        String host = uri.getHost();


        // When the host is the app's package name, the route word comes from the last path segment
        // instead. If the path is empty, that segment is null and the check below turns it into
        // "home".
        if (AppInstance.getInstance().getPackageName().equals(host)) {
            host = uri.getLastPathSegment();
        }

        if (host == null) {
            host = "home";
        }

        switch(host) {
            case "search":
                SearchParameters parameters =
                        SearchParametersFactory.getInstance()
                                               .createSearchParameters(uri.toString().replaceFirst("android-app", "http"));

                // An empty keyword means a category-style listing, which goes to the browse list.
                // Any keyword sends the link to the search results list.
                if (parameters.getKeyword().isEmpty()) {
                    targetActivityName = BrowseAdListActivity.class.getName();
                }
                else {
                    targetActivityName = SearchAdListActivity.class.getName();
                }

                args.putParcelable("search-parameters", parameters);

                break;
            // Several spellings of the same route map to one activity, for example "my_ads" and
            // "myads".
            case "my_ads":
            case "myads":
                targetActivityName = MyAdsActivity.class.getName();
                break;
            case "settings":
                targetActivityName = SettingsActivity.class.getName();
                break;
            case "categories":
                targetActivityName = BrowseActivity.class.getName();
                break;
            case "recent_search":
                targetActivityName = SearchActivity.class.getName();
                break;
            case "registration":
            case "register":
                targetActivityName = RegistrationActivity.class.getName();
                break;
            case "watch_list":
            case "watchlist":
                targetActivityName = FavoritesActivity.class.getName();
                break;
            case "message_box":
            case "messagebox":
                targetActivityName = MessageBoxSdkActivity.class.getName();
                break;
            case "post_ad":
            case "postad":
            case "post":
                targetActivityName = PostActivity.class.getName();
                break;
            case "saved_search":
                targetActivityName = SavedSearchActivity.class.getName();
                break;

            // The String switch is case-sensitive, so "Search" or any unknown word falls through
            // to Home.
            case "home":
            default:
                targetActivityName = HomeActivity.class.getName();
                break;
        }

        // These are the same three keys that ShortcutLauncherActivity writes for its targets.
        Bundle extras = new Bundle();

        extras.putString("activity", targetActivityName);
        extras.putBundle("args", args);
        extras.putBoolean("com.ebay.app.DeepLink", true);

        // putExtras merges into the incoming intent and overwrites any existing values under these
        // keys.
        intent.putExtras(extras);
    }
}
