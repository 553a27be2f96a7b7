/*
 * Home section laying out ads in a horizontal two-row grid through a MaxAdsAdapter given 3 as its
 * count, using a span lookup set to LargestItemPosition.TOP. One ThreeItemGridSpanSizeLookup is
 * shared by the layout manager, the item decoration and the adapter, so all three work from the
 * same lookup. Padding is 16dp on every side.
 */
package com.ebay.app.home.layouts;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.home.adapters.MaxAdsAdapter;
import com.ebay.app.home.adapters.decorations.ThreeItemGridItemDecoration;
import com.ebay.app.home.layoutManagers.ThreeItemGridSpanSizeLookup;

public class TriptychHomeLayout extends HomeLayout{

    private MaxAdsAdapter adapter;
    private RecyclerView.ItemAnimator itemAnimator;
    /**
     * Made once and kept even through destroy, so every later layout manager and decoration gets
     * this same lookup.
     */
    private ThreeItemGridSpanSizeLookup spanSizeLookup;
    private AdRepository adsProvider;


    @Override
    public BaseRecyclerViewAdapter getAdapter(BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        return createTriptychAdapter(actionListener);
    }

    @Override
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookUp(){
        return getSpanLookup();
    }


    public TriptychHomeLayout(Context context, AdRepository adsRepository) {
        super(context);
        adsProvider = adsRepository;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Two spans on a horizontal grid give two rows; the lookup decides how many spans each
        // item takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        layoutManager.setSpanSizeLookup(getSpanLookup());
        return layoutManager;
    }

    @Override
    public RecyclerView.ItemAnimator getItemAnimator() {
        if(itemAnimator == null) {
            itemAnimator = new ChangeAnimationDispatcher();
        }
        return itemAnimator;
    }

    public ThreeItemGridSpanSizeLookup getSpanLookup(){
        if(spanSizeLookup == null) {
            spanSizeLookup = new ThreeItemGridSpanSizeLookup(ThreeItemGridSpanSizeLookup.LargestItemPosition.TOP);
        }
        return spanSizeLookup;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // A new decoration on each call, built on the shared lookup rather than a new one.
        return new ThreeItemGridItemDecoration(getSpanLookup());
    }

    @Override
    public void destroy(){
        super.destroy();
        adapter = null;
        itemAnimator = null;
    }

    public MaxAdsAdapter createTriptychAdapter(BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        if(adapter == null) {
            adapter = new MaxAdsAdapter(getContext(),
                    actionListener,
                    adsProvider,
                    AdListRecyclerViewAdapter.DisplayType.HOME_SCREEN_IMAGE_TRIPTYCH,
                     3,
                    getSpanLookup());
        }
        return adapter;
    }

    @Override
    public int [] getPadding(){
        int padding = ViewUtils.dpToPx(getContext(), 16);
        return new int[] { padding, padding, padding, padding };
    }
}
