/*
 * Shows at most a fixed number of ads from an AdRepository inside home screen cards, creating
 * home-specific layouts and holders for the home display types and passing every other type to
 * PagedAdListAdapter. The count cap and the disabled paging keep the list from growing past that
 * number or asking for more pages; the span lookup is only held for callers.
 */
package com.ebay.app.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.adapters.cards.BaseAdViewHolder;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.home.adapters.viewHolders.HalfWidthGridViewHolder;
import com.ebay.app.home.adapters.viewHolders.SquareGridItemViewHolder;
import com.ebay.app.home.adapters.viewHolders.ViewMoreCardViewHolder;

/**
 * An ads list adapter that only lists a maximum number of ads.
 */
public class MaxAdsAdapter extends PagedAdListAdapter {

    /**
     * Applied in getItemCount: 12 ads with a cap of 6 show 6, while 4 ads show 4.
     */
    private int mMaxAdsToDisplay;
    /**
     * Stored as given and only returned by getSpanSizeLookup.
     */
    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup;

    public MaxAdsAdapter(Context context,
                         ItemInteractionListener itemInteractionListener,
                         AdRepository adRepository,
                         AdListRecyclerViewAdapter.DisplayType displayType,
                         int maxAdsToDisplay,
                         GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        // The context is resolved to its activity before reaching the base adapter.
        super(MiscUtils.findActivity(context), itemInteractionListener, adRepository, displayType, ActivationMode.NONE);
        mMaxAdsToDisplay = maxAdsToDisplay;
        mSpanSizeLookup = spanSizeLookup;
    }

    @Override
    protected boolean shouldShowAnimation() {
        // Items in these cards appear without the base adapter's animation.
        return false;
    }

    @Override
    public BaseAdViewHolder onCreateViewHolder(ViewGroup parent, int intDisplayType) {
        // Picks the view holder for each home screen display type.
        AdListRecyclerViewAdapter.DisplayType displayType = DisplayType.values()[intDisplayType];
        // The int view type is a DisplayType ordinal; a value outside the enum fails before this
        // switch.
        switch(displayType) {
            // The home screen
            case HOME_SCREEN_IMAGE_TRIPTYCH:
                // Same layout as HOME_SCREEN_IMAGE_IN_CARD but wrapped in HalfWidthGridViewHolder
                // rather than SquareGridItemViewHolder.
                View imageView = LayoutInflater.from(mContext).inflate(R.layout.home_screen_card_ad_image, parent, false);
                return new HalfWidthGridViewHolder(imageView, this, mItemInteractionListener);

            case HOME_SCREEN_STRIPE_IN_CARD:
                return getClassifiedAdHolder(LayoutInflater.from(mContext).inflate(R.layout.home_screen_card_ad_stripe_item, parent, false), mItemInteractionListener);

            case HOME_SCREEN_STRIPE_WITH_PRICE_IN_CARD:
                return getClassifiedAdHolder(LayoutInflater.from(mContext).inflate(R.layout.home_screen_card_ad_stripe_with_price_item, parent, false), mItemInteractionListener);

            case HOME_SCREEN_LIST_IN_CARD:
                return getClassifiedAdHolder(LayoutInflater.from(mContext).inflate(R.layout.home_screen_card_ad_list_item, parent, false), mItemInteractionListener);

            case HOME_SCREEN_IMAGE_IN_CARD:
                View gridView = LayoutInflater.from(mContext).inflate(R.layout.home_screen_card_ad_image, parent, false);
                return new SquareGridItemViewHolder(gridView, this, mItemInteractionListener);

            case HOME_FEED_STRIPE_IN_CARD:
                return getClassifiedAdHolder(LayoutInflater.from(mContext).inflate(R.layout.home_feed_card_ad_stripe_item, parent, false), mItemInteractionListener);

            case HOME_FEED_VIEW_MORE_CARD:
                View viewMoreView = LayoutInflater.from(mContext).inflate(R.layout.home_feed_card_view_more_item, parent, false);
                // Unlike the other holders here, the view-more card gets no interaction listener.
                return new ViewMoreCardViewHolder(viewMoreView);

            default:
                // Display types outside the home screen set use the base adapter's holders.
                return super.onCreateViewHolder(parent, intDisplayType);
        }
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return mSpanSizeLookup;
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // Never reports more than the cap, even when the repository holds more ads.
        return itemCount >= mMaxAdsToDisplay ? mMaxAdsToDisplay : itemCount;
    }

    @Override
    public boolean canLoadMore() {
        // This adapter should not LoadNextPage
        return false;
    }

}
