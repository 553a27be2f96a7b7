/*
 * Shows the ad results of one search in a list and keeps the screen, the analytics and the
 * sponsored-ad slots in step with them. onCreate settles the SearchParameters from the arguments
 * or from the current category and location, posts them as a sticky SearchParamsEvent, and
 * prepares the caches and advertising setup before the base fragment runs. getSearchRepository
 * looks up the repository for the current parameters in the registry, and moves the listeners over
 * when a redirect leads to a different repository; the adapter, page number, analytics dimensions
 * and sponsored-ad models all read from it. Results arrive through onDeliverAdsList and
 * triggerAnalyticsPageViewOrEvent, which record the toast, the recent-search picture and
 * impressions. Page analytics wait while the refine drawer is open, and impressions wait while the
 * Treebay search is loading; event-bus handlers release these waiting posts and feed carousel,
 * save-search and tracking events back in.
 */
package com.ebay.app.search.results;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.abTesting.SrpStickyBannerAbTest;
import com.ebay.app.admarkt.AdmarktCarouselManager;
import com.ebay.app.admarkt.placeholder.CarouselPlaceholderHolder;
import com.ebay.app.admarkt.placeholder.CarouselPlaceholderWrapper;
import com.ebay.app.carousel.state.CarouselStateStore;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter.ActivationMode;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.analytics.AdTracker;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.common.events.SearchParamsEvent;
import com.ebay.app.common.fragments.BaseAdListFragment;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiErrorListener;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.GooglePlayServicesHelper;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.externalPartner.TreebayPlaceholderManager;
import com.ebay.app.externalPartner.events.TreebaySearchNotLoadedEvent;
import com.ebay.app.externalPartner.events.TreebaySearchResultEvent;
import com.ebay.app.externalPartner.repositories.TreebayRepository;
import com.ebay.app.indexing.AppIndexer;
import com.ebay.app.search.SaveSearchReminder;
import com.ebay.app.search.activities.RefineSearchActivity;
import com.ebay.app.search.activities.SearchAdDetailsActivity;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.adapters.SearchAdsRecyclerViewAdapter;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.cache.SearchAdsDecorator;
import com.ebay.app.search.cache.SearchAdsRegistry;
import com.ebay.app.search.holders.ScrollStateChangedEvent;
import com.ebay.app.search.holders.RefineDrawerClosedEvent;
import com.ebay.app.search.holders.RefineDrawerOpenedEvent;
import com.ebay.app.search.holders.TrackSecondaryActionEvent;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.recentSearch.cache.RecentSearchManager;
import com.ebay.app.search.savedSearch.events.SaveAcceptedEvent;
import com.ebay.app.search.savedSearch.events.SaveDeclinedEvent;
import com.ebay.app.search.savedSearch.events.SaveRequestEvent;
import com.ebay.app.search.savedSearch.events.SaveSearchReminderShowEvent;
import com.ebay.app.search.savedSearch.fragments.SaveSearchDialog;
import com.ebay.app.search.savedSearch.manager.SavedSearchListeners;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2;
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement;
import com.ebay.app.sponsoredAd.markers.DfpSearchParams;
import com.ebay.app.sponsoredAd.markers.SearchDfpPlainParams;
import com.ebay.app.sponsoredAd.markers.SearchDfpPositionParams;
import com.ebay.app.sponsoredAd.markers.SearchViewGroupParams;
import com.ebay.app.sponsoredAd.markers.SponsoredAdCounter;
import com.ebay.app.sponsoredAd.markers.SponsoredAdRender;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;
import com.ebay.core.logging.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  This is the fragment that displays search results.
 */
public class SearchResultsFragment extends BaseAdListFragment<SearchAdsRecyclerViewAdapter>
    implements BaseDialogFragment.ButtonClickListener,
               SearchAdRepository.SearchRedirectListener,
               SearchAdRepository.AdsListener,
               SavedSearchListeners.InsertListener,
               SavedSearchListeners.RemovalListener {

    /**
     * The search these results belong to. It is set from the arguments or defaults in onCreate and
     * replaced by onSearchRedirected, and it is the key getSearchRepository uses for its lookup,
     * so changing it can switch the repository.
     */
    protected SearchParameters searchParameters;
    /**
     * Read from the IS_SAVED_SEARCH argument and used only by supportsSavedSearch. It differs from
     * isSavedSearch(), which asks SavedSearchManager about savedSearchId.
     */
    private boolean isSavedSearch;
    /**
     * Set by onSearchInserted and cleared by onSearchRemoved. SavedSearchManager looks it up to
     * choose the menu icon, to decide whether the menu item saves or deletes, and to find which
     * search deleteSavedSearch removes.
     */
    protected String savedSearchId;
    /**
     * True only while the body of onResume runs, so maybeShowResultsToast skips any results toast
     * requested in that window.
     */
    private boolean resuming;
    /**
     * Created in onCreateView and handed to the repository on every getSearchRepository call, so
     * calls made earlier, such as the one from onCreate, pass null.
     */
    private AdmarktCarouselManager adMarktManager;
    /**
     * Null until onPrepareOptionsMenu finds the item, so every use checks for null first;
     * showProgress disables it and hideProgress enables it again.
     */
    protected MenuItem saveSearchMenuItem;
    /**
     * The cached repository for the current parameters; only getSearchRepository replaces it.
     * onRefresh, onDeliverAdsList, showResultsToast and the carousel handlers read this field
     * directly, so they expect getSearchRepository to have run already.
     */
    private SearchAdsDecorator searchRepository;
    /**
     * Content URL for sponsored-ad models, taken from the ad list's public website link.
     * onSaveInstanceState keeps it across recreation, and getSponsoredAd copies it onto every
     * model it builds.
     */
    private String dfpContentUrl;
    /**
     * Created on the first analytics trigger, which starts its search action once. onStop stops
     * the session but keeps the object, so later triggers do not start a new one.
     */
    private AppIndexer indexingHelper;

    //To signal that the refine drawer is currently open
    private boolean refineDrawerOpen;

    //Where we store analytics temporarily to post after the refine drawer is closed
    private Bundle lastAnalyticsBundle;

    //Signal that we have an analytics post waiting for the refine drawer to close
    private boolean pendingAnalytics;

    /**
     * The latest ad list whose impressions wait for the Treebay search to finish. A newer list
     * overwrites an older one, and either Treebay event tracks it and clears it.
     */
    private AdList pendingAdList;

    /**
     * Built in onCreateView and released in onDestroy; ad holders receive it to open
     * cross-promotion ads.
     */
    private CustomTabClient crossPromoHelper;

    /**
     * Correlation id of the latest ad list. It is sent as the page layout value on impression and
     * secondary-action tracking.
     */
    private String correlationId;

    /**
     * Ad-list URL of the first picture in the latest delivered results that has one. It is stored
     * with the recent search and passed to the save search dialog, and stays null until such a
     * result arrives.
     */
    private String firstPictureUrl;

    ////////////////////////////////////////////////////////////////////////////
    // Initialization
    ////////////////////////////////////////////////////////////////////////////

    private SearchAdsRegistry resultsHelper;

    /**
     * Delegates to createAdapter, so a subclass that overrides createAdapter changes both ways the
     * adapter is built.
     */
    @Override
    protected SearchAdsRecyclerViewAdapter getAdRepoRecyclerViewAdapter(AdRepository repository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode actionMode) {
        return createAdapter(repository, displayType, actionMode);
    }

    @Override
    protected AdRepository getRepository() {
        // The base fragment gets the repository for the current parameters, with its listeners
        // rewired if the lookup returned a new one.
        return getSearchRepository();
    }

    @Override
    protected Class getAdDetailsActivity() {
        return SearchAdDetailsActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must exist before anything below calls getSearchRepository, which looks repositories up
        // in this registry.
        resultsHelper = new SearchAdsRegistry();

        // Unpack the arguments:
        Bundle args = getArguments();
        if (args != null) {
            // A parcelable under search-parameters takes precedence; without one, the field keeps
            // whatever value it already had.
            SearchParameters parcelableParams = args.getParcelable("search-parameters");
            if (parcelableParams != null) {
                searchParameters = parcelableParams;
            }
            isSavedSearch = args.getBoolean("IS_SAVED_SEARCH");
        }
        // With no parameters at all, search everything in the current category and location, with
        // images not required.
        if (searchParameters == null) {
            searchParameters = new SearchParametersFactory.Builder()
                    .setCategoryId(CategoryManager.getCurrentCategoryId())
                    .setLocationIdCsv(LocationManager.getCurrentLocationId())
                    .setRequireImages(false)
                    .build();
        }

        // Post the current search parameters as a sticky event
        postSearchParametersEvent(searchParameters);

        // Restore the DFP content URL
        if (savedInstanceState != null) {
            // On recreation the saved content URL is restored; the stale-cache check runs only on
            // a fresh start.
            dfpContentUrl = savedInstanceState.getString("dfpContentUrl");
        } else {
            //If we are starting fresh, clear old ads
            getSearchRepository().clearCacheIfStale();
        }

        // When carousels are enabled, their stored state is reset for each new results screen;
        // onRefresh does the same.
        if (AppConfig.instanceOf().createCarouselConfig().isEnabled()) {
            CarouselStateStore.getInstance().clear();
        }

        initAdvertisingSdk();

        // Called after searchParameters, the cache check and the advertising setup are done.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // A new manager and custom tab client are made each time the view is created, after the
        // base view exists.
        adMarktManager =  new AdmarktCarouselManager();
        crossPromoHelper = new CustomTabClient(getContext());
        return result;
    }

    protected void updateSaveSearchIcon() {
        // The filled icon shows when savedSearchId names a search SavedSearchManager still finds;
        // otherwise the outline icon shows.
        if (saveSearchMenuItem != null) {
            if (isSavedSearch()) {
                saveSearchMenuItem.setIcon(R.drawable.ic_menu_saved_search_filled);
            } else {
                saveSearchMenuItem.setIcon(R.drawable.ic_menu_saved_search_outline);
            }
        }
    }

    private void initAdvertisingSdk() {
        // Passes the hosting activity to the common config. It runs from onCreate and again on
        // every onRefresh.
        AppConfig.instanceOf().createCommonConfig().onActivityReady(getActivity());
    }

    ////////////////////////////////////////////////////////////////////////////
    // Save Search
    ////////////////////////////////////////////////////////////////////////////

    // Save Search Listener interface
    @Override
    public void onSearchRemoved(SavedSearch search) {
        // Clearing the id makes isSavedSearch() false. Invalidating the menu runs
        // onPrepareOptionsMenu again, which swaps the icon.
        savedSearchId = null;
        invalidateOptionsMenu();
    }

    // Save Search Listener interface
    @Override
    public void onSearchInserted(SavedSearch search, int position) {
        // Keeps the id of the newly inserted search, so the icon turns filled and the menu item
        // offers deletion.
        savedSearchId = search.getId();
        invalidateOptionsMenu();
    }

    private boolean isSavedSearch() {
        // Asked anew on every call instead of being cached, so a search removed from the manager
        // counts as unsaved at once.
        return SavedSearchManager.getInstance().findById(savedSearchId) != null;
    }


    /**
     * Error callback for deleteSavedSearch. Errors are ignored when the fragment is no longer
     * added.
     */
    protected ApiErrorListener apiCallback = new ApiErrorListener() {
        @Override
        public void onApiError(ApiErrorCode errorCode) {
        if (isAdded()) handleApiError(errorCode);
        }
    };

    private void handleApiError(ApiErrorCode errorCode) {
        // Network failures open the network failure dialog, a session timeout leads to login with
        // a message, and any other code opens the generic error dialog.
        hideProgressBar();

        if (errorCode == ApiErrorCode.NETWORK_FAILURE_ERROR && isAdded()) {
            startNetworkFailureDialog();
        } else if (errorCode == ApiErrorCode.SESSION_TIMEOUT_ERROR) {
            gotoLoginActivity(null, getString(R.string.SessionTimeoutMessage));
        } else {
            showErrorDialog(null, null, null, null);
        }
    }

    protected void deleteSavedSearch() {
        // Does nothing when the manager finds no search for the current id.
        SavedSearch currSavedSearch = SavedSearchManager.getInstance().findById(savedSearchId);
        if (currSavedSearch != null) {
            SavedSearchManager.getInstance().deleteSavedSearch(currSavedSearch, apiCallback);
        }
    }

    private void showDeleteSavedSearchDialog() {
        // Both buttons report back to onClick on this class under the dialog name
        // DeleteSavedSearch, which must match the case there.
        new AlertDialogFragment.Builder("DeleteSavedSearch")
                .setTitle(getString(R.string.deleteSavedSearchTitle))
                .setMessage(getString(R.string.deleteSavedSearch))
                .setPositiveButton(getString(R.string.Delete))
                .setPositiveListener(getClass())
                .setNegativeButton(getString(R.string.Cancel))
                .setNegativeListener(getClass())
                .build()
                .showDialog(getActivity(), getFragmentManager());
    }

    @Override
    public void onClick(String dialogName, int which, Bundle args) {
        // Only the positive button of the delete dialog does anything; other dialogs and buttons
        // fall through.
        switch (dialogName) {
            case "DeleteSavedSearch":
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deleteSavedSearch();
                }
                break;
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ////////////////////////////////////////////////////////////////////////////

    protected void postSearchParametersEvent(SearchParameters parameters) {
        // Posted as sticky, so subscribers that register later still receive the latest
        // parameters.
        EventBus.getDefault().postSticky(new SearchParamsEvent(parameters));
    }

    private void postSrpStickyAd() {

        // Null when neither interstitial nor video ads are enabled, or when Play Services is
        // unavailable.
        com.ebay.app.sponsoredAd.models.SponsoredAdModel sponsoredAdModel = getSponsoredAd(SponsoredAdPlacement.SRP_STICKY_BOTTOM);
        // With the banner off or no model, a plain SponsoredAdRender is posted in place of the
        // search parameters.
        if(!isSponsoredAdEnabled() || sponsoredAdModel == null) {
            EventBus.getDefault().post(new SponsoredAdRender());
            return;
        }
        // The current page goes with the model, so the banner matches the page now shown.
        int currentPage = getSearchRepository().getCurrentPage();
        EventBus.getDefault().post(new DfpSearchParams(currentPage,sponsoredAdModel,searchParameters));
    }

    private void postSponsoredAdRefresh() {
        // Used when an analytics trigger has no ads; the counter event is posted only while
        // sponsored ads are enabled.
        if(!isSponsoredAdEnabled()) {
            return;
        }
        EventBus.getDefault().post(new SponsoredAdCounter());
    }

    private boolean isSponsoredAdEnabled() {
        // True when either the sticky banner A/B test or the Liberty config is on.
        return new SrpStickyBannerAbTest().isSrpStickyBannerEnabled() ||  SponsoredAdConfig2.Companion.getInstance().getLibertyConfig().isEnabled();
    }

    @Override
    public void onResume() {
        // Suppresses the results toast while onResume() runs
        resuming = true;
        // The adapter gets a fresh SRP_DISPLAY model and the current parameters, which a redirect
        // may have replaced while the fragment was paused.
        if (mRecyclerAdapter != null) {
            ((SearchAdsRecyclerViewAdapter) mRecyclerAdapter).setDfpParamsAndRefresh(getSponsoredAd(SponsoredAdPlacement.SRP_DISPLAY));
            ((SearchAdsRecyclerViewAdapter) mRecyclerAdapter).setSearchParameters(searchParameters);
        }
        // The ads listener is attached only while the fragment is resumed. onPause removes it, and
        // getSearchRepository adds it when called after resume.
        if (searchRepository != null) {
            searchRepository.addAdsListener(this);
        }
        resuming = false;
        // Paired with the removal in onPause, so the listener is never left attached to a paused
        // list.
        if(mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(scrollListener);
        }
        super.onResume();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Only when AdSense is enabled, every scroll state change posts whether the list is
        // moving: dragging or settling posts true, and SCROLL_STATE_IDLE posts false.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (SponsoredAdConfig2.getInstance().isAdsenseEnabled()) {
                ScrollStateChangedEvent event = new ScrollStateChangedEvent(newState != RecyclerView.SCROLL_STATE_IDLE);
                EventBus.getDefault().post(event);
            }
        }
    };

    @Override
    public void onPause() {
        // Listeners are removed in the reverse order of onResume, before super.onPause runs.
        if(mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
        }
        if(searchRepository != null) {
            searchRepository.removeAdsListener(this);
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Saved-search listeners live from onStart to onStop, so the icon follows inserts and
        // removals while the screen is visible.
        SavedSearchManager.addRemovalListener(this);
        SavedSearchManager.addInsertListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The adapter is paused when the screen leaves view, after the base class has stopped.
        if (mRecyclerAdapter != null) {
            ((SearchAdsRecyclerViewAdapter) mRecyclerAdapter).pause();
        }

        // Ends the indexing session, which exists only once a first analytics trigger has run.
        if(indexingHelper != null) {
            indexingHelper.stopSession();
        }
        SavedSearchManager.removeRemovalListener(this);
        SavedSearchManager.removeInsertListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate when the fragment is recreated.
        outState.putString("dfpContentUrl", dfpContentUrl);
    }

    /////////////////////////////////////////////////////////////////////////
    // UI interactions
    /////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One menu item toggles: it opens the delete dialog for a saved search and starts saving
        // otherwise.
        if (item.getItemId() == R.id.save_search) {
            if (isSavedSearch()) {
                showDeleteSavedSearchDialog();
            } else {
                beginSaveSearch(false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    protected Bundle getAdDetailsArgs() {
        Bundle res = new Bundle();
        // The ad details screen receives the parameters under the same key that onCreate reads.
        res.putParcelable("search-parameters", searchParameters);
        return res;
    }

    @Override
    protected boolean supportsSavedSearch() {
        // Only in the compact config, and only when no explicit title argument was given or the
        // screen was opened as a saved search.
        return AppConfig.instanceOf().isCompact() && (!hasActionBarTitleArg() || isSavedSearch);
    }

    protected SponsoredAdModel getSponsoredAd(SponsoredAdPlacement placement) {
        // Returns null unless interstitial or video ads are enabled and Play Services is
        // available, so callers must handle null.
        if (isSponsoredAdSupported() && GooglePlayServicesHelper.getInstance().isAvailable()) {
            SponsoredAdModel model = new SponsoredAdModel(
                    placement,
                    searchParameters.getCategoryId(),
                    searchParameters.getFormattedLocationIds(),
                    searchParameters.getBundleForSearchRequest());
            model.setContentUrl(dfpContentUrl);
            // The slot is one-based: repository page 0 gives ad slot "1", and page 2 gives "3".
            model.setAdSlot(String.valueOf(getSearchRepository().getCurrentPage() + 1));
            return model;
        }
        return null;
    }

    private boolean isSponsoredAdSupported() {
        return SponsoredAdConfig2.getInstance().isInterstitialEnabled() || SponsoredAdConfig2.getInstance().isVideoEnabled();
    }
    /**
     * Set content URL for dfp.
     */
    private void setDfpContentUrl(String url) {
        // The field always takes the new value. The adapter's existing DFP data receives it only
        // when it is non-null and that data exists.
        dfpContentUrl = url;
        if(dfpContentUrl != null && ((SearchAdsRecyclerViewAdapter)mRecyclerAdapter).getDfpParamData() != null) {
            ((SearchAdsRecyclerViewAdapter)mRecyclerAdapter).getDfpParamData().setContentUrl(dfpContentUrl);
        }
    }

    @Override
    protected void showNoAdsView() {
        // With no results, the info text is hidden, a toast may show, and the zero-result
        // sponsored slots are posted: top view group, text ad and video banner.
        super.showNoAdsView();

        // hide no ads info text
        hideNoAdsInfoText();

        maybeShowResultsToast();

        // post the top sponsored ad event
        postSponsoredTopAdEvent();

        // update text ad banner
        postSponsoredTextAdEvent();

        //post the zsrp banner for video ads
        postZsrpAdBanner();
    }

    private void postZsrpAdBanner() {
        // Uses the ZSRP_TEXT placement and posts only when video ads are enabled and a model was
        // built.
        SponsoredAdModel sponsoredAdModel = getSponsoredAd(SponsoredAdPlacement.ZSRP_TEXT);
        if (!SponsoredAdConfig2.getInstance().isVideoEnabled() || sponsoredAdModel == null) {
            return;
        }
        EventBus.getDefault().post(new SearchDfpPositionParams(searchParameters,getSearchRepository().getCurrentPage(),sponsoredAdModel));
    }

    private void hideNoAdsInfoText() {
        // Looked up in the base fragment's empty view; a missing text view is ignored.
        TextView infoText = mNoAdsView.findViewById(R.id.info_text);
        if(infoText != null) {
            infoText.setText("");
            infoText.setVisibility(View.GONE);
        }
    }

    /** Utility methods **/
    protected SearchAdRepository getSearchRepository() {
        // Asks the registry on every call with the current parameters. The first call caches the
        // result; later calls compare it with the cached repository.
        if (searchRepository == null) {
            searchRepository = resultsHelper.getSearchAds(searchParameters);
        } else {
            // A different repository, for instance after a redirect, inherits the recommendation
            // id. The ad-updated and network listeners move to it, and the ads listener is
            // dropped, to be added back below only if resumed.
            SearchAdsDecorator fragmentRepo = resultsHelper.getSearchAds(searchParameters);
            if (!searchRepository.equals(fragmentRepo)) {
                fragmentRepo.setRecommendationId(searchRepository.getRecommendationId());
                searchRepository.removeAdUpdatedListener(this);
                searchRepository.removeNetworkStatusListener(this);
                searchRepository.removeAdsListener(this);
                searchRepository = fragmentRepo;
                searchRepository.addAdUpdatedListener(this);
                searchRepository.addNetworkStatusListener(this);
            }
        }
        // Applied on every call, so a newly swapped repository gets the sponsored flag and the
        // carousel manager too.
        searchRepository.setSponsoredEnabled(isFilterEnabled());
        searchRepository.setCarouselManager(adMarktManager);

        // Matches the onResume and onPause pairing: the ads listener is attached only while the
        // fragment is resumed.
        if(isResumed()) {
            searchRepository.addAdsListener(this);
        }

        return searchRepository;
    }

    @Override
    public void onSearchRedirected(SearchParameters oldParams, SearchParameters newParams, AdList loadingAds) {
        // The registry gets both parameter sets and the loading ads before the field changes;
        // after that, getSearchRepository looks up by newParams.
        resultsHelper.notifyAdsLoaded(oldParams, newParams, loadingAds);

        searchParameters = newParams;

        // Keep the SearchParameters held by the activity up to date
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Only a RefineSearchActivity host gets the new parameters; the search bar updates only
        // when that host is also a SearchAdListActivity.
        if (activity instanceof RefineSearchActivity) {
            RefineSearchActivity rsActivity = (RefineSearchActivity) activity;
            rsActivity.applySearchAndNotify(searchParameters);
            // Update search bar for base activity
            if (rsActivity instanceof SearchAdListActivity) {
                ((SearchAdListActivity) activity).updateSearchBar(searchParameters.getKeyword());
            }
        }
    }

    @Override
    protected void setupRecyclerViewAdapter() {
        // The AdSense container is inflated before the adapter is built and later given
        // mAdSenseView as its parent view.
        inflateAdSenseContainer();
        // The adapter also gets the saved scroll position, the parameters and an SRP_DISPLAY
        // model, which may be null.
        mRecyclerAdapter = createAdapter(getSearchRepository(), getDisplayType(), getActionMode());
        ((SearchAdsRecyclerViewAdapter)mRecyclerAdapter).setScrollPosition(mScrollPosition);
        ((SearchAdsRecyclerViewAdapter) mRecyclerAdapter).setSearchParameters(searchParameters);
        ((SearchAdsRecyclerViewAdapter) mRecyclerAdapter).updateDfpParams(getSponsoredAd(SponsoredAdPlacement.SRP_DISPLAY));
        ((SearchAdsRecyclerViewAdapter) mRecyclerAdapter).setParentView(mAdSenseView);
    }

    protected SearchAdsRecyclerViewAdapter createAdapter(AdRepository repository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode actionMode) {
        // Always builds an SRP-page adapter with activation mode NONE and the fragment's own
        // display type.
        return new SearchAdsRecyclerViewAdapter(this,
                repository,
                AdListRecyclerViewAdapter.PageType.SRP,
                   getDisplayType(),
                ActivationMode.NONE);
    }

    @Override
    public void showProgress() {
        if (saveSearchMenuItem != null) {
            // Saving is blocked while a load runs; hideProgress enables it again.
            saveSearchMenuItem.setEnabled(false);
        }
        super.showProgress();
    }

    @Override
    public void hideProgress() {
        if (saveSearchMenuItem != null) {
            saveSearchMenuItem.setEnabled(true);
        }
        super.hideProgress();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item is looked up on every prepare, since the menu can be rebuilt and an older
        // reference would go stale.
        saveSearchMenuItem = menu.findItem(R.id.save_search);
        updateSaveSearchIcon();
        super.onPrepareOptionsMenu(menu);
    }

    protected String getDefaultTitle() {
        // Without a category the title is the All Ads string. With one, MiscUtils builds the name
        // from the id and the name CategoryManager returns.
        String categoryId = searchParameters.getCategoryId();

        String title = AppInstance.getInstance().getString(R.string.AllAds);
        if (categoryId != null) {
            Category category = CategoryManager.getInstance().getCategoryById(categoryId);
            title = MiscUtils.getCategoryName(categoryId, category.getName());
        }
        return title;
    }



    // Tracks the begin event, then shows the save search dialog
    private void beginSaveSearch(boolean isFromReminder) {
        // The begin event is tracked before the dialog is posted, while the reminder banner's
        // visibility still shows how saving started.
        trackSaveSearchBegin();
        saveSearchAsync(isFromReminder);
    }

    private String getSearchKeywordText(){
        // HTML entities in the keyword are decoded and the text is trimmed. A keyword of only
        // spaces has length 0 after trimming and returns "".
        String keyword = Html.fromHtml(searchParameters.getKeyword()).toString().trim();
        if(keyword.length() > 0) {
            return StringUtils.capitalizeWords(keyword);
        }

        return "";
    }

    public void saveSearchAsync(boolean isFromReminder) {
        // Posting to the root view runs the dialog on the UI thread after the current work, so
        // event handlers can call this.
        mRootView.post(() -> showSaveSearchDialog(isFromReminder));
    }

    private void showSaveSearchDialog(boolean isFromReminder) {
        // The picture URL stays null if no delivered result has had a picture yet.
        SaveSearchDialog dialog = SaveSearchDialog.newInstance(this.getSearchKeywordText(), searchParameters.getSaveSearchUrl(), isFromReminder, firstPictureUrl);
        dialog.show(getActivity(), getFragmentManager(), SaveSearchDialog.class.getName());
    }

    /////////////////////////////////////////////////////////////////////////
    // Ads event
    /////////////////////////////////////////////////////////////////////////

    @Override
    protected ActivationMode getActionMode() {
        return ActivationMode.NONE;
    }

    @Override
    protected AnalyticsBuilder makeDimensions() {
        String catId = searchParameters.getCategoryId();
        String locId = searchParameters.getFormattedLocationIds();
        String keyword = searchParameters.getKeyword();
        String maxDistance = searchParameters.getMaxDistance();
        String sortType = searchParameters.getSortType();
        // The page size is fixed at "20". The current page and total size are read from the
        // repository at the moment of the call.
        return new AnalyticsBuilder()
            .setSearchParameters(searchParameters)
            .setSearchDetails(catId, locId, keyword, getSearchRepository().getCurrentPage(), Integer.toString(20),
                    Integer.toString(getSearchRepository().getTotalSize()), maxDistance, sortType);

    }

    private void trackTopAdFeature() {
        // The page name is VIP when the fragment has no view, and the results page name otherwise.
        trackEvent("TopAdFeature", (getView() == null) ? "VIP" : gaPageName());
    }

    private void trackSaveSearchBegin() {
        // Dimension 151 records whether the save search reminder was visible when saving began.
        makeDimensions()
                .setPageName(gaPageName())
                .setDimension(151, isSaveSearchReminderVisible() ? "Yes" : "No")
                .setSearchParameters(searchParameters)
                .trackSecondaryAction("SaveSearchBegin");
    }

    @Override
    protected boolean handleAdViewHolderClickLocally(RecyclerView.ViewHolder holder, Ad ad) {
        // Only cross-promotion ads shown in an AdViewHolder are handled here, through the custom
        // tab client; all others return false.
        if (holder != null && ad != null && ad.shouldShowCrossPromotionLogo())
        {
            if (holder  instanceof AdViewHolder) {
                return ((AdViewHolder) holder).handleCrossPromotionClick(crossPromoHelper);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void trackAdClick(Ad ad) {
        // Cross-promotion ads are not tracked as search result clicks.
        if (ad.shouldShowCrossPromotionLogo()) {
            return;
        }
        AdTracker adTracker = new AdTracker();
        adTracker.trackSearchResultClick(ad, searchParameters, getSearchRepository(), getCurrentSearchCorrelationId());
    }

    private void handleAdList(AdList adList) {
        // While Treebay loads, impressions wait in pendingAdList. Otherwise they are tracked now,
        // and any list still waiting is cleared without being tracked.
        if (isTreebayLoading()) {
            pendingAdList = adList;
        } else {
            trackResultsImpressions(adList);
            pendingAdList = null;
        }
    }

    private boolean isTreebayLoading() {
        // Loading counts only when Treebay is enabled and its repository reports LOADING.
        return TreebayPlaceholderManager.getInstance().isTreebayEnabled() &&
                TreebayRepository.getInstance().getStatus() == TreebayRepository.Status.LOADING;
    }

    private void assignResultPageIndexes(List<Ad> ads) {
        // Numbers only organic and Treebay ads from 1, in list order. For example, [organic,
        // sponsored, treebay] gets 1, no index, and 2.
        int index = 0;
        for (Ad ad : ads) {
            if (ad.isOrganicAd() || ad.isTreebayAd()) {
                ad.setResultPageIndex(++index);
            }
        }
    }

    private void trackResultsImpressions(AdList adList) {
        // correlationId and the page name go with the impressions, so correlationId must already
        // hold this list's id.
        new AdTracker().addAdImpressions(makeDimensions(), adList)
                .setPageLayout(correlationId)
                .setCategoryName(gaPageName())
                .trackSecondaryAction("ResultsImpressions");
    }

    private boolean isSaveSearchReminderVisible() {
        // Returns false when no activity is attached or the reminder view is missing.
        View reminderView = getActivity() != null ? getActivity().findViewById(R.id.save_search_reminder) : null;
        return reminderView != null && (reminderView.getVisibility() == View.VISIBLE);
    }

    /**
     * @return The page name used for Google analytics.
     */
    @Override
    public String gaPageName() {
        // Browse when there are no parameters or no keyword; search otherwise.
        if (searchParameters == null || TextUtils.isEmpty(searchParameters.getKeyword())) {
            return "ResultsBrowseList";
        }
        return "ResultsSearchList";
    }

    private void trackEvent(String action, String category) {
        makeDimensions()
                .setPageName(category)
                .setSearchParameters(searchParameters)
                .trackSecondaryAction(action);
    }

    @Override
    public void onDestroy() {
        // Releases the custom tab client created in onCreateView.
        crossPromoHelper.release();
        super.onDestroy();
    }

    /**
     * When the repository asks to load more, the results go to the host, cast as
     * RefineSearchActivity, instead of the base list. The toast check and the recent-search
     * picture run in both cases.
     */
    @Override
    public void onDeliverAdsList(List<Ad> ads, boolean isExpired) {
        // Hand the results to the activity when more loading is needed
        if (searchRepository.shouldLoadMore() && isAdded()) {
            ((RefineSearchActivity) getActivity()).onSearchResultsLoaded(searchParameters, searchRepository);
        } else {
            super.onDeliverAdsList(ads, isExpired);
        }

        maybeShowResultsToast();
        updateRecentSearchPicture(ads);
    }

    private void updateRecentSearchPicture(List<Ad> ads) {
        // The first ad with at least one picture wins; if none has one, the previous URL stays.
        for (Ad ad : ads) {
            if (ad.getPictureCount() > 0) {
                saveRecentSearchPicture(ad);
                break;
            }
        }
    }

    protected void saveRecentSearchPicture(Ad ad) {
        // Takes the ad-list URL of the ad's first picture and saves it with the current parameters
        // as the recent search.
        firstPictureUrl = ad.getPictures().get(0).getAdListUrl();
        RecentSearchManager.getInstance().save(searchParameters, firstPictureUrl);
    }

    private void maybeShowResultsToast() {
        // Skipped while the refine drawer is open and during onResume.
        if(!isResultsPageShown() && !resuming) {
            showResultsToast();
        }
    }

    private boolean isResultsPageShown(){
        androidx.fragment.app.FragmentActivity activity = getActivity();
        return (activity instanceof RefineSearchActivity && ((RefineSearchActivity) activity).isRightDrawerOpen());
    }

    protected void showResultsToast() {
        // Runs on the UI thread. The plural string is picked by the local result count, so 1 gives
        // the singular form and 12 the plural.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int resultCount = searchRepository.getLocalResultsTotalSize();
                String resultCountFormatted = getResources().getQuantityString(R.plurals.showing_results_refine_drawer, resultCount, MiscUtils.formatFloat(String.valueOf(resultCount)));
                ViewUtils.showToast(resultCountFormatted, Toast.LENGTH_SHORT);
            }
        });
    }

    private void postSponsoredTopAdEvent() {
        // Uses the ZSRP_TOP placement; the model passed may be null.
        EventBus.getDefault().post(new SearchViewGroupParams(searchParameters, mAdSenseView, getSearchRepository().getCurrentPage(),getSponsoredAd(SponsoredAdPlacement.ZSRP_TOP)));
    }

    private void postSponsoredTextAdEvent() {
        // Uses the ZSRP_TEXT placement; the model passed may be null.
        EventBus.getDefault().post(new SearchDfpPlainParams(searchParameters, getSearchRepository().getCurrentPage(),getSponsoredAd(SponsoredAdPlacement.ZSRP_TEXT)));
    }


    ////////////////////////////////////////////////////////////////////////////
    // Lifecycle - super calls and the like.
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefresh() {
        // The repository is marked stale before super.onRefresh reloads it, together with the
        // carousel reset and the advertising setup that onCreate also does.
        searchRepository.markNeedsRefresh();

        if (AppConfig.instanceOf().createCarouselConfig().isEnabled()) {
            CarouselStateStore.getInstance().clear();
        }

        initAdvertisingSdk();

        super.onRefresh();
    }

    @Override
    public void triggerAnalyticsPageViewOrEvent(Bundle adListArgs) {
        // The bundle may lack an adList. A null list skips the ad work, but the page number and
        // the analytics below still run.
        final AdList adList = adListArgs.getParcelable("adList");

        // Indexing starts once per fragment, using the first list received.
        if(indexingHelper == null) {
            indexingHelper = new AppIndexer();
            indexingHelper.startSearchAction(searchParameters, adList);
        }

        // With ads, the content URL and sticky banner are set on the UI thread, and the top-ad
        // feature is tracked when the first ad is a top ad. With no ads or no list, a sponsored
        // refresh is posted instead.
        if (adList != null && adList.getTotalAds() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDfpContentUrl(adList.getSelfPublicWebsite());
                    if(!adList.getAdList().isEmpty()) {
                        if(adList.getAdList().get(0).isTopAd()) {
                            trackTopAdFeature();
                        }
                        postSrpStickyAd();
                    }
                }
            });
        } else {
            postSponsoredAdRefresh();
        }

        // correlationId is set before handleAdList, because impression tracking sends it as the
        // page layout.
        if(adList != null) {
            correlationId = adList.getCorrelationId();
            assignResultPageIndexes(adList.getAdList());
            handleAdList(adList);
        }

        // Keeps the adapter's page number matching the repository after each trigger.
        updateRecyclerAdapterPage();

        // The page view is deferred while the refine drawer is open; onRefineDrawerClosed sends it
        // with the last bundle.
        if (!refineDrawerOpen) {
            //We call it manually so that we can call it with the drawer closed
            super.triggerAnalyticsPageViewOrEvent(adListArgs);
            pendingAnalytics = false;
        } else {
            //Store the analytics for later
            pendingAnalytics = true;
        }

        // Store the bundle for later (we might need it for analytics when the drawer closes)
        lastAnalyticsBundle = adListArgs;
    }

    /**
     * Called after each page of results arrives, once onDeliverAdsList has shown it; the ads are not
     * added again here. Only what depends on the loaded pages is refreshed: the adapter's page number.
     */
    @Override
    public void onAdsUpdated(List<Ad> ads) {
        updateRecyclerAdapterPage();
    }

    /**
     * The adapter page is one-based: repository page 0 is shown as page 1.
     */
    private void updateRecyclerAdapterPage() {
        if (mRecyclerAdapter != null) {
            ((SearchAdsRecyclerViewAdapter) mRecyclerAdapter).setPageNumber(getSearchRepository().getCurrentPage() + 1);
        }
    }

    protected boolean hasActionBarTitleArg() {
        // True only when the arguments carry a non-empty title under this key.
        return (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("com.ebay.app.ACTION_BAR_TITLE")));
    }

    @Override
    public String getActionBarTitle() {
        // We allow callers to specify the title directly -- this is checked first
        if (hasActionBarTitleArg()) {
            return getArguments().getString("com.ebay.app.ACTION_BAR_TITLE");
        }
        // Next, check to see if the search parameters contain a keyword
        if (searchParameters != null) {
            String keyword = searchParameters.getKeyword();
            if (!TextUtils.isEmpty(keyword)) {
                return keyword;
            }
        }
        // Then see if we can find a category name
        String defaultTitle = getDefaultTitle();
        if (!TextUtils.isEmpty(defaultTitle)) {
            return defaultTitle;
        }
        // We've run out of options, so just use a generic title
        return getString(R.string.Search);
    }



    /////////////////////////////////////////////////////////////////////////
    // Event bus
    /////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onRefineDrawerClosed(RefineDrawerClosedEvent event) {

        // Runs on a background thread. A deferred page view is sent with the last bundle, then
        // both sticky drawer events are removed so a later registration does not replay an old
        // drawer state.
        refineDrawerOpen = false;
        if(lastAnalyticsBundle != null && pendingAnalytics) {

            super.triggerAnalyticsPageViewOrEvent(lastAnalyticsBundle);
            pendingAnalytics = false;
        }

        EventBus.getDefault().removeStickyEvent(RefineDrawerOpenedEvent.class);
        EventBus.getDefault().removeStickyEvent(RefineDrawerClosedEvent.class);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onRefineDrawerOpened(RefineDrawerOpenedEvent event) {
        // Page views triggered from now on wait until the drawer closes.
        refineDrawerOpen = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TrackSecondaryActionEvent event) {
        // Dimension 109 carries the event's value, with correlationId as the page layout.
        AnalyticsBuilder builder = new AnalyticsBuilder().setPageLayout(correlationId);
        builder.appendDimension(109, event.getDimensionValue());
        builder.trackSecondaryAction(event.getAction());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CarouselPlaceholderHolder pair) {
        // A negative position means the placeholder has no place. Otherwise the slot's page is
        // position divided by page size, so position 25 with page size 20 gives page 1.
        if (pair.getPlaceholder().getPosition() > -1) {
            int position = pair.getPlaceholder().getPosition();
            int pageNumber = pair.getPlaceholder().getPageSize();
            searchRepository.updateAdSlotPosition(position, position / pageNumber);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CarouselPlaceholderWrapper wrapper) {
        // Placeholders without ads are ignored.
        if (wrapper.getPlaceholder().getAds().size() > 0) {
            searchRepository.onAdUpdated(wrapper.getPlaceholder());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaveRequestEvent event) {
        // A request from the reminder starts saving with the reminder flag set.
        beginSaveSearch(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSaveSearchReminderShow(SaveSearchReminderShowEvent event) {
        // Sticky, so a reminder shown before this fragment registered still leads to a save
        // request and then to the dialog.
        EventBus.getDefault().post(new SaveRequestEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveSearchReminderOk(SaveAcceptedEvent event) {
        // Dimension 151 is "Yes" for both the accept event and the decline event below.
        new SaveSearchReminder().addCountLabels(new AnalyticsBuilder())
                .setDimension(151, "Yes")
                .trackSecondaryAction("SaveSearchNotificationClick");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveSearchReminderDecline(SaveDeclinedEvent event) {
        new SaveSearchReminder().addCountLabels(new AnalyticsBuilder())
                .setDimension(151, "Yes")
                .trackSecondaryAction("SaveSearchNotificationDecline");
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onTreebaySearchResultLoaded(TreebaySearchResultEvent event) {
        // Whether Treebay loads or fails, impressions held back for it are tracked once and then
        // cleared.
        if (pendingAdList != null) {
            trackResultsImpressions(pendingAdList);
            pendingAdList = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onTreebaySearchResultNotLoaded(TreebaySearchNotLoadedEvent event) {
        // The failure path flushes in the same way, so impressions are not held forever.
        if (pendingAdList != null) {
            trackResultsImpressions(pendingAdList);
            pendingAdList = null;
        }
    }

    @Override
    protected void saveScrollPosition() {
        // The adapter gets the position the base class just saved, so a new adapter can restore
        // it.
        super.saveScrollPosition();
        if(mRecyclerAdapter != null){
            ((SearchAdsRecyclerViewAdapter)mRecyclerAdapter).setScrollPosition(mScrollPosition);
        }
    }

    protected boolean isFilterEnabled(){
        // Passed to setSponsoredEnabled on every getSearchRepository call; subclasses can override
        // it.
        return true;
    }

    @Override
    protected int getAdjustedPosition(int position) {
        // Positions are used as they are, with no offset.
        return position;
    }
}
