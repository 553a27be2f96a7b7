/*
 * Home section showing ads from an AdRepository as one horizontal row through a MaxAdsAdapter,
 * with a maximum ad count of 7 by default. It uses 8dp padding on every side and no item
 * decoration. The adapter is built on first request and destroyed together with the layout.
 */
package com.ebay.app.home.layouts;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.home.adapters.MaxAdsAdapter;

public class StripeHomeLayout extends HomeLayout {

    /**
     * Holds the constructor's maxAdCount and is passed to MaxAdsAdapter as its count argument.
     */
    int spanCount;
    /**
     * Package-visible so StripeWithPriceHomeLayout can build its own adapter into this same field,
     * which getAdapter and destroy then use.
     */
    MaxAdsAdapter adapter;
    AdRepository adsProvider;
    private RecyclerView.ItemAnimator itemAnimator;


    @Override
    public BaseRecyclerViewAdapter getAdapter(BaseRecyclerViewAdapter.ItemInteractionListener actionListener){
        return createAdapter(actionListener);
    }

    public StripeHomeLayout(Context context, AdRepository adsRepository) {
        this(context,adsRepository, 7);
    }

    public StripeHomeLayout(Context context, AdRepository adsRepository, int maxAdCount) {
        super(context);

        adsProvider = adsRepository;
        spanCount = maxAdCount;
    }

    @Override
    public void destroy(){
        super.destroy();
        if(adapter != null) {
            // Destroys the adapter before dropping it; the next createAdapter call then builds a
            // new one with the current context.
            adapter.destroy();
        }
        adapter = null;
        itemAnimator = null;
    }

    @Override
    public RecyclerView.ItemAnimator getItemAnimator() {
        if(itemAnimator == null) {
            itemAnimator = new ChangeAnimationDispatcher();
        }
        return itemAnimator;
    }

    @Override
    public int [] getPadding(){
        int padding = ViewUtils.dpToPx(getContext(), 8);
        return new int[] { padding, padding, padding, padding };
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false );
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    public MaxAdsAdapter createAdapter(BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        if(adapter == null) {
            adapter = new MaxAdsAdapter(getContext(),
                    actionListener,
                    adsProvider,
                    AdListRecyclerViewAdapter.DisplayType.HOME_SCREEN_STRIPE_IN_CARD,
                    spanCount,
                    getSpanSizeLookUp());
        }
        return adapter;
    }


}
