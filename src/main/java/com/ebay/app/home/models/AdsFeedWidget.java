package com.ebay.app.home.models;

import android.content.Context;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.adapters.MaxAdsAdapter;
import com.ebay.app.home.layouts.HomeLayout;

import java.util.List;

/**
 * A home card that shows a stripe of ads from a repository. While the card is on screen it
 * listens to the repository: it becomes READY_TO_DISPLAY once the repository delivers at least
 * getAdsThreshold() ads, and SKIP when it delivers fewer.
 */
public abstract class AdsFeedWidget extends CardWidget implements AdRepository.AdRepositoryUpdateListener {

    /**
     * The layout of a card that builds it through getOrCreateConfig.
     */
    protected HomeLayout config;

    private AdRepository subscribedRepository;

    /**
     * The repository whose ads the card shows; by default the one of getFavoritesRepository().
     */
    public AdRepository getAdRepository() {
        return getFavoritesRepository();
    }

    /**
     * The watchlist, for the cards that show it; null for the others.
     */
    protected AdRepository getFavoritesRepository() {
        return null;
    }

    /**
     * The adapter of the card's stripe.
     */
    public abstract MaxAdsAdapter newAdapter(Context context);

    public HomeLayout getOrCreateConfig(Context context) {
        if (config == null) {
            config = createController(context);
        }
        return config;
    }

    /**
     * The fewest ads the card needs to be shown.
     */
    protected int getAdsThreshold() {
        return 1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        subscribeAds();
    }

    @Override
    public void onPause(Context context) {
        unsubscribeAds();
        super.onPause(context);
    }

    @Override
    public void onDestroy(Context context) {
        unsubscribeAds();
        if (config != null && config != adapter) {
            config.destroy();
        }
        config = null;
        super.onDestroy(context);
    }

    /**
     * Starts listening to the repository and asks it for its ads.
     */
    protected void subscribeAds() {
        AdRepository repository = getAdRepository();
        if (repository == null) {
            updateState(State.SKIP);
            return;
        }
        if (subscribedRepository != repository) {
            unsubscribeAds();
            subscribedRepository = repository;
            repository.addAdUpdatedListener(this);
        }
        repository.getAds(false, false);
    }

    protected void unsubscribeAds() {
        if (subscribedRepository != null) {
            subscribedRepository.removeAdUpdatedListener(this);
            subscribedRepository = null;
        }
    }

    @Override
    public void onDeliverAdsList(List<Ad> adList, boolean clearContents) {
        int count = adList == null ? 0 : adList.size();
        updateState(count >= getAdsThreshold() ? State.READY_TO_DISPLAY : State.SKIP);
    }

    @Override
    public void onAdAdded(int position, Ad ad) {
    }

    @Override
    public void onAdRemoved(Ad ad) {
    }

    @Override
    public void onAdUpdated(Ad ad) {
    }
}
