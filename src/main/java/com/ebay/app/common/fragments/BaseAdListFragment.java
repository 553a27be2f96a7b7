/*
 * Base fragment that shows a paged, swipe-refreshable list of ads. The ads come from an
 * AdRepository that each subclass supplies, and the fragment also holds a lazily inflated
 * empty-state view and a backfill ad container. onCreateView builds the adapter, then the
 * RecyclerView that hosts it, then an optional touch helper; onResume subscribes the fragment to
 * the repository and onPause unsubscribes it. Repository callbacks hop onto the UI thread and
 * funnel into refreshView, which debounces and switches between the list and the empty-state view.
 * A tap resolves a list row to a cached ad and opens an external website, an embedded top-ad
 * screen or the subclass's details activity, while analytics helpers build page-view dimensions
 * from the repository's search state.
 */
package com.ebay.app.common.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ebay.app.R;
import com.ebay.app.interest.AdInterestTracker;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.adapters.SrpAdsAdapter;
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.PageNameProvider;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.NetworkUtils;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.abTesting.DominantCategoryAbTest;
import com.ebay.app.embeddedtopad.viewholders.EmbeddedTopAdViewHolder;
import com.ebay.app.externalPartner.ZipRecruiterLinkHandler;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.core.logging.Logger;

import java.util.List;
import java.util.Locale;

/**
 * A is the concrete paged adapter type; the base class casts mRecyclerAdapter back to
 * PagedAdListAdapter wherever it needs paging, pause, resume or destroy calls.
 */
public abstract class BaseAdListFragment<A extends PagedAdListAdapter> extends BaseRecyclerViewFragment<A> implements SwipeRefreshLayout.OnRefreshListener, PageNameProvider, BaseDialogFragment.ButtonClickListener, AdRepository.AdRepositoryUpdateListener, ApiView {
    private static final String TAG = Logger.tagFor(BaseAdListFragment.class);
    /**
     * Null until inflateAdSenseContainer inflates mAdSenseViewStub; a non-null value marks the
     * stub as already used, so it is never inflated twice.
     */
    protected FrameLayout mAdSenseView;
    protected ViewStub mAdSenseViewStub;
    protected CustomTabClient mCustomTabClient;
    /**
     * Created in onCreate; refreshView clears and reposts runnables on it, so it must exist before
     * any repository callback reaches refreshView.
     */
    protected Handler mHandler;

    /**
     * Taken from AppConfig in the constructor. Its interests are cleared on every onResume, and
     * each tap on a regular ad is recorded through onAdTapped.
     */
    private AdInterestTracker mUserInterestTracker;

    protected View mNoAdsView;
    /**
     * Set only by showNoAdsView; while it is null, nestedScrollViewIsNotAtTop reports false.
     */
    protected NestedScrollView mNoAdsScrollView;
    protected ViewStub mNoAdsViewStub;

    protected View mRootView;
    /**
     * Requests the next page when the list is scrolled downward (dy > 0). It is added in onResume
     * and removed in onPause, so no page loads start while the fragment is paused.
     */
    protected RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {//scrolled down
                if (shouldLoadMoreAds()) {
                    ((PagedAdListAdapter) mRecyclerAdapter).setMoreItemsAvailable(true);
                    // The adapter's more-items flag is raised before the request is made;
                    // onCapiError and onNetworkFailureDialogClick lower it again when a load
                    // fails.
                    getRepository().getAds(false, true);
                }
            }
        }

        // Loads only when all three hold: the adapter's canLoadMore is false, the repository
        // reports more pages, and the network is reachable.
        private boolean shouldLoadMoreAds() {
            return !((PagedAdListAdapter) mRecyclerAdapter).canLoadMore() && getRepository().canLoadMore() && NetworkUtils.isNetworkAvailable(getBaseActivity());
        }

    };

    public BaseAdListFragment() {
        mUserInterestTracker = AppConfig.instanceOf().getAdLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler made here binds to the thread running onCreate, so the delayed runnables that
        // refreshView posts run on that same UI thread.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The adapter must exist before setupRecyclerView attaches it, and the
        // RecyclerView must exist before setupItemTouchHelper attaches a helper to it; both
        // ViewStubs are only configured here, not inflated.
        mRootView = inflater.inflate(R.layout.ad_list, container, false);

        setCustomTabClient(getContext());
        setupAdSenseBackfillLayout();
        setupRecyclerViewAdapter();
        setupRecyclerView();
        setupItemTouchHelper();

        setupNoAdsViewStub();
        return mRootView;
    }

    private void setupItemTouchHelper() {
        // Subclasses opt in by overriding getItemTouchHelper; the default null leaves the list
        // without a touch helper.
        ItemTouchHelper helper = getItemTouchHelper((A) mRecyclerAdapter);

        if (helper == null) {
            return;
        }

        helper.attachToRecyclerView(mRecyclerView);
    }

    protected void setupAdSenseBackfillLayout() {
        mAdSenseViewStub = (ViewStub) mRootView.findViewById(R.id.adSenseBackfillStub);
        // The layout comes from getAdSenseBackfillView so a subclass can swap it; it must be set
        // before inflateAdSenseContainer inflates the stub.
        mAdSenseViewStub.setLayoutResource(getAdSenseBackfillView());
    }

    @Override
    protected void setupSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.adListSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primaryDark);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Enablement follows allowSwipeRefresh, which is true here, and each pull calls onRefresh
        // on this fragment.
        enableSwipeRefreshLayout(allowSwipeRefresh());
    }

    private void setupNoAdsViewStub() {
        mNoAdsViewStub = (ViewStub) mRootView.findViewById(R.id.noAdsStub);
        // The layout must be set before showNoAdsView inflates the stub; getNoAdsView defaults to
        // basic_no_ads.
        mNoAdsViewStub.setLayoutResource(getNoAdsView());
    }

    @Override
    protected boolean nestedScrollViewIsNotAtTop() {
        // True only when the empty-state scroll view exists and has been scrolled down by at least
        // one pixel.
        return mNoAdsScrollView != null && mNoAdsScrollView.getScrollY() > 0;
    }

    @Override
    protected void setupRecyclerView() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(com.ebay.vivanuncios.mx.R.id.adRecyclerView);
        // The adapter is attached before its activation mode is set, and super.setupRecyclerView
        // runs last so the base class sees the fully configured view.
        mRecyclerView.setItemAnimator(new ChangeAnimationDispatcher());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setAdapter(mRecyclerAdapter);
        ((PagedAdListAdapter)mRecyclerAdapter).setActivationMode(getActionMode());
        super.setupRecyclerView();
    }

    protected abstract A getAdRepoRecyclerViewAdapter(AdRepository repository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode mode);

    protected void setupRecyclerViewAdapter(){
        // Builds the adapter from the subclass's repository, display type and activation mode;
        // onCreateView calls this before setupRecyclerView.
        mRecyclerAdapter = getAdRepoRecyclerViewAdapter(getRepository(), getDisplayType(), getActionMode());
    };

    abstract protected AdRepository getRepository();

    protected int getNoAdsView() {
        return R.layout.basic_no_ads;
    }

    protected RecyclerView.LayoutManager getLayoutManager(){
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    protected AdListRecyclerViewAdapter.DisplayType getDisplayType(){
        return AdListRecyclerViewAdapter.DisplayType.AD_LIST_CARD;
    }

    protected BaseRecyclerViewAdapter.ActivationMode getActionMode(){
        return BaseRecyclerViewAdapter.ActivationMode.NONE;
    }

    abstract protected AnalyticsBuilder makeDimensions();

    protected int getAdSenseBackfillView() {
        return R.layout.adsense_container;
    }

    protected ItemTouchHelper getItemTouchHelper(A adapter) {
        return null;//do nothing by default
    }

    @Override
    public void onDestroy() {
        // The RecyclerView drops the adapter before the adapter is destroyed and the field nulled;
        // the runnable deferred in onResume checks for that null.
        if (mRecyclerView != null) {
            mRecyclerView.setOnTouchListener(null);
            mRecyclerView.setAdapter(null);
        }

        if (mRecyclerAdapter != null) {
            ((PagedAdListAdapter) mRecyclerAdapter).destroy();
            mRecyclerAdapter = null;
        }

        // Releases the custom-tab client created in onCreateView.
        destroyCustomTabClient();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: the adapter is paused, the scroll listener removed and both repository
        // listeners dropped, so no repository callbacks reach the fragment while it is paused.
        if (mRecyclerAdapter != null) {
            ((PagedAdListAdapter) mRecyclerAdapter).pause();
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }

        getRepository().removeNetworkStatusListener(this);
        getRepository().removeAdUpdatedListener(this);
        hideProgressBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Interests start empty on every resume.
        mUserInterestTracker.clearInterests();

        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mScrollListener);
        }

        //add an observer for data that's coming in
        getRepository().addNetworkStatusListener(this);
        getRepository().addAdUpdatedListener(this);

        // Posted to the root view's queue so that adapter resume and scroll-position restore run
        // after onResume returns; the null check covers an adapter cleared by onDestroy in
        // between.
        mRootView.post(new Runnable() {
            public void run() {
                if (mRecyclerAdapter != null) {
                    ((PagedAdListAdapter) mRecyclerAdapter).resume();
                    restoreScrollPosition();
                }
            }
        });
    }

    /**
     * Opens a new activity to display the details of a selected ad
     */
    private void startAdDetailsActivity(Bundle eventData, View imageView, Class<?> adDetailsScreenClass) {
        FragmentActivity activity = getActivity();
        // The ad arguments travel under the extra key args, and the calling activity's class name
        // under ParentActivity.
        Intent intent = new Intent(activity, adDetailsScreenClass);
        intent.putExtra("args", eventData);
        intent.putExtra("ParentActivity", activity.getClass().getName());
        startActivity(intent);
    }

    protected abstract Class getAdDetailsActivity();

    /**
     * The default returns a new, empty Bundle on each call; onClick then adds the position key to
     * whatever a subclass returns.
     */
    protected Bundle getAdDetailsArgs() {
        return new Bundle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ad_list_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // hide the save search item if saved search isn't supported and the item exists
        MenuItem saveSearchItem = menu.findItem(R.id.save_search);

        if (!supportsSavedSearch() && saveSearchItem != null) {
            saveSearchItem.setVisible(false);
        }
    }

    @Override
    public void onNetworkFailureDialogClick(Bundle context) {
        // Since an error returned, assume that no more values are available to page.
        ((PagedAdListAdapter) mRecyclerAdapter).setMoreItemsAvailable(false);
    }

    /**
     * Updates the UI based on changes to the ad list
     */
    protected void refreshView() {
        // Debounce: pending refreshes are dropped and a new one is scheduled 50 ms later. For
        // example, three ads added 10 ms apart produce a single UI update 50 ms after the last
        // one. Passing null removes every callback and message on mHandler.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return; // fragment not available now
                }

                // For an empty repository the onNoAds hook always runs, but the empty-state view
                // appears only if shouldShowNoAdsView allows it; otherwise the list is shown
                // again.
                if (noAds()) {
                    onNoAds();
                    if (shouldShowNoAdsView()) {
                        showNoAdsView();
                    }
                }
                else {
                    hideNoAds();
                }
            }
        }, 50);
    }

    protected boolean noAds() {
        // Emptiness is judged by the repository's current size, not by the adapter's item count.
        return getRepository().getCurrentSize() == 0;
    }

    /**
     * Inflate the backfill view through ViewStub
     */
    protected void inflateAdSenseContainer() {
        // Used to inflate and add entire backfill layout to the view
        if (mAdSenseViewStub != null && mAdSenseView == null) {
            mAdSenseView = (FrameLayout) mAdSenseViewStub.inflate();
        }
    }

    /**
     * Ensures that relevant UI elements are visible so the user knows what is going on.
     */
    protected void showNoAdsView() {
        // The list is hidden first, so the list and the empty state are not visible together.
        mRecyclerView.setVisibility(View.GONE);
        // The stub is still in the hierarchy only before its first inflate, and a ViewStub can be
        // inflated only once; later calls reuse the mNoAdsView kept from that first inflation.
        if (mRootView.findViewById(R.id.noAdsStub) != null) {
            mNoAdsView = mNoAdsViewStub.inflate();
        }
        mNoAdsView.setVisibility(View.VISIBLE);
        // Only hosts that are a NavigationDrawerActivity get their app bar expanded.
        if (getActivity() instanceof NavigationDrawerActivity) {
            ((NavigationDrawerActivity) getActivity()).expandAppBar(true);
        }

        View view = mNoAdsView.findViewById(R.id.no_results_found_subtext);
        if (view != null) {
            view.setVisibility(shouldHideNoResultsSubText() ? View.GONE : View.VISIBLE);
        }

        // Looked up each time the view is shown; nestedScrollViewIsNotAtTop reads this view's
        // scroll offset.
        mNoAdsScrollView = (NestedScrollView) mNoAdsView.findViewById(R.id.no_ads_scroll_view);
        if (mNoAdsScrollView != null) {
            mNoAdsScrollView.setNestedScrollingEnabled(true);
        }
    }

    /**
     * This is the hook to perform UI updates when no ads are available.
     */
    protected void onNoAds() {}

    protected void hideNoAds() {
        // Returns early when the list view doesn't exist yet; the empty-state view is hidden only
        // if it was ever inflated.
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        if (mNoAdsView != null) {
            mNoAdsView.setVisibility(View.GONE);
        }
    }

    protected boolean shouldHideNoResultsSubText() {
        return false;
    }

    // Allows subclasses to control showing the no ads view when there is no more data
    protected boolean shouldShowNoAdsView() {
        return true;
    }

    protected void showErrorDialog(ApiError error) {
        // The extras carry the error code as its enum ordinal and the requesting fragment's simple
        // class name for handleNetworkError.
        Bundle extras = new Bundle();
        ApiErrorCode errorCode = error.getErrorCode();
        extras.putInt("errorCode", errorCode.ordinal());
        extras.putString("requestClass", getClass().getSimpleName());

        // A session timeout gets no dialog: it is tracked as LoginExpiration and the user is sent
        // to login with the timeout message.
        if (errorCode == ApiErrorCode.SESSION_TIMEOUT_ERROR) {
            reportSessionExpirationToGoogleAnalytics();
            gotoLoginActivity(null, getString(R.string.SessionTimeoutMessage));
        }
        else {
            // show an error dialog for the specific error
            handleNetworkError(error, extras);
        }
    }

    @Override
    public void onClick(String dialogTag, int which, Bundle context) {
        // Only the dialog tagged errorDialog is handled here; clicks on any other dialog are
        // ignored.
        if (dialogTag.equals("errorDialog")) {
            // leave the screen when the error dialog is acknowledged and there is nothing to show
            if (getRepository().getCurrentSize() == 0) {
                getActivity().onBackPressed();
            }
        }
    }

    protected boolean supportsSavedSearch() {
        // Saved search is offered only when the app config reports compact mode; subclasses may
        // override this.
        return AppConfig.instanceOf().isCompact();
    }

    @Override
    public void showProgress() {
        showProgressBar();
    }

    @Override
    public void hideProgress() {
        hideProgressBar();
    }

    @Override
    public void onCapiError(final ApiError error) {
        // Handling is posted to the UI thread. A network failure shows a snackbar and stops
        // paging; every other error code goes through showErrorDialog.
        runOnUiThread(new Runnable() {
            public void run() {
                if (error.getErrorCode() == ApiErrorCode.NETWORK_FAILURE_ERROR) {
                    showNoNetworkSnackBar();

                    ((PagedAdListAdapter) mRecyclerAdapter).setMoreItemsAvailable(false);
                } else {
                    showErrorDialog(error);
                }
            }
        });
    }

    @Override
    public void onAdAdded(int adPosition, Ad ad) {
        // Additions, removals and whole-list deliveries all just schedule refreshView, which then
        // chooses between the list and the empty state.
        runOnUiThread(new Runnable() {
            public void run() {
                refreshView();
            }
        });
    }

    @Override
    public void onAdRemoved(Ad ad) {
        runOnUiThread(new Runnable() {
            public void run() {
                refreshView();
            }
        });
    }

    @Override
    public void onAdUpdated(Ad ad) {
    }

    @Override
    public void onDeliverAdsList(List<Ad> ads, final boolean isRefreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    @Override
    public void triggerAnalyticsPageViewOrEvent(final Bundle activityEventData) {
        // Reports a page view only when the event bundle carries a parcelable under adList; a
        // bundle without one is ignored.
        runOnUiThread(new Runnable() {
            public void run() {
                AdList adList = activityEventData.getParcelable("adList");
                if (adList != null) {
                    reportAdListPageViewToGoogleAnalytics(adList);
                }
            }
        });
    }

    @Override
    public void showBlockingProgressBar() {
        super.showBlockingProgressBar();
        // Invalidating the menu makes onPrepareOptionsMenu run again whenever the blocking
        // progress state changes.
        invalidateOptionsMenu();
    }

    @Override
    public void hideBlockingProgressBar() {
        super.hideBlockingProgressBar();
        invalidateOptionsMenu();
    }

    @Override
    protected boolean allowSwipeRefresh() {
        return true;
    }

    /**
     * When an ad is clicked it will fire intent to show
     * the ad details activity.
     */
    @Override
    protected void onClick(int position) {
        // The raw adapter position is translated by getAdjustedPosition into an index into the
        // repository's cached ads.
        position = getAdjustedPosition(position);
        Ad ad = getCachedAd(position);

        // The position may no longer point to a cached ad; refresh instead of crashing.
        if (ad == null) {
            refreshSearchResults();
        } else {
            trackAdClick(ad);
            // Ads that carry an external website are opened through the link handler, and also in
            // a custom tab when a client exists and the URI is non-empty. They skip the interest
            // tracker and the details screen.
            if (ad.isZipRecruiterAd()) {
                new ZipRecruiterLinkHandler().openExternalWebsite(ad, false);
                Uri zipRecruiterAdExternalWebsiteUri = ad.getZipRecruiterAdExternalWebsiteUri();
                // A missing URI becomes the empty string, so the TextUtils.isEmpty check skips
                // opening a tab.
                String zipRecruiterAdExternalWebsiteUriString = zipRecruiterAdExternalWebsiteUri != null ? zipRecruiterAdExternalWebsiteUri.toString() : "";
                if (mCustomTabClient != null && !TextUtils.isEmpty(zipRecruiterAdExternalWebsiteUriString)) {
                    mCustomTabClient.openUrl(zipRecruiterAdExternalWebsiteUriString);
                }
            } else {
                mUserInterestTracker.onAdTapped(ad);
                Bundle adDetailsArgs = getAdDetailsArgs();
                View imageView = null;
                // The view holder is looked up with the adjusted position; it is null when that
                // row isn't laid out, and then imageView stays null.
                RecyclerView.ViewHolder adViewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
                if (adViewHolder != null && adViewHolder.itemView != null) {
                    imageView = adViewHolder.itemView.findViewById(R.id.ad_image);
                }

                // Embedded top ads in a search-results adapter open MyAdsAdDetailsActivity, using
                // the position from getEmbeddedTopAdPosition instead of the list index.
                if (ad.isEmbeddedTopAd() && mRecyclerAdapter instanceof SrpAdsAdapter) {
                    if (adViewHolder instanceof EmbeddedTopAdViewHolder) {
                        ((EmbeddedTopAdViewHolder) adViewHolder).refreshFeatureView();
                    }
                    SrpAdsAdapter topAdsAdapter = (SrpAdsAdapter) mRecyclerAdapter;
                    int topAdsIndex = topAdsAdapter.getEmbeddedTopAdPosition(ad, position);

                    adDetailsArgs.putInt("position", topAdsIndex);
                    startAdDetailsActivity(adDetailsArgs, imageView, MyAdsAdDetailsActivity.class);
                } else if (!handleAdViewHolderClickLocally(adViewHolder, ad)) {
                    adDetailsArgs.putInt("position", position);
                    startAdDetailsActivity(adDetailsArgs, imageView, getAdDetailsActivity());
                }
            }
        }
    }

    /**
     * This method can be overridden by the derived class for cases where a certain action has to be performed
     * when clicked on an ad list item
     *
     * @param viewHolder view holder clicked
     * @param ad         ad data
     * @return true if custom implementation handled the click action, else should return false
     */
    protected boolean handleAdViewHolderClickLocally(RecyclerView.ViewHolder viewHolder, Ad ad) {
        return false;
    }

    protected void trackAdClick(Ad ad) {

    }

    protected int getAdjustedPosition(int position) {
        // Counts classified ads, top ads included, up to the tapped row and subtracts one to get a
        // zero-based index; for example, a count of 3 at the tapped row gives cached-ad index 2.
        return ((PagedAdListAdapter) mRecyclerAdapter).getClassifiedAdCountWithTopAdsAt(position) - 1;
    }

    protected String getCurrentSearchCorrelationId() {
        // Only search repositories carry a correlation id; for any other repository this returns
        // null.
        if (getRepository() instanceof SearchAdRepository) {
            return ((SearchAdRepository) getRepository()).getCorrelationId();
        }
        return null;
    }

    private void refreshSearchResults() {
        // Used both by pull-to-refresh and by taps on a stale position; it calls getAds with true,
        // false, the reverse of the scroll listener's false, true.
        getRepository().getAds(true, false);
    }

    private Ad getCachedAd(int postion) {
        List<Ad> ads = getRepository().getCachedAds();
        // Returns null for a missing or empty cache or for an index past the end; for example,
        // with 10 cached ads index 10 yields null, and onClick then refreshes.
        if (ads == null || ads.isEmpty() || postion >= ads.size()) {
            return null;
        }
        return ads.get(postion);
    }

    private String getPositionLabelForGa(int position) {
        // Converts the zero-based position to a one-based label, so 0 becomes position=1;.
        return "position=" + (position + 1) + ";";
    }

    @Override
    public void onRefresh() {
        // Any active action mode is closed before the reload starts.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        refreshSearchResults();
    }

    private void reportSessionExpirationToGoogleAnalytics() {
        // Builds the same subclass dimensions as page views and tracks a secondary action under
        // the current page name.
        makeDimensions().setPageName(gaPageName()).trackSecondaryAction("LoginExpiration");
    }

    /**
     * Reports the page view to google analytics
     */
    protected void reportAdListPageViewToGoogleAnalytics(AdList adList) {
        // Dimensions come from the subclass's makeDimensions, with the list's correlation id as
        // page layout and its ads attached. Redirect and extended-search dimensions are then added
        // before tracking under gaPageName.
        AnalyticsBuilder analyticsBuilder = makeDimensions();
        analyticsBuilder.setPageLayout(adList.getCorrelationId());
        analyticsBuilder.setAds(adList.getAdList());

        populateRedirectedSearchDimension(analyticsBuilder);
        populateExtendSearchDimension(analyticsBuilder);

        analyticsBuilder.track(gaPageName());
    }

    private void populateExtendSearchDimension(AnalyticsBuilder analyticsBuilder) {
        // Extended versus core results is decided by the repository's isExtendedSearch flag.
        String resultType = getRepository().isExtendedSearch() ? "ExtendedResults" : "CoreResults";
        // For an extended search this yields {"type": "ExtendedResults", "cid": "<correlation id>"}; other
        // searches use "CoreResults".
        String searchResultsDimensionValue = String.format(Locale.getDefault(), "{\"type\": \"%s\", \"cid\": \"%s\"}", resultType, getCurrentSearchCorrelationId());
        // When no correlation id is available, %s writes the literal text null into the cid field.
        analyticsBuilder.setDimension(163, searchResultsDimensionValue);
    }

    private void populateRedirectedSearchDimension(AnalyticsBuilder analyticsBuilder) {
        DominantCategoryAbTest categoryAbTest = new DominantCategoryAbTest();
        // Nothing is set unless the dominant-category test is enabled. Then a redirected category
        // goes into the seller field with the logged-in flag true, and with no redirect the flag
        // is set false.
        if (categoryAbTest.isEnabled()) {
            if (!TextUtils.isEmpty(getRedirectedCategory())) {
                analyticsBuilder.setSeller(getRedirectedCategory());
                analyticsBuilder.setLoggedIn(true);
            } else {
                analyticsBuilder.setLoggedIn(false);
            }
        }
    }

    /**
     * Returns the category of a redirected search, otherwise null
     * @return String - the redirected category
     */
    protected String getRedirectedCategory() {
        // Null unless the repository is a SearchAdRepository whose search was redirected; in that
        // case its category id is returned.
        if (getRepository() instanceof SearchAdRepository) {
            SearchAdRepository adRepository = (SearchAdRepository)getRepository();
            if (adRepository.isRedirectedSearch()) {
                return adRepository.getCategoryId();
            }
        }
        return null;
    }

    private void setCustomTabClient(Context context) {
        // With no context no client is created, and onClick then skips opening a custom tab.
        if (context != null) {
            mCustomTabClient = new CustomTabClient(context);
        }
    }

    private void destroyCustomTabClient() {
        // The field is cleared even when it was already null, so a second call does nothing
        // further.
        if (mCustomTabClient != null) {
            mCustomTabClient.destroy();
        }
        mCustomTabClient = null;
    }
}
