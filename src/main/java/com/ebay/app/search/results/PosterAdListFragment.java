/*
 * Shows the search results for one poster's ads by extending the shared results fragment and
 * switching off filters, saved search, sponsored ads, repository caching and search-parameter
 * events. When the base class reports no ads, it sets mToggleNoAdsView, registers
 * posterProfileListener and fetches the poster's profile. The listener then passes that flag and
 * the poster's display name to the host activity. The host must be a PostersAdListActivity,
 * because getActivity() is cast to it without a check. The flag is kept across recreation through
 * the saved-state bundle.
 */
package com.ebay.app.search.results;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.profile.UserProfileStore;
import com.ebay.app.search.activities.PostersAdListActivity;
import com.ebay.app.search.activities.SearchAdDetailsActivity;
import com.ebay.app.search.adapters.SearchAdsRecyclerViewAdapter;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;
import com.ebay.app.userAccount.models.UserProfile;

import java.util.List;

public class PosterAdListFragment extends SearchResultsFragment {

    /**
     * Added to UserProfileManager in onNoAds and hideNoAds, and removed in onPause and
     * onProfileLoaded; forwards profile results to the host activity.
     */
    private UserProfileStore posterProfileListener = new UserProfileStore() {
        // Returns false when the search has no user id, so in that case a profile for any user is
        // accepted.
        private boolean isNotCurrentUser(String userId) {
            return searchParameters.getUserId() != null && !searchParameters.getUserId().equals(userId);
        }

        @Override
        public void onLoaded(String userId, UserProfile userProfile) {
            // Drops callbacks that arrive after detachment, carry no profile, or belong to another
            // user, so only the listed poster's name reaches the activity.
            if (getActivity() == null
                    || userProfile == null
                    || isNotCurrentUser(userId)) {
                return;
            }

            ((PostersAdListActivity) getActivity()).updateAdsVisibility(mToggleNoAdsView, userProfile.getCurrentUserDisplayName());
        }

        @Override
        public void onError(String userId, ApiError error) {
            // On a failed fetch the activity still gets the current flag, with an empty display
            // name.
            if (getActivity() != null) {
                ((PostersAdListActivity) getActivity()).updateAdsVisibility(mToggleNoAdsView, "");
            }
        }

        @Override
        public void onLoading(String userId) {
            // no implementation
        }
    };

    /**
     * Set to true by onNoAds and to false by hideNoAds; onSaveInstanceState and onCreate use the
     * same bundle key so the state survives recreation.
     */
    private boolean mToggleNoAdsView = false;

    @Override
    protected SearchAdsRecyclerViewAdapter getAdRepoRecyclerViewAdapter(AdRepository repository, AdListRecyclerViewAdapter.DisplayType displayType,
                                                              BaseRecyclerViewAdapter.ActivationMode activationMode) {
        return createAdapter(repository, displayType, activationMode);
    }

    @Override
    protected AdRepository getRepository() {
        return getSearchRepository();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mToggleNoAdsView = savedInstanceState.getBoolean("mToggleNoAdsView", false);
        }
    }

    @Override
    protected SearchAdsRecyclerViewAdapter createAdapter(AdRepository repository, AdListRecyclerViewAdapter.DisplayType displayType,
                                                         BaseRecyclerViewAdapter.ActivationMode activationMode) {
        // Ignores the displayType and activationMode arguments and always uses getDisplayType()
        // with activation mode NONE.
        return new SearchAdsRecyclerViewAdapter(this, repository, AdListRecyclerViewAdapter.PageType.POA,
                getDisplayType(), BaseRecyclerViewAdapter.ActivationMode.NONE);
    }

    @Override
    protected boolean shouldShowNoAdsView() {
        return false;
    }

    @Override
    protected boolean isFilterEnabled() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        UserProfileManager.getInstance().removeListener(posterProfileListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mToggleNoAdsView", mToggleNoAdsView);
    }

    @Override
    protected SearchAdRepository getSearchRepository() {
        SearchAdRepository searchAds = super.getSearchRepository();
        // Caching is turned off each time the repository is obtained, including through
        // getRepository and the analytics report below.
        searchAds.setAllowCache(false);
        return searchAds;
    }

    @Override
    protected boolean handleAdViewHolderClickLocally(RecyclerView.ViewHolder viewHolder, Ad ad) {
        return false;
    }

    @Override
    protected void postSearchParametersEvent(SearchParameters searchParameters) {
        // Don't do anything on POA
    }

    @Override
    protected boolean supportsSavedSearch() {
        return false;
    }

    @Override
    public void onClick(int keyCode) {
        // Call the parent class to handle the event
        super.onClick(keyCode);
        // After the base handling, records secondary action "RelatedAdClick" on page
        // "ResultsSeller".
        initAdvertisingSdk();
    }


    @Override
    protected void reportAdListPageViewToGoogleAnalytics(AdList adList) {
        AnalyticsBuilder builder = makeDimensions();
        builder.setAds(adList.getAdList());


        // Report POA type here
        List<Ad> ads = getSearchRepository().getCachedAds();

        // Only the first cached ad decides the value: if ads.get(0).isCASAd() is true, dimension
        // 39 becomes "CAS", otherwise "Standard"; with no cached ads the dimension is left unset.
        if (!ads.isEmpty()) {
            String uvpName = ads.get(0).isCASAd() ? "CAS" : "Standard";
            builder.setDimension(39, uvpName);
        }

        builder.track(gaPageName());
    }

    private void initAdvertisingSdk() {
        makeDimensions().setPageName("ResultsSeller").trackSecondaryAction("RelatedAdClick");
    }

    @Override
    protected Class getAdDetailsActivity() {
        return SearchAdDetailsActivity.class;
    }

    @Override
    protected void onNoAds() {
        super.onNoAds();
        mToggleNoAdsView = true;
        // The listener is added before fetchProfile runs, and the fetch callback onProfileLoaded
        // removes it again.
        UserProfileManager.getInstance().addListener(posterProfileListener);
        UserProfileManager.getInstance().fetchProfile(searchParameters.getUserId(),
                this::onProfileLoaded);
    }

    private void onProfileLoaded(UserProfile userProfile) {
        UserProfileManager.getInstance().removeListener(posterProfileListener);
    }

    @Override
    protected void hideNoAds() {
        super.hideNoAds();
        mToggleNoAdsView = false;
        // Re-adds the listener without fetching; the activity is told directly, with the flag
        // false and a null name.
        UserProfileManager.getInstance().addListener(posterProfileListener);

        if (getActivity() != null) {
            ((PostersAdListActivity) getActivity()).updateAdsVisibility(mToggleNoAdsView, null);
        }
    }

    @Override
    protected SponsoredAdModel getSponsoredAd(SponsoredAdPlacement adPlacement) {
        // Not loading sponsored ads in POA page
        return null;
    }

    @Override
    public String gaPageName() {
        return "ResultsSeller";
    }

    @Override
    public String getActionBarTitle() {
        return "";
    }
}
