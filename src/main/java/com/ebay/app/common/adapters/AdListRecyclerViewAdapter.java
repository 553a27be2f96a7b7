/*
 * Turns a list of AdInterface items into RecyclerView rows. getItemViewType maps each item's
 * provider to a DisplayType and returns its ordinal, and onCreateViewHolder turns that ordinal
 * back into a layout and a holder. The adapter owns mAdList: setData copies the given items into
 * it, and the add, remove and destroy methods change it and send the matching notify call so the
 * RecyclerView stays in step. Binding passes null for any position at or past the end of mAdList,
 * such as the trailing loading row. resume, pause and destroy forward the lifecycle to every item.
 */
package com.ebay.app.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.admarkt.view.CarouselViewHolder;
import com.ebay.app.carousel.holders.CarouselContainerViewHolder;
import com.ebay.app.common.adapters.cards.AdInfoViewHolder;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.adapters.cards.BaseAdViewHolder;
import com.ebay.app.common.adapters.cards.ExtendedSearchInfoViewHolder;
import com.ebay.app.common.adapters.cards.LoadingViewHolder;
import com.ebay.app.common.adapters.cards.NudgeViewHolder;
import com.ebay.app.common.adapters.cards.PaypalNudgeViewHolder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.embeddedtopad.viewholders.EmbeddedTopAdViewHolder;
import com.ebay.app.externalPartner.viewholders.TreebayAdViewHolder;
import com.ebay.app.externalPartner.viewholders.ZipRecruiterAdViewHolder;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;
import com.ebay.app.sponsoredAd.adList.viewHolder.SponsoredAdViewHolder;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdListRecyclerViewAdapter extends BaseRecyclerViewAdapter<BaseAdViewHolder, AdInterface> {
    public static final String TAG = Logger.tagFor(AdListRecyclerViewAdapter.class);

    /**
     * Only read through getPageType in this class; mPageType starts as NONE.
     */
    public enum PageType {
        SRP,
        POA,
        SAVED_SEARCH,
        FAVORITES,
        NONE
    }

    /**
     * Ordinals double as RecyclerView view types, and onCreateViewHolder indexes values() with
     * them, so adding or reordering constants renumbers every view type.
     */
    public enum DisplayType {
        AD_LIST_CARD,
        LOADING_INDICATOR,
        TREEBAY_AD,
        ZIP_RECRUITER_AD,
        EMPTY,
        AD_STRIPE_TILE,
        INFO,
        EXTENDED_SEARCH_INFO,
        HOME_SCREEN_STRIPE_IN_CARD,
        HOME_SCREEN_STRIPE_WITH_PRICE_IN_CARD,
        HOME_SCREEN_LIST_IN_CARD,
        HOME_SCREEN_IMAGE_TRIPTYCH,
        HOME_SCREEN_IMAGE_IN_CARD,
        HOME_FEED_STRIPE_IN_CARD,
        HOME_FEED_VIEW_MORE_CARD,
        SELLER_CAROUSEL_CONTAINER,
        SELLER_CAROUSEL_AD,
        EMBEDDED_SRP_TOP_AD,
        NUDGE,
        MY_ADS_PAYPAL_NUDGE,
        SPONSORED_AD,
        ADMARKT_CAROUSEL_CONTAINER,
        ADMARKT_CAROUSEL_AD,
        LIBERTY_SPONSORED_AD,
    }

    protected Context mContext;
    protected SearchParameters mSearchParameters;
    protected PageType mPageType = PageType.NONE;
    /**
     * Nothing in this class assigns it, so getDfpParamData returns null unless a subclass sets it.
     */
    protected SponsoredAdModel mDfpParamData;
    protected BaseRecyclerViewAdapter.ItemInteractionListener mItemInteractionListener;
    /**
     * Created by clearAdList during construction, so it is non-null from then on.
     */
    protected List<AdInterface> mAdList;
    /**
     * Holds the attached RecyclerView between onAttachedToRecyclerView and
     * onDetachedFromRecyclerView; null otherwise.
     */
    protected RecyclerView mRecyclerView;

    /**
     * Created once per adapter and handed to whichever RecyclerView the adapter is attached to, so
     * pooled holders survive a re-attach.
     */
    private RecyclerView.RecycledViewPool mRecycledViewPool;
    /**
     * Fallback view type for any provider that getItemViewType does not map explicitly.
     */
    private DisplayType mDisplayType;
    /**
     * Set only by the fragment constructor; the SELLER_CAROUSEL_CONTAINER holder takes its
     * activity from it, so that view type needs that constructor.
     */
    private BaseFragment mContainingFragment;

    /**
     * setData runs last so that mAdList is created and filled before the RecyclerView asks for any
     * item.
     */
    public AdListRecyclerViewAdapter(@NonNull Activity context,
                                     @NonNull ItemInteractionListener itemInteractionListener,
                                     @Nullable List<? extends AdInterface> ads,
                                     @Nullable DisplayType displayType,
                                     @NonNull ActivationMode activationMode,
                                     int viewPoolMaxViews) {
        super(activationMode);
        mContext = context;
        mDisplayType = displayType;
        mRecycledViewPool = new RecyclerView.RecycledViewPool();
        // The limit is keyed by view type, so LIBERTY_SPONSORED_AD rows, although built with the
        // same holder class, keep the pool's default limit.
        mRecycledViewPool.setMaxRecycledViews(DisplayType.SPONSORED_AD.ordinal(), 0); // sponsored ad views are not pooled
        mItemInteractionListener = itemInteractionListener;
        setData(ads);
    }

    public AdListRecyclerViewAdapter(@NonNull BaseFragment fragment,
                                     @Nullable List<? extends AdInterface> ads,
                                     @Nullable DisplayType displayType,
                                     @NonNull ActivationMode activationMode) {
        // The fragment supplies both the activity and the interaction listener; the pool size
        // argument is fixed at 20.
        this(fragment.getActivity(), fragment, ads, displayType, activationMode, 20);
    }

    /**
     * This method requires the containing fragment to implement the BaseRecyclerViewAdapter.ItemInteractionListener
     * interface.
     *
     * @param fragment the containing fragment
     */
    public AdListRecyclerViewAdapter(@NonNull Activity context, @NonNull BaseFragment fragment,
                                     @Nullable List<? extends AdInterface> ads, @Nullable DisplayType displayType,
                                     @NonNull ActivationMode activationMode, int viewPoolMaxViews) {
        // The cast throws ClassCastException if the fragment does not implement
        // ItemInteractionListener. mContainingFragment is set only after the delegated constructor
        // returns, so it is still null while that constructor's setData runs.
        this(context, (ItemInteractionListener) fragment, ads, displayType, activationMode, viewPoolMaxViews);
        mContainingFragment = fragment;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;
        // Replaces the RecyclerView's own pool with this adapter's pool, which carries the zero
        // limit for sponsored ads.
        mRecyclerView.setRecycledViewPool(mRecycledViewPool);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        mRecyclerView = null;
    }

    @Override
    public BaseAdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // viewType is always an ordinal produced by getItemViewType, so it indexes back into the
        // same enum.
        DisplayType displayType = DisplayType.values()[viewType];

        switch (displayType) {
            case AD_LIST_CARD:
                // Only this case leaves the switch with a view; it, and every display type with no
                // case here, falls through to getClassifiedAdHolder.
                view = LayoutInflater.from(mContext).inflate(R.layout.ad_list_card, parent, false);
                break;
            case LOADING_INDICATOR:
                final View loadMoreProgressView = LayoutInflater.from(mContext).inflate(R.layout.loading_more_footer, parent, false);
                return new LoadingViewHolder(loadMoreProgressView);
            case TREEBAY_AD:
                View treebayView = LayoutInflater.from(mContext).inflate(R.layout.ad_list_card, parent, false);
                return new TreebayAdViewHolder(treebayView, this, mItemInteractionListener);
            case ZIP_RECRUITER_AD:
                View zipRecruiterView = LayoutInflater.from(mContext).inflate(R.layout.zip_recruiter_ad_card, parent, false);
                return new ZipRecruiterAdViewHolder(zipRecruiterView, this, mItemInteractionListener);
            case INFO:
                View infoView = LayoutInflater.from(mContext).inflate(R.layout.ad_list_info, parent, false);
                return new AdInfoViewHolder(infoView);
            case EXTENDED_SEARCH_INFO:
                View extendedSearchInfoView = LayoutInflater.from(mContext).inflate(R.layout.ad_list_extended_search_info, parent, false);
                return new ExtendedSearchInfoViewHolder(extendedSearchInfoView);
            case SELLER_CAROUSEL_CONTAINER:
                View sellerCarouselContainerView = LayoutInflater.from(mContext).inflate(R.layout.seller_carousel_container, parent, false);

                // getContainingFragment must be non-null here, which requires the fragment
                // constructor.
                return new CarouselContainerViewHolder(sellerCarouselContainerView, mSearchParameters,
                        getContainingFragment().getActivity(), DisplayType.SELLER_CAROUSEL_CONTAINER);
            case ADMARKT_CAROUSEL_CONTAINER:
                View adMarktCarouselContainerView = LayoutInflater.from(mContext).inflate(R.layout.admarkt_carousel_container, parent, false);
                return new CarouselViewHolder(adMarktCarouselContainerView, DisplayType.ADMARKT_CAROUSEL_CONTAINER);
            case EMBEDDED_SRP_TOP_AD:
                View topAdView = LayoutInflater.from(mContext).inflate(R.layout.ad_list_card, parent, false);
                // The top ad needs two inflated views, the card itself and a separate background
                // view.
                View topAdBackgroundView = LayoutInflater.from(mContext).inflate(R.layout.embedded_top_ad_background, parent, false);
                return new EmbeddedTopAdViewHolder(topAdView, topAdBackgroundView, this, mItemInteractionListener);
            case NUDGE:
                // Both nudge layouts inflate from the parent's context rather than mContext.
                View nudgeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nudge_card, parent, false);
                return new NudgeViewHolder(nudgeView);
            case MY_ADS_PAYPAL_NUDGE:
                View paypalNudgeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_ads_paypal_nudge, parent, false);
                return new PaypalNudgeViewHolder(paypalNudgeView);
            case SPONSORED_AD:
            case LIBERTY_SPONSORED_AD:
                // Both sponsored types get an empty FrameLayout as a container. EMPTY below uses a
                // different SponsoredAdViewHolder class, the one imported from the viewHolder
                // package, wrapped around a bare View.
                return new com.ebay.app.sponsoredAd.adList.SponsoredAdViewHolder(new FrameLayout(mContext));
            case EMPTY:
                return new SponsoredAdViewHolder(new View(mContext));
        }
        return getClassifiedAdHolder(view, mItemInteractionListener);
    }

    /**
     * Subclasses can override this to supply their own holder for AD_LIST_CARD and for any other
     * type that falls through the switch.
     */
    protected AdViewHolder getClassifiedAdHolder(View view, ItemInteractionListener mItemInteractionListener) {
        return new AdViewHolder(view, this, mItemInteractionListener);
    }

    @Override
    public void onBindViewHolder(BaseAdViewHolder holder, int position) {
        // Any position at or past the end of the list, such as the loading row, is bound with
        // null.
        if(position < mAdList.size()) {
            holder.bind(mAdList.get(position));
        } else {
            holder.bind(null);
        }
        super.onBindViewHolder(holder, position);
        // Called once per bind with the bound position.
        sendApptentiveEvent(position);
    }

    @Override
    public void onViewRecycled(BaseAdViewHolder holder) {
        holder.reset();
        // Sponsored ads are bound to their ad again right after being reset
        if (holder.getDisplayType() == DisplayType.SPONSORED_AD && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // mAdList.get is not bounds-checked here, so the holder's adapter position must still
            // lie inside the list.
            holder.onDataBound(mAdList.get(holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Checked before looking at the item, so when more can load the last row is always the
        // loading indicator, whatever item might sit at that index.
        if (canLoadMore() && (position == getItemCount() - 1)) {
            return AdListRecyclerViewAdapter.DisplayType.LOADING_INDICATOR.ordinal();
        }
        // getItemAtPosition returns null for invalid positions, so every other position must hold
        // an item before getAdProvider is called.
        AdInterface currentAd = getItemAtPosition(position);
        switch (currentAd.getAdProvider()) {
            case SPONSORED_AD:
                return DisplayType.SPONSORED_AD.ordinal();
            case LIBERTY_AD:
                return DisplayType.LIBERTY_SPONSORED_AD.ordinal();
            case INFO:
                return DisplayType.INFO.ordinal();
            case TREEBAY_AD:
                return DisplayType.TREEBAY_AD.ordinal();
            case ZIP_RECRUITER_AD:
                return DisplayType.ZIP_RECRUITER_AD.ordinal();
            case EXTENDED_SEARCH_INFO:
                return DisplayType.EXTENDED_SEARCH_INFO.ordinal();
            case SELLER_CAROUSEL:
                return DisplayType.SELLER_CAROUSEL_CONTAINER.ordinal();
            case ADMARKT_CAROUSEL:
                return DisplayType.ADMARKT_CAROUSEL_CONTAINER.ordinal();
            case EMBEDDED_SRP_TOP_AD:
                return DisplayType.EMBEDDED_SRP_TOP_AD.ordinal();
            case NUDGE:
                return DisplayType.NUDGE.ordinal();
            case MY_ADS_PAYPAL_NUDGE:
                return DisplayType.MY_ADS_PAYPAL_NUDGE.ordinal();
            case EMPTY:
                return DisplayType.EMPTY.ordinal();
        }
        // CLASSIFIED and any other unlisted provider fall back to the adapter's display type; for
        // example, a CLASSIFIED item with mDisplayType AD_LIST_CARD gets that ordinal and an
        // AdViewHolder.
        return mDisplayType.ordinal();
    }

    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    public PageType getPageType() {
        return mPageType;
    }

    /**
     * pause and destroy below follow the same pattern, forwarding the call to every item in list
     * order and doing nothing if the list is null.
     */
    public void resume() {
        if (mAdList != null) {
            int adListCount = mAdList.size();
            for (int i = 0; i < adListCount; i++) {
                AdInterface ad = mAdList.get(i);
                ad.resume();
            }
        }
    }

    public void pause() {
        if (mAdList != null) {
            int adListCount = mAdList.size();
            for (int i = 0; i < adListCount; i++) {
                AdInterface ad = mAdList.get(i);
                ad.pause();
            }
        }
    }

    public void destroy() {
        if (mAdList != null) {
            int adListCount = mAdList.size();
            for (int i = 0; i < adListCount; i++) {
                AdInterface ad = mAdList.get(i);
                ad.destroy();
            }
        }
    }

    /**
     * The position is checked against getActualItemCount, not mAdList.size(); the item is removed
     * and notified before it is destroyed.
     */
    public void destroyAdAt(int position) {
        if (isValidPosition(position)) {
            AdInterface ad = mAdList.remove(position);
            notifyItemRemoved(position);
            ad.destroy();
        }
    }

    /**
     * Only empties the list; unlike destroyAdAt, it does not call destroy on the removed items.
     */
    protected void clearAdList() {
        if (mAdList == null) {
            mAdList = new ArrayList<AdInterface>();
        } else if (mAdList.size() > 0) {
            removeAllAds();
        }
    }

    /**
     * A null list leaves the adapter empty; otherwise the items are copied into the adapter's own
     * list, so later changes to the caller's list do not reach the adapter.
     */
    protected void setData(List<? extends AdInterface> ads) {
        // Initialize data collection
        clearAdList();

        if (ads != null) {
            mAdList.addAll(ads);
        }

        // Update UI to reflect change
        notifyDataSetChanged();
    }

    public void add(AdInterface ad) {
        // Read before adding, so it equals the position the new item will occupy.
        int index = mAdList.size();

        // Duplicates are matched by equals and silently ignored, so no notification is sent for
        // them.
        if (!mAdList.contains(ad)) {
            mAdList.add(ad);
            notifyItemInserted(index);
        }
    }

    public void addAtPosition(AdInterface ad, int position) {
        // Unlike add, this does not check for duplicates; position must lie between 0 and the
        // current size.
        mAdList.add(position, ad);
        notifyItemInserted(position);
    }

    public void remove(AdInterface ad) {
        // Taken before the removal because the index is gone afterwards; only the first equal item
        // is removed, and nothing is notified if the item is absent.
        int index = mAdList.indexOf(ad);

        if (mAdList.remove(ad)) {
            notifyItemRemoved(index);
        }
    }

    public void removeAllAds() {
        // The count is captured before clear so that the range notification covers every row just
        // removed.
        int adListCount = mAdList.size();
        mAdList.clear();
        notifyItemRangeRemoved(0, adListCount);
    }

    public BaseFragment getContainingFragment() {
        return mContainingFragment;
    }

    public void setSearchParameters(SearchParameters searchParameters) {
        mSearchParameters = searchParameters;
    }

    public SponsoredAdModel getDfpParamData() {
        return mDfpParamData;
    }

    public boolean isTopAd(int position) {
        AdInterface ad = getItemAtPosition(position);
        // isAd checks the position and the CLASSIFIED provider first, and its short-circuit keeps
        // the cast from running on a null or non-classified item.
        return isAd(AdInterface.AdProvider.CLASSIFIED, position) && ((Ad) ad).isTopAd();
    }

    public boolean isValidPosition(int position) {
        // getActualItemCount comes from the base class.
        return position >= 0 && position < getActualItemCount();
    }

    protected boolean isAd(AdInterface.AdProvider provider, int position) {
        return isValidPosition(position) && getItemAtPosition(position).getAdProvider() == provider;
    }

    /**
     * INFO, NUDGE, EMPTY and both sponsored providers are not classified here, so activation
     * changes skip those rows.
     */
    private boolean isClassifiedAd(int position) {
        if (!isValidPosition(position)) {
            return false;
        }
        AdInterface.AdProvider provider = getItemAtPosition(position).getAdProvider();
        return provider == AdInterface.AdProvider.CLASSIFIED ||
                provider == AdInterface.AdProvider.TREEBAY_AD ||
                provider == AdInterface.AdProvider.CAS_AD ||
                provider == AdInterface.AdProvider.ZIP_RECRUITER_AD ||
                provider == AdInterface.AdProvider.EBAY_AD ||
                provider == AdInterface.AdProvider.SELLER_CAROUSEL ||
                provider == AdInterface.AdProvider.ADMARKT_CAROUSEL;
    }

    /**
     * Counts classified items at indices 0 through position inclusive. For example, with
     * CLASSIFIED, SPONSORED_AD, TREEBAY_AD and INFO and position 2, the result is 2; a negative
     * position gives 0.
     */
    public int getClassifiedAdCountWithTopAdsAt(int position) {
        int actual = getActualItemCount();
        int retval = 0;
        for (int i = 0; i < actual; i++) {
            if (i <= position && isClassifiedAd(i)) {
                retval++;
            }
        }
        return retval;
    }

    public AdInterface getItemAtPosition(int position) {
        // Returns null rather than throwing for any position outside 0 to getActualItemCount minus
        // one.
        return ((isValidPosition(position)) ? mAdList.get(position) : null);
    }

    @Override
    protected List<AdInterface> getDataList() {
        return mAdList;
    }

    @Override
    public void setActivated(int position, boolean active) {
        // Non-classified rows never change activation state, whatever the activation mode.
        if (!isClassifiedAd(position)) {
            return;
        }

        super.setActivated(position, active);
    }

    @Override
    public void toggleActivation(int position) {
        if (!isClassifiedAd(position)) {
            return;
        }

        super.toggleActivation(position);
    }

    @Override
    public void onViewAttachedToWindow(BaseAdViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder is told after the base class has handled the attach; onDetached below follows
        // the same order.
        holder.onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(BaseAdViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
    }

    protected void sendApptentiveEvent(int position) {
        // Subclasses may override to send Apptentive events when an item is bound
    }
}
