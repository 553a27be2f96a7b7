/*
 * Drives a similar-ads section through SimilarAdsViewInterface, so the presenter holds no Android
 * views of its own. init wires the swipe and See More listeners. onAdLoaded hides the section
 * unless the view allows it and the ad has a similar-items link and no recommendation id.
 * Otherwise setAd builds a one-page repository of 10 ads, blacklists the ad, registers the update
 * listener, creates the config and adapter, and hands them to the view. Delivered ads then show or
 * hide the section and post events. The host must call resume, pause and destroy from its
 * lifecycle so the listener and adapter follow it.
 */
package com.ebay.app.recommendations.presenters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ebay.app.common.adDetails.events.SimilarAdsEmptyEvent;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilderFactory;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.recommendations.config.SimilarAdsConfig;
import com.ebay.app.recommendations.config.SimilarAdsConfigFactory;
import com.ebay.app.recommendations.repositories.SimilarAdRepositoryFactory;
import com.ebay.app.sponsoredAd.markers.AdDetailsElementLoadedEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * T only constrains the constructor argument; the field is stored as the plain interface type.
 */
public class SimilarAdsPresenter<T extends SimilarAdsPresenter.SimilarAdsViewInterface> {
    static final String SIMILAR_ITEMS_LINK_KEY = "similar-items";
    /**
     * These limits are applied once, when getRepository first creates the repository.
     */
    private static final int PAGE_SIZE = 10;
    private static final int MAX_PAGE = 1;

    private SimilarAdsViewInterface mView;
    private Ad mAd;

    private SimilarAdRepositoryFactory mRepositoryFactory;
    private AdRepository mRepository;
    private PagedAdListAdapter mAdapter;
    private SimilarAdsConfigFactory mConfigFactory;
    private SimilarAdsConfig mRecyclerViewConfig;
    private AnalyticsBuilderFactory mAnalyticsBuilderFactory;

    public SimilarAdsPresenter(T view) {
        this(view, new SimilarAdRepositoryFactory(), new SimilarAdsConfigFactory(), new AnalyticsBuilderFactory());
    }

    /* package */ SimilarAdsPresenter(T view, SimilarAdRepositoryFactory repositoryFactory, SimilarAdsConfigFactory configFactory, AnalyticsBuilderFactory analyticsBuilderFactory) {
        mView = view;
        mRepositoryFactory = repositoryFactory;
        mConfigFactory = configFactory;
        mAnalyticsBuilderFactory = analyticsBuilderFactory;
    }

    public void init() {
        setSwipeListener();
        setSeeMoreClickListener();
    }

    private void setSeeMoreClickListener() {
        mView.setSeeMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnalyticsBuilderFactory.createBuilder().useDefaultPageName().trackSecondaryAction("RelatedItemViewMore");
                mView.startViewAllActivity(mAd);
            }
        });
    }

    private void setSwipeListener() {
        mView.setSwipeListener(new SwipeListener() {
            @Override
            public void onSwipe() {
                // Swipes are ignored until setAd has created a config, and afterwards whenever
                // that config does not support swiping.
                if (mRecyclerViewConfig == null || !mRecyclerViewConfig.supportsSwipe()) {
                    return;
                }

                mAnalyticsBuilderFactory.createBuilder()
                                        .useDefaultPageName()
                                        .trackSecondaryAction("RelatedItemSwipe");
            }
        });
    }

    public void onAdLoaded(Ad ad) {
        // ad must not be null, since adIsValid reads its links and recommendation id directly.
        if (!mView.shouldShowSimilarAds() || !adIsValid(ad)) {
            mView.setHidden();
            return;
        }
        setAd(ad);
    }

    private boolean adIsValid(Ad ad) {
        // TextUtils.isEmpty is true for null or "", so an ad that itself carries a recommendation
        // id is rejected.
        return ad.getLinks().containsKey(SIMILAR_ITEMS_LINK_KEY) && TextUtils.isEmpty(ad.getRecommendationId());
    }

    private void setAd(Ad ad) {
        AdRepository repository = getRepository(ad);

        // Once mAd is set, later ads are ignored, so this presenter serves only the first valid
        // ad; the repository is also cached from that first ad's id.
        if (repository == null || mAd != null) {
            return;
        }

        mAd = ad;
        repository.blackList(mAd);
        repository.addAdUpdatedListener(mAdRepositoryUpdateListener);

        // The config is built once and reused; it supplies the adapter and the maximum number of
        // ads to display.
        if(mRecyclerViewConfig == null) {
            mRecyclerViewConfig = mConfigFactory.getConfig(mView.getContext(), repository);
        }

        mAdapter = mRecyclerViewConfig.getAdapter(mView.getItemInteractionListener());
        mView.setRecyclerViewConfig(mRecyclerViewConfig);
        mView.setAdapter(mAdapter);
        mView.disableNestedScrollingAfterAdapterIsSet();
        // Resumed here because resume may already have run while mAdapter was still null.
        mAdapter.resume();
    }

    private AdRepository getRepository(Ad ad) {
        if (mRepository == null && ad != null) {
            mRepository = mRepositoryFactory.getRepository(ad.getId());
            mRepository.setPageSize(PAGE_SIZE);
            mRepository.setMaxPage(MAX_PAGE);
        }

        return mRepository;
    }

    private void similarAdsDelivered(List<Ad> ads) {

        // An empty list hides the section and posts SimilarAdsEmptyEvent. A non-empty list shows
        // it, updates See More, and posts AdDetailsElementLoadedEvent and analytics.
        if (ads.size() > 0) {
            mView.setVisible();
            showSeeMoreIfNecessary();
            notifyAdDetailsElementLoaded();
            sendAnalytics();
        } else {
            mView.setHidden();
            EventBus.getDefault().post(new SimilarAdsEmptyEvent());
        }
    }

    private void sendAnalytics() {
        mAnalyticsBuilderFactory.createBuilder()
                                .useDefaultPageName()
                                .trackSecondaryAction("RelatedAdsShown");
    }

    private void notifyAdDetailsElementLoaded() {
        EventBus.getDefault().post(new AdDetailsElementLoadedEvent());
    }

    private void showSeeMoreIfNecessary() {
        // getRepository(mAd) just returns the cached repository here; e.g. 11 ads against a
        // display maximum of 10 shows See More, and 10 hides it.
        if (getRepository(mAd) != null && mRecyclerViewConfig != null && getRepository(mAd).getCurrentSize() > mRecyclerViewConfig.getMaxAdsToDisplay()) {
            mView.setSeeMoreShown();
        } else {
            mView.setSeeMoreHidden();
        }
    }

    public void resume() {
        if (mRepository != null) {
            // Re-adds the listener that pause removed, so deliveries made while paused are not
            // handled.
            mRepository.addAdUpdatedListener(mAdRepositoryUpdateListener);
        }

        if (mAdapter != null) {
            mAdapter.resume();
        }
    }

    public void pause() {
        if (mAdapter != null) {
            mAdapter.pause();
        }

        if (mRepository != null) {
            mRepository.removeAdUpdatedListener(mAdRepositoryUpdateListener);
        }
    }

    public void destroy() {
        if (mAdapter != null) {
            mAdapter.destroy();
        }
    }

    /**
     * position is zero-based, while the label is one-based: position 0 is tracked as "position=1".
     */
    public void onItemClick(int position) {
        mAnalyticsBuilderFactory.createBuilder()
                                .useDefaultPageName()
                                .setLabel("position=" + (position + 1))
                                .trackSecondaryAction("RelatedItemClick");

        mView.startDetailsActivity(mAd, position);
    }

    /**
     * Final and built in a field initializer, so it already exists when setAd registers it; the
     * reset flag is ignored.
     */
    private final AdRepository.AdRepositoryUpdateListener.NoOpAdRepositoryUpdateListener mAdRepositoryUpdateListener = new AdRepository.AdRepositoryUpdateListener.NoOpAdRepositoryUpdateListener() {
        @Override
        public void onDeliverAdsList(List<Ad> ads, boolean reset) {
            similarAdsDelivered(ads);
        }
    };

    /**
     * Implemented by the host view; the presenter only calls these methods and never touches
     * widgets directly.
     */
    public interface SimilarAdsViewInterface {
        void setSwipeListener(SwipeListener listener);
        void startViewAllActivity(Ad ad);
        void setSeeMoreHidden();
        void setHidden();
        void setSeeMoreShown();
        void setVisible();
        void setAdapter(AdListRecyclerViewAdapter adapter);
        BaseRecyclerViewAdapter.ItemInteractionListener getItemInteractionListener();
        void setSeeMoreClickListener(View.OnClickListener onClickListener);
        void startDetailsActivity(Ad ad, int position);
        boolean shouldShowSimilarAds();
        Context getContext();
        void setRecyclerViewConfig(SimilarAdsConfig recyclerviewConfig);
        void disableNestedScrollingAfterAdapterIsSet();
    }

    public interface SwipeListener {
        void onSwipe();
    }
}
