/*
 * Displays the ads similar to the one on an ad details screen, leaving decisions to a
 * SimilarAdsPresenter and offering view operations for the presenter to call. The view starts
 * hidden and creates and initialises the presenter during construction. It listens for the loaded
 * ad on the event bus only while its window is visible, resuming and pausing the presenter in
 * step. The presenter sets up the RecyclerView, adapter, swipe and see-more handling. The view
 * starts the list or details activities when the presenter asks.
 */
package com.ebay.app.recommendations.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.recommendations.activities.SimilarAdDetailsActivity;
import com.ebay.app.recommendations.activities.SimilarAdListActivity;
import com.ebay.app.recommendations.config.SimilarAdsConfig;
import com.ebay.app.recommendations.presenters.SimilarAdsPresenter;
import com.ebay.app.search.models.SearchParametersFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimilarAdsView extends LinearLayout implements BaseRecyclerViewAdapter.ItemInteractionListener, SimilarAdsPresenter.SimilarAdsViewInterface {

    private RecyclerView mRecyclerView;
    private TextView mSeeMoreTextView;
    private View mSeeMoreDivider;

    private SimilarAdsPresenter<SimilarAdsView> mPresenter;

    private RecyclerView.ItemDecoration mItemDecoration;
    private int mScrollState;

    public SimilarAdsView(Context context) {
        super(context);
        init(context);
    }

    public SimilarAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimilarAdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Returns true only when the activity found from this view's context is a VipAdDetailsActivity
     * that itself allows similar ads; any other activity, or none, gives false.
     */
    @Override
    public boolean shouldShowSimilarAds() {
        NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
        if (activity == null || !(activity instanceof VipAdDetailsActivity)) {
            return false;
        }

        return ((VipAdDetailsActivity) activity).showSimilarAds();
    }

    /**
     * All three constructors come here. The layout is inflated into this LinearLayout so the child
     * views exist before they are looked up. The view is hidden before the presenter is created,
     * so nothing shows until the presenter makes it visible.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.ad_details_similar_ads_view, this, true);
        mRecyclerView = (RecyclerView) findViewById(com.ebay.vivanuncios.mx.R.id.adRecyclerView);
        mRecyclerView.setHasFixedSize(false);
        mSeeMoreTextView = (TextView) findViewById(R.id.seeMoreText);
        mSeeMoreDivider = findViewById(R.id.seeMoreDivider);

        setHidden();

        mPresenter = new SimilarAdsPresenter<>(this);
        mPresenter.init();
    }

    /**
     * Registration follows window visibility: the isRegistered check stops a repeated VISIBLE
     * callback from registering twice, and any other visibility pauses the presenter and drops the
     * subscription.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus eventBus = EventBus.getDefault();
        if (visibility == VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
            mPresenter.resume();
        } else {
            mPresenter.pause();
            eventBus.unregister(this);
        }
    }

    /**
     * Because the subscription is sticky, the latest AdPageSourceEvent is delivered again on
     * registration, so an ad loaded before this view became visible still reaches the presenter;
     * events without an ad are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAdLoaded(AdPageSourceEvent event) {
        if (event.getAd() != null) {
            mPresenter.onAdLoaded(event.getAd());
        }
    }

    // -- SimilarAdsViewInterface
    @Override
    public void setVisible() {
        setVisibility(VISIBLE);
    }

    @Override
    public void setSeeMoreShown() {
        mSeeMoreTextView.setVisibility(VISIBLE);
        mSeeMoreDivider.setVisibility(VISIBLE);
    }

    @Override
    public void setSeeMoreHidden() {
        mSeeMoreTextView.setVisibility(GONE);
        mSeeMoreDivider.setVisibility(GONE);
    }

    @Override
    public void setHidden() {
        setVisibility(GONE);
    }

    @Override
    public void setAdapter(AdListRecyclerViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void disableNestedScrollingAfterAdapterIsSet() {
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
    }

    /**
     * Removing the previous decoration before adding the new one keeps repeated calls from
     * stacking decorations. The padding array is read as left, top, right, bottom and must hold at
     * least four values.
     */
    @Override
    public void setRecyclerViewConfig(SimilarAdsConfig config) {
        mRecyclerView.setItemAnimator(config.getItemAnimator());
        mRecyclerView.setLayoutManager(config.getLayoutManager());

        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }

        mItemDecoration = config.getItemDecoration();
        if (mItemDecoration != null) {
            mRecyclerView.addItemDecoration(mItemDecoration);
        }

        int[] padding = config.getPadding();
        mRecyclerView.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * Each call adds one more scroll listener. onSwipe fires on the change into idle from any
     * moving state: dragging, then settling, then idle fires once, at idle. mScrollState keeps the
     * previous state for that comparison.
     */
    @Override
    public void setSwipeListener(final SimilarAdsPresenter.SwipeListener swipeListener) {
        // Listen to changes in scroll state of our RecyclerView.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scrolling has come to rest after the list was moving
                if (swipeListener != null && newState == RecyclerView.SCROLL_STATE_IDLE && mScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    // Notify the listener of the swipe.
                    swipeListener.onSwipe();
                }
                mScrollState = newState;
            }
        });
    }

    /**
     * Passes the ad id inside an args bundle and names SimilarAdDetailsActivity as the parent
     * activity of the opened list.
     */
    @Override
    public void startViewAllActivity(Ad ad) {
        Context context = getContext();
        Bundle extras = new Bundle();
        extras.putString("ID", ad.getId());
        Intent intent = new Intent(context, SimilarAdListActivity.class);
        intent.putExtra("args", extras);
        intent.putExtra("ParentActivity", SimilarAdDetailsActivity.class.getName());
        context.startActivity(intent);
    }

    @Override
    public void setSeeMoreClickListener(OnClickListener onClickListener) {
        mSeeMoreTextView.setOnClickListener(onClickListener);
    }

    // -- BaseRecyclerViewAdapter.ItemInteractionListener

    @Override
    public void onItemLongPressed(int position) {

    }

    /**
     * Clicks are passed by position to the presenter, which decides what to open; long presses and
     * the other item actions do nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        mPresenter.onItemClick(position);
    }

    public void onGenericActionClick(int position, View view) {

    }

    public void onActionModeToggleClick(int position) {

    }

    @Override
    public BaseRecyclerViewAdapter.ItemInteractionListener getItemInteractionListener() {
        return this;
    }

    /**
     * Besides the id, the details screen receives the clicked position, search parameters built
     * from the ad, and the source stripe label.
     */
    @Override
    public void startDetailsActivity(Ad ad, int position) {
        Context context = getContext();
        Bundle extras = new Bundle();
        extras.putString("ID", ad.getId());
        extras.putInt("position", position);
        extras.putParcelable("search-parameters", SearchParametersFactory.getInstance().createSearchParameters(ad));
        extras.putString("SourceStripe", "SimilarAdListFragment");

        Intent intent = new Intent(context, SimilarAdDetailsActivity.class);
        intent.putExtra("args", extras);
        intent.putExtra("ParentActivity", HomeActivity.class.getName());
        context.startActivity(intent);
    }
}
