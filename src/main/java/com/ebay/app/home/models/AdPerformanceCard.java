/*
 * Feeds the home screen an ad-statistics card built from the user's ads. onAttach skips the card
 * for a logged-out user. Otherwise it registers with MyAdsRepository and requests the ads, and
 * onDeliverAdsList then picks the first ad and marks the card READY_TO_DISPLAY, or SKIP when there
 * is none. The listener is removed on pause and on destroy, so deliveries after those calls do not
 * change the card.
 */
package com.ebay.app.home.models;

import android.content.Context;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.userAccount.UserAccountManager;

import java.util.List;

/**
 * The card with the statistics of the user's newest ad and a link to manage it. It is shown
 * only to a logged-in user who has ads.
 */
public class AdPerformanceCard extends LandingScreenWidget implements AdRepository.AdRepositoryUpdateListener {

    private Ad ad;
    /**
     * Only ever set to 0, so getHistogramCount returns 0.
     */
    private int position;

    public Ad getAd() {
        return ad;
    }

    /**
     * The position of the card's ad in the user's ads.
     */
    public int getHistogramCount() {
        return position;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A logged-out user has no ads to show, so the card is skipped without querying the
        // repository.
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            updateState(State.SKIP);
            return;
        }
        MyAdsRepository repository = MyAdsRepository.getInstance();
        repository.addAdUpdatedListener(this);
        // The result arrives later through onDeliverAdsList.
        repository.getAds(false, false);
    }

    @Override
    public void onPause(Context context) {
        MyAdsRepository.getInstance().removeAdUpdatedListener(this);
        super.onPause(context);
    }

    @Override
    public void onDestroy(Context context) {
        MyAdsRepository.getInstance().removeAdUpdatedListener(this);
        super.onDestroy(context);
    }

    @Override
    public void onDeliverAdsList(List<Ad> adList, boolean clearContents) {
        // A null list or an empty one means there is no ad to show, so the card is skipped and the
        // previous ad is cleared.
        if (adList == null || adList.isEmpty()) {
            ad = null;
            updateState(State.SKIP);
        } else {
            position = 0;
            // The first ad of the delivered list is the one shown.
            ad = adList.get(position);
            updateState(State.READY_TO_DISPLAY);
        }
    }

    /**
     * Single-ad additions, removals and updates leave the card as it is; only a full list delivery
     * changes it.
     */
    @Override
    public void onAdAdded(int position, Ad ad) {
    }

    @Override
    public void onAdRemoved(Ad ad) {
    }

    @Override
    public void onAdUpdated(Ad ad) {
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.AD_PERFORMANCE_CARD;
    }

    @Override
    public String getTrackingName() {
        return "AdPerformanceCard";
    }
}
