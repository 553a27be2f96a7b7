/*
 * Shows a stripe of ads similar to the ad on the details page, kept hidden until the repository
 * delivers at least one ad. onCreateView inflates the hidden root and wires the title, View All
 * and swipe listeners. setAd then does nothing more unless a repository exists and the fragment is
 * resumed. When both hold, it blacklists the current ad, registers the update listener, attaches
 * the shared StripeAdAdapter and requests ads. That listener either reveals the stripe and
 * refreshes View All, or posts SimilarAdsEmptyEvent. The adapter is paused and resumed with the
 * fragment.
 */
package com.ebay.app.recommendations.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.events.SimilarAdsEmptyEvent;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.adapters.StripeAdAdapter;
import com.ebay.app.home.views.StripeView;
import com.ebay.app.recommendations.activities.SimilarAdDetailsActivity;
import com.ebay.app.recommendations.activities.SimilarAdListActivity;
import com.ebay.app.recommendations.repositories.BaseRecommendedAdRepositoryFactory;
import com.ebay.app.recommendations.repositories.SimilarAdRepository;
import com.ebay.app.recommendations.repositories.SimilarAdRepositoryFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimilarAdsFragment extends BaseRecommendedAdsFragment<SimilarAdRepository> {

    /**
     * Looked up in the ad's links map; an AdPageSourceEvent for an ad without this key is dropped.
     */
    static final String SIMILAR_ITEMS_LINK_KEY = "similar-items";

    protected StripeView mStripeView;
    protected StripeAdAdapter mStripeRecyclerViewAdapter;

    /**
     * Registered with the repository in setAd and handed to the base class through
     * getRecommendedAdRepositoryUpdateListener; only onDeliverAdsList is overridden, and the reset
     * flag is ignored.
     */
    private AdRepository.AdRepositoryUpdateListener mSimilarAdRepositoryUpdateListener = new AdRepository.AdRepositoryUpdateListener.NoOpAdRepositoryUpdateListener() {

        @Override
        public void onDeliverAdsList(List<Ad> ads, boolean reset) {
            // A non-empty list reveals the root and recomputes View All, since the repository size
            // may now exceed the stripe maximum. An empty list leaves the root GONE and posts
            // SimilarAdsEmptyEvent for other listeners.
            if (ads.size() > 0) {
                showRootView();
                conditionallyShowViewAll();
            } else {
                EventBus.getDefault().post(new SimilarAdsEmptyEvent());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ad_details_similar_ads_fragment, container, false);

        //Set up some formatting before the view is drawn
        ViewTreeObserver vto = mRootView.getViewTreeObserver();
        // The listener removes itself first so the margin is applied only once. Layout params
        // exist only after the root is attached to a parent, so they are checked for null.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRootView.getViewTreeObserver().removeOnPreDrawListener(this);

                //Set the bottom margin
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRootView.getLayoutParams();

                if (params != null) {
                    int bottomMarginDp = 8;
                    Resources r = getResources();
                    // Converts dp to pixels for the current density, e.g. 8dp at density 2.0 gives
                    // 16px; the int cast truncates any fraction.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMarginDp, r.getDisplayMetrics());
                    params.bottomMargin = px;
                }

                // Returning true lets the pending draw go ahead with the new margin.
                return true;
            }
        });

        // Stays hidden until the update listener receives a non-empty list and calls showRootView.
        mRootView.setVisibility(View.GONE);
        mStripeView = (StripeView) mRootView.findViewById(R.id.recommended_ads_stripe_view);
        mStripeView.setTitle(getTitle());
        // At this point the repository may still be null, in which case showViewAll returns false
        // and the link starts hidden.
        conditionallyShowViewAll();
        setOnStripeSwipeListener();

        mStripeView.setViewAllClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnalyticsBuilder().useDefaultPageName().trackSecondaryAction(getViewAllEvent());

                Bundle args = new Bundle();
                // mAd is the ad last passed to setAd; its ID goes inside a nested "args" bundle,
                // and the details activity class name is passed so the list screen knows its
                // parent.
                args.putString("ID", mAd.getId());
                Intent intent = new Intent(mContext, getViewAllClass());
                intent.putExtra("args", args);
                intent.putExtra("ParentActivity", getDetailsActivityClass().getName());
                intent.putExtra("SourceStripe", "SimilarAdListFragment");
                mContext.startActivity(intent);
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        // The adapter is null until setAd has called getAdapter, so a resume before any ad arrives
        // is a no-op.
        if (mStripeRecyclerViewAdapter != null) {
            mStripeRecyclerViewAdapter.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mStripeRecyclerViewAdapter != null) {
            mStripeRecyclerViewAdapter.pause();
        }
        super.onPause();
    }

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.SimilarAdsStripeTitle);
    }


    /**
     * Created lazily and only once, so repeated setAd calls reuse one adapter; top ads are
     * filtered and at most getMaxRelatedAdsInStripe ads are shown.
     */
    protected RecyclerView.Adapter getAdapter(AdRepository repository) {
        if (mStripeRecyclerViewAdapter == null) {
            mStripeRecyclerViewAdapter = new StripeAdAdapter(this, repository);
            mStripeRecyclerViewAdapter.setFilterTopAds(true);
            mStripeRecyclerViewAdapter.setMaxAds(getMaxRelatedAdsInStripe());
        }
        return mStripeRecyclerViewAdapter;
    }

    protected void setOnStripeSwipeListener() {
        mStripeView.setOnStripeSwipeListener(new StripeView.SwipeListener() {
            @Override
            public void onSwipe() {

                new AnalyticsBuilder().trackSecondaryAction(getSwipeGaEvent());
            }
        });
    }

    protected void conditionallyShowViewAll() {
        mStripeView.setViewAllVisible(showViewAll());
    }

    /**
     * Show "View All" link when there exist more ads than displayed.
     *
     * @return {true} if the total number of ads is more than the maximum number
     * of ads an activity is configured to display.
     */
    @Override
    protected boolean showViewAll() {
        // With the stripe maximum of 6, a repository holding 7 ads shows View All, and 6 or a null
        // repository hides it.
        return getRecommendedAdRepository() != null && getRecommendedAdRepository().getCurrentSize() > getMaxRelatedAdsInStripe();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdPageSourceEvent event) {
        // Both the similar-items link and the highlight config flag are required before the base
        // class handles the event.
        if (event.getAd().getLinks().containsKey(SIMILAR_ITEMS_LINK_KEY) && AppConfig.instanceOf().isHighlightEnabledFlag()) {
            super.onEventMainThread(event);
        }
    }

    @Override
    protected void setAd(Ad ad) {
        // The ad is stored even on the early return below, so the View All click always uses the
        // latest ad.
        mAd = ad;
        SimilarAdRepository repo = getRecommendedAdRepository();
        // When the fragment is not resumed, no listener, adapter or request is set up for this ad.
        if (repo == null || !isResumed()) {
            return;
        }
        repo.blackList(mAd);
        repo.addAdUpdatedListener(mSimilarAdRepositoryUpdateListener);
        mStripeView.setAdapter(getAdapter(repo));
        if (isResumed()) {
            repo.getAds(false, false);
        }
    }

    @Override
    protected void showRootView() {
        if (isAdded())
            mRootView.setVisibility(View.VISIBLE);
    }

    @Override
    protected BaseRecommendedAdRepositoryFactory<SimilarAdRepository> getRepositoryFactory() {
        return new SimilarAdRepositoryFactory();
    }

    @Override
    protected Class<? extends Activity> getDetailsActivityClass() {
        return SimilarAdDetailsActivity.class;
    }

    @Override
    protected Class<?> getViewAllClass() {
        return SimilarAdListActivity.class;
    }

    @Override
    protected AdRepository.AdRepositoryUpdateListener getRecommendedAdRepositoryUpdateListener() {
        return mSimilarAdRepositoryUpdateListener;
    }

    @Override
    protected String getClickEvent() {
        return "RelatedItemClick";
    }

    @Override
    protected int getMaxRelatedAdsInStripe() {
        // At most 6 ads appear in the stripe, while pages hold 10 (getPageSize), so a full page is
        // enough to reveal View All.
        return 6;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    @Override
    protected String getShownEvent() {
        return "RelatedAdsShown";
    }

    @Override
    protected String getSwipeGaEvent() {
        return "RelatedItemSwipe";
    }

    @Override
    protected String getViewAllEvent() {
        return "RelatedItemViewMore";
    }

}
