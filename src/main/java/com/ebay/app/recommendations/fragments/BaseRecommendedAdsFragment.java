package com.ebay.app.recommendations.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.recommendations.repositories.BaseRecommendedAdRepository;
import com.ebay.app.recommendations.repositories.BaseRecommendedAdRepositoryFactory;
import com.ebay.app.search.models.SearchParametersFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A view which displays a list of recommended ads to the user, along with a header.
 * <p/>
 * T is the repository for the backend being used, which must extend BaseRecommendedAdRepository.
 */
public abstract class BaseRecommendedAdsFragment<T extends BaseRecommendedAdRepository> extends BaseFragment implements BaseRecyclerViewAdapter.ItemInteractionListener {


    /**
     * The root view that will be shown when there are recommended ads to show
     */
    protected View mRootView;

    /**
     * The ad object we're getting recommended ads for
     */
    protected Ad mAd;

    /**
     * If the fragment is enabled, then when a new Ad is published as the currently loaded ad, it is passed to
     * setAd. Else, nothing happens.
     */
    protected boolean mEnabled;

    /**
     * The repository for this ad
     */
    protected T mRecommendedAdRepository;

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so ad events published while stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, pairing with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Return the repository of recommended ads for the current ad, creating it on first use.
     *
     * @return the repository, or null if no ad is set yet.
     */
    protected T getRecommendedAdRepository() {
        // Created lazily once an ad is set, and null until then. Once created, the same repository
        // keeps being returned even if mAd changes. A new ad gets its own repository only if this
        // field is reset to null.
        if (mRecommendedAdRepository == null && mAd != null) {
            mRecommendedAdRepository = getRepositoryFactory().getRepository(mAd.getId());
            // Page size and max page are applied only when the repository is created. The default
            // max page is 1.
            mRecommendedAdRepository.setPageSize(getPageSize());
            mRecommendedAdRepository.setMaxPage(getMaxPage());
        }
        return mRecommendedAdRepository;
    }

    /**
     * Final, so subclasses cannot change the click tracking or the intent built here.
     */
    @Override
    public final void onItemClick(View v, int position) {
        // Positions are reported 1-based
        new AnalyticsBuilder()
                .useDefaultPageName()
                .setLabel("position=" + (position + 1))
                .trackSecondaryAction(getClickEvent());
        // getActivity is null once the fragment is detached. The click is then tracked but no
        // activity starts.
        Activity activity = getActivity();
        if (activity != null) {
            Bundle extras = new Bundle();
            // Requires mAd to be set, since its ID and search parameters are read here.
            extras.putString("ID", mAd.getId());
            extras.putInt("position", position);
            extras.putParcelable("search-parameters", SearchParametersFactory.getInstance().createSearchParameters(mAd));
            Intent similarAdsIntent = new Intent(getActivity(), getDetailsActivityClass());
            // "ID", "position" and "search-parameters" travel nested in one "args" bundle.
            // "ParentActivity" names HomeActivity.
            similarAdsIntent.putExtra("args", extras);
            similarAdsIntent.putExtra("ParentActivity", HomeActivity.class.getName());
            activity.startActivity(similarAdsIntent);
        }
    }

    @Override
    public void onItemLongPressed(int position) {
        // do nothing
    }

    public void onActionModeToggleClick(int position) {
        // do nothing
    }

    public void onGenericActionClick(int id, View sender) {
        // do nothing
    }

    protected void showRootView() {
        // Skipped when the fragment is not added. The shown event fires on every call that makes
        // the view visible.
        if (isAdded()) {
            mRootView.setVisibility(View.VISIBLE);
            new AnalyticsBuilder().useDefaultPageName().trackSecondaryAction(getShownEvent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is added on resume and removed on pause, so updates only arrive while the
        // fragment is resumed. The repository is null until an ad is set.
        if (getRecommendedAdRepository() != null) {
            getRecommendedAdRepository().addAdUpdatedListener(getRecommendedAdRepositoryUpdateListener());
        }
    }

    @Override
    public void onPause() {
        // getRecommendedAdRepositoryUpdateListener must return the same instance each time, or
        // this removal misses the listener added in onResume.
        if (getRecommendedAdRepository() != null) {
            getRecommendedAdRepository().removeAdUpdatedListener(getRecommendedAdRepositoryUpdateListener());
        }
        super.onPause();
    }

    /**
     * Handles a new <code>Ad</code> being loaded in this activity. Passes it to setAd when the fragment is enabled
     * and the ad is not itself a recommendation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdPageSourceEvent adPageSourceEvent) {
        // Events are ignored until enable is called, because mEnabled starts false.
        if (!mEnabled) {
            return;
        }
        Ad ad = adPageSourceEvent.getAd();
        // Ads that are themselves recommendations, with a non-null recommendation ID, never become
        // the ad that recommendations are fetched for.
        if (ad != null && ad.getRecommendationId() == null) {
            setAd(ad);
        }
    }

    /**
     * Subclasses will treat this differently, depending on how much of an opinion the base class has about them.
     *
     * @param ad the new Ad we'll be getting recommended ads for
     */
    protected abstract void setAd(Ad ad);

    /**
     * Start reacting to newly loaded ads.
     */
    public void enable() {
        mEnabled = true;
    }

    /**
     * Stop reacting to newly loaded ads.
     */
    public void disable() {
        mEnabled = false;
    }

    /**
     * Gets the page size the repository used to retrieve and cache data.
     *
     * @return int as the page size.
     */
    protected abstract int getPageSize();

    /**
     * Gets the max page the repository used to retrieve and cache data.
     *
     * @return int as the max page.
     */
    protected int getMaxPage() {
        // By default the repository is limited to one page.
        return 1;
    }

    /**
     * Return the number of recommended ads that will be rendered in the stripe.
     */
    protected abstract int getMaxRelatedAdsInStripe();

    /**
     * Return the ad detail activity class opened when a recommended ad is tapped.
     *
     * @return The ad detail activity class.
     */
    protected abstract Class<? extends Activity> getDetailsActivityClass();

    /**
     * Return the swipe GA event to be fired.
     */
    protected abstract String getSwipeGaEvent();

    /**
     * Return the name of the carousel.
     */
    protected abstract String getTitle();

    /**
     * Return whether the view more button should show in the header
     */
    protected boolean showViewAll() {
        // By default the header shows no view-all button.
        return false;
    }

    /**
     * Return the GA event to fire when the view more button is tapped
     */
    protected abstract String getViewAllEvent();

    /**
     * Return the class of the view all activity which shows the full grid of ads
     */
    protected abstract Class<?> getViewAllClass();

    /**
     * Return the GA event that fires when the recommended ads view is shown.
     */
    protected abstract String getShownEvent();

    /**
     * Return the GA event to fire when an ad is tapped
     */
    protected abstract String getClickEvent();

    /**
     * Return the factory that gives access to the right repository class
     */
    protected abstract BaseRecommendedAdRepositoryFactory<T> getRepositoryFactory();

    /**
     * Return the repository update listener for the repository
     */
    protected abstract AdRepository.AdRepositoryUpdateListener getRecommendedAdRepositoryUpdateListener();
}
