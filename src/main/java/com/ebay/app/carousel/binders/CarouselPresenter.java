/*
 * Drives one seller carousel: it builds a search for the seed ad's seller, sets up the horizontal
 * list adapter over that search, and opens detail or poster-list screens on clicks. The container
 * view holder calls bind, which must run initSearch before loadAdapter because the adapter is
 * built over the repository that initSearch creates. Results come back through onDeliverAdsList,
 * which updates the "view all" count, restores the saved scroll and records analytics.
 * CarouselStateStore is shared across presenters so that scroll and tracking state survive
 * rebinding. release must be called before the holder is reused, so that the repository stops
 * calling back into this presenter.
 */
package com.ebay.app.carousel.binders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.carousel.adapters.CarouselAdapter;
import com.ebay.app.carousel.adapters.CarouselAdapterFactory;
import com.ebay.app.carousel.config.CarouselConfig;
import com.ebay.app.carousel.config.CarouselType;
import com.ebay.app.carousel.holders.CarouselContainerViewHolder;
import com.ebay.app.carousel.state.CarouselStateStore;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.search.activities.PostersAdListActivity;
import com.ebay.app.search.activities.WidgetAdDetailsActivity;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.models.SearchOrigin;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CarouselPresenter implements BaseRecyclerViewAdapter.ItemInteractionListener, AdRepository.AdRepositoryUpdateListener {

    private CarouselContainerViewHolder holder;
    private Ad seedAd;
    /**
     * Saved index of the first visible carousel item, read from the state store; together with
     * offset, zero means no saved scroll to restore.
     */
    private int position;
    private int offset;
    /**
     * The container's adapter position in the outer list; it is the key for every state store
     * lookup.
     */
    private int adPosition;
    private Context context;
    private String parentActivityName;
    /**
     * Built from baseSearchParams on each bind, narrowed to the seed ad's user with the
     * seller-carousel origin.
     */
    private SearchParameters searchParams;
    private SearchParameters baseSearchParams;
    private SearchAdRepository adSearchController;
    private CarouselAdapter adapter;
    private CarouselConfig config;
    private CarouselAdapterFactory adapterFactory;
    private SearchRepositoryCache searchFactory;
    private CarouselStateStore stateStore;


    public CarouselPresenter(CarouselContainerViewHolder holder, SearchParameters searchParameters,
                             Context context, androidx.fragment.app.FragmentActivity parentActivity) {
        this(holder, searchParameters, context, parentActivity, AppConfig.instanceOf().createCarouselConfig(),
                CarouselAdapterFactory.getInstance(), new SearchRepositoryCache(), CarouselStateStore.getInstance());
    }

    /**
     * Takes every collaborator as an argument so it can be swapped out; only the parent activity's
     * class name is kept, to be passed on as an intent extra.
     */
    public CarouselPresenter(CarouselContainerViewHolder holder, SearchParameters searchParameters,
                      Context context, androidx.fragment.app.FragmentActivity parentActivity, CarouselConfig config,
                      CarouselAdapterFactory adapterFactory, SearchRepositoryCache searchFactory,
                      CarouselStateStore stateStore) {
        this.holder = holder;
        this.baseSearchParams = searchParameters;
        this.context = context;

        this.parentActivityName = parentActivity.getClass().getName();
        this.config = config;
        this.adapterFactory = adapterFactory;
        this.searchFactory = searchFactory;
        this.stateStore = stateStore;

    }

    /**
     * Rebinds the whole carousel for a new seed ad. Example: a container at outer position 4 with
     * a saved scroll of item 2 at -40 px is called as bind(ad, 2, -40, 4).
     */
    public void bind(Ad ad, int position, int offset, int adPosition) {
        this.seedAd = ad;
        this.position = position;
        this.offset = offset;
        this.adPosition = adPosition;
        // The adapter factory receives adSearchController, so the search must exist before
        // loadAdapter runs.
        initSearch();
        loadAdapter(config.getTypeFor(this.seedAd));
        holder.setTitle(seedAd.getTitle());
        // Posting to a Handler created on this thread defers the fetch until after the current
        // bind and layout pass have returned, so the adapter and title are in place first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadAds();
            }
        });
    }

    private void loadAds() {
        // Passes a maximum cache age to the repository; results come back through
        // onDeliverAdsList.
        adSearchController.getAds(getCacheTimeoutMillis());
    }

    private void loadAdapter(CarouselType type) {
        this.adapter = adapterFactory.createAdapter(context, this, adSearchController, type, config.getPageSize());
        holder.setupRecyclerView(adapter);
    }

    private void initSearch() {
        searchParams = new SearchParametersFactory.Builder(baseSearchParams)
                .setUserId(seedAd.getUserId())
                .setSearchOrigin(SearchOrigin.SELLER_CAROUSEL)
                .build();
        adSearchController = searchFactory.getRepository(searchParams);
        // Caching is turned off for this repository, and its page size is set to the size the
        // adapter is given.
        adSearchController.setAllowCache(false);
        adSearchController.setPageSize(config.getPageSize());
        // Registers for delivery callbacks; release removes this listener, and without that call a
        // reused holder's old presenter would keep receiving ads.
        adSearchController.addAdUpdatedListener(this);
    }

    /**
     * A null ad opens nothing. The detail screen gets the seller search parameters and the tapped
     * index, not the ad itself.
     */
    private void openAdDetail(Ad ad, int index) {
        if (ad != null) {
            Bundle bundle = buildDetailArgs();
            bundle.putInt("position", index);
            startDetailActivity(bundle);
        }
    }

    private void startDetailActivity(Bundle bundle) {
        Intent intent = new Intent(context, WidgetAdDetailsActivity.class);
        intent.putExtra("args", bundle);
        intent.putExtra("ParentActivity", parentActivityName);
        context.startActivity(intent);
    }

    private Bundle buildDetailArgs() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("search-parameters", searchParams);
        return bundle;
    }

    private long getCacheTimeoutMillis() {
        // 30 minutes converts to 1,800,000 milliseconds.
        return TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES);
    }

    public void onViewAllClicked() {
        openPostersList();
    }

    public void onCarouselClicked() {
        openPostersList();
    }

    /**
     * The carousel card and its "view all" link both lead here, and each visit records a POA
     * analytics event.
     */
    private void openPostersList() {
        Intent intent = PostersAdListActivity.createIntent(seedAd);
        context.startActivity(intent);
        trackPoaView();
    }

    @Override
    public void onDeliverAdsList(List<Ad> list, boolean b) {
        updateAds(list);
    }

    /**
     * Example: 12 delivered ads out of 57 seller listings sets the "view all" text from the
     * view_n_ads string formatted with 57, and reports 12 carousel ads in the load event. A null
     * or empty list counts as 0.
     */
    protected void updateAds(List<Ad> list) {
        int totalListingsCount = adSearchController.getTotalSize();
        int carouselSize = (list == null || list.isEmpty()) ? 0 : list.size();

        String viewAllText = String.format(context.getResources().getString(R.string.view_n_ads), totalListingsCount);

        holder.setViewAllText(viewAllText);

        // A saved scroll of (0, 0) is already where a fresh list starts, so no scroll is applied
        // then.
        if (position != 0 || offset != 0) {
            scrollToSavedPosition();
        }

        // The state store outlives this presenter, so the load event is sent once per outer
        // position even after repeated rebinds and deliveries.
        if (!stateStore.isLoaded(adPosition)) {
            trackCarouselLoaded(carouselSize);
            stateStore.markLoaded(adPosition);
        }

    }

    protected void scrollToSavedPosition() {
        RecyclerView rv = holder.getRecyclerView();
        if (rv != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) holder.getRecyclerView().getLayoutManager();
            // The cast holds because setupRecyclerView always installs a LinearLayoutManager.
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Looks the ad up in the repository's cached list by adapter index, so the adapter must show
     * items in that same order.
     */
    protected void handleItemClick(int position) {

        Ad ad = adSearchController.getCachedAds().get(position);
        openAdDetail(ad, position);
        // Analytics positions are 1-based: a tap on adapter index 0 is reported as pos=1.
        trackAdClick(ad, position + 1);

    }

    private void trackAdClick(Ad clickedAd, int position) {
        if (clickedAd != null) {
            String adId = clickedAd.getId();
            // For example, the third item gives a label of the form "pos=3;AdId=" followed by the
            // ad's id.
            String label = "pos=" + position + ";AdId=" + adId;

            new AnalyticsBuilder()
                    .setLabel(label)
                    .setTrackingId(adId)
                    .trackSecondaryAction("SellerCarouselClick");
        }
    }

    private void trackCarouselLoaded(int carouselSize) {
        // Uses the seller's hashed user id, not the raw id, in the analytics label.
        String label = "UserId=" + seedAd.getHashedUserId() + ";TotCarouselAds=" + carouselSize;

        new AnalyticsBuilder()
                .setLabel(label)
                .trackSecondaryAction("SellerCarouselLoaded");
    }

    private void trackPoaView() {
        String label = "UserId=" + seedAd.getHashedUserId();

        new AnalyticsBuilder()
                .setLabel(label)
                .trackSecondaryAction("SellerCarouselPOA");
    }

    @Override
    public void onItemClick(View v, int adapterPosition) {
        handleItemClick(adapterPosition);
    }

    /**
     * Only onDeliverAdsList reacts to repository events; single-ad additions, removals and updates
     * leave the carousel unchanged.
     */
    @Override
    public void onItemLongPressed(int i) {

    }

    @Override
    public void onAdAdded(int i, Ad ad) {

    }

    @Override
    public void onAdRemoved(Ad ad) {

    }

    @Override
    public void onAdUpdated(Ad ad) {

    }

    /**
     * Called from the container holder's reset. It expects bind to have run at least once, because
     * adSearchController and adapter are null until then.
     */
    public void release() {
        adSearchController.removeAdUpdatedListener(this);
        this.adapter.release();
    }
}
