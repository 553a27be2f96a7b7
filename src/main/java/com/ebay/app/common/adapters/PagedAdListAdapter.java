/*
 * Shows ads served page by page by an AdRepository and registers itself as that repository's
 * update listener while resumed. Binding a row near the end of the list asks the repository for
 * the next page, and repository callbacks move back to the UI thread before they change the list.
 * loadingRow records where the last page request fired, so one scroll does not trigger repeated
 * requests; it is reset on resume and on each full delivery. resume clears the shown ads,
 * subscribes, and by default fetches immediately; pause and destroy unsubscribe.
 */
package com.ebay.app.common.adapters;

import android.app.Activity;

import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.common.adapters.cards.BaseAdViewHolder;
import com.ebay.app.common.fragments.BaseAdListFragment;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.search.holders.SearchResultCountEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PagedAdListAdapter extends AdListRecyclerViewAdapter implements AdRepository.AdRepositoryUpdateListener {

    /**
     * Remote config key for the number of rows before the end at which the next page is requested.
     */
    private static final String CONFIG_NEXT_PAGE_THRESHOLD = "iRowCountThresholdForNextPageLoad";

    protected AdRepository mAdRepository;

    /**
     * Position at which the last next-page request fired; 0 means measure from the top.
     */
    private int loadingRow = 0;

    public PagedAdListAdapter(BaseAdListFragment fragment, AdRepository adRepository, DisplayType displayType, ActivationMode activationMode) {
        this((Activity) fragment.getActivity(), (BaseFragment) fragment, adRepository, displayType, activationMode);
    }

    public PagedAdListAdapter(BaseAdListFragment fragment, AdRepository adRepository, PageType pageType, DisplayType displayType, ActivationMode activationMode) {
        this((Activity) fragment.getActivity(), (BaseFragment) fragment, adRepository, displayType, activationMode);
        // Set after delegation, overriding whatever the other constructor left in mPageType.
        mPageType = pageType;
    }

    public PagedAdListAdapter(Activity context, ItemInteractionListener actionListener, AdRepository adRepository, DisplayType displayType, ActivationMode activationMode) {
        // The repository's page size is handed to the base adapter, which starts with an empty
        // list.
        super(context, actionListener, new ArrayList<AdInterface>(), displayType, activationMode, adRepository.getPageSize());
        mAdRepository = adRepository;
    }

    public PagedAdListAdapter(Activity context, BaseFragment fragment, AdRepository adRepository, DisplayType displayType, ActivationMode activationMode) {
        super(context, fragment, new ArrayList<AdInterface>(), displayType, activationMode, adRepository.getPageSize());
        mAdRepository = adRepository;
    }

    // Checks if the next page of ads should be retrieved.
    @Override
    public void onBindViewHolder(BaseAdViewHolder holder, int position) {
        if (shouldLoadNextPage(position)) {
            loadingRow = position;
            if (mRecyclerView != null) {
                // Posting defers the repository call until after the current bind pass instead of
                // running it from inside binding.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        getAds(false, true);
                    }
                });
            }
        }

        super.onBindViewHolder(holder, position);
    }

    // Load more once we have moved past the threshold since the last load and are near the end of the list
    private boolean shouldLoadNextPage(int position) {

        // Example with threshold 5, 40 items and loadingRow 0: position 36 passes (36 > 5, 36 >=
        // 35) if more can load, and loadingRow becomes 36; position 37 then fails because 37 - 36
        // is not above 5.
        boolean scrollingDown =  position - loadingRow > getNextPagePreloadThreshold();

        return scrollingDown && position >= (getItemCount() - getNextPagePreloadThreshold()) && canLoadMore();
    }

    private int getNextPagePreloadThreshold() {
        // 5 is the fallback passed in case the key has no value.
        return FirebaseRemoteConfigManager.getConfig().getInt(CONFIG_NEXT_PAGE_THRESHOLD, 5);
    }

    @Override
    public void resume() {
        super.resume();
        loadingRow = 0;

        // Drop the currently shown ads before reloading
        removeAllAds();
        notifyDataSetChanged();

        // The listener is registered before the fetch so the resulting delivery reaches this
        // adapter.
        mAdRepository.addAdUpdatedListener(this);

        if(loadImmediately()){
            getAds(false,false);
        }
    }

    private void getAds(boolean reset, boolean loadMore) {
        mAdRepository.getAds(reset, loadMore);
    }

    /**
     * Subclasses can return false so resume subscribes without fetching the first page.
     */
    protected boolean loadImmediately(){
        return true;
    }

    @Override
    public void pause() {
        super.pause();
        mAdRepository.removeAdUpdatedListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        mAdRepository.removeAdUpdatedListener(this);
    }

    @Override
    public boolean isTopAd(int position) {
        if (!isValidPosition(position)) {
            return false;
        }

        AdInterface ad = getItemAtPosition(position);
        // The provider check runs first, so the cast to Ad only happens for classified ads; the -1
        // turns the classified-ad count from the helper into a zero-based index for the
        // repository.
        return ad.getAdProvider() == AdInterface.AdProvider.CLASSIFIED
                && ((Ad) ad).isTopAd()
                && mAdRepository.displayAsTopAd(getClassifiedAdCountWithTopAdsAt(position) - 1);
    }

    ///
    /// AdRepository Listeners
    ///

    @Override
    public void onDeliverAdsList(final List<Ad> adList, boolean isEndOfResults) {
        // Reset so that after a delivery the next request is measured from the top of the new
        // data.
        loadingRow = 0;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The delivered list is copied into a new AdInterface list before it replaces the
                // adapter's data.
                ArrayList<AdInterface> adInterfaceList = new ArrayList<>(adList);
                setData(adInterfaceList);
                boolean moreItemsAvailable = mAdRepository.canLoadMore();
                setMoreItemsAvailable(moreItemsAvailable);

                // Sticky posting keeps the latest count for subscribers that register after this
                // point.
                EventBus.getDefault().postSticky(new SearchResultCountEvent(mAdRepository.getLocalResultsTotalSize()));
            }
        });
    }

    @Override
    public void onAdAdded(int position, final Ad ad) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The position argument is not used here.
                add(ad);
                boolean moreItemsAvailable = mAdRepository.canLoadMore();
                setMoreItemsAvailable(moreItemsAvailable);
            }
        });

    }

    @Override
    public void onAdRemoved(final Ad ad) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // indexOf uses equals, and a missing ad leaves the list and view unchanged.
                int pos = mAdList.indexOf(ad);

                if (pos > -1) {
                    mAdList.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        });
    }

    @Override
    public void onAdUpdated(final Ad ad) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int pos = mAdList.indexOf(ad);

                if (pos > -1) {
                    // Replacing at the same index keeps the order and rebinds only that row.
                    mAdList.remove(pos);
                    mAdList.add(pos, ad);
                    notifyItemChanged(pos);
                }
            }
        });
    }
}
