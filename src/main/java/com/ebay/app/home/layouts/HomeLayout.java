/*
 * Base for the home screen list sections. Subclasses supply the RecyclerView adapter, layout
 * manager, decoration and animator, while this class holds the context and provides the default
 * span lookup and padding.
 */
package com.ebay.app.home.layouts;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.utils.ViewUtils;

import java.lang.ref.WeakReference;

public abstract class HomeLayout<T extends RecyclerView.ViewHolder>{
    /**
     * Weak so a layout does not keep its screen alive; getContext returns null once destroy clears
     * it or the context is collected.
     */
    private WeakReference<Context> mContextWeakReference;

    public  HomeLayout(Context context) {
        mContextWeakReference = new WeakReference(context);
    }

    public void destroy(){
        mContextWeakReference.clear();
    }

    public abstract BaseRecyclerViewAdapter getAdapter(BaseRecyclerViewAdapter.ItemInteractionListener actionListener);

    public abstract RecyclerView.LayoutManager getLayoutManager();

    public abstract RecyclerView.ItemDecoration getItemDecoration();

    public abstract RecyclerView.ItemAnimator getItemAnimator();

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookUp(){
        // The default lookup gives every item one span.
        return new GridLayoutManager.DefaultSpanSizeLookup();
    }

    public Context getContext() {
        return mContextWeakReference.get();
    }

    public int[] getPadding(){
        return new int[] { 0, ViewUtils.dpToPx(getContext(), 8), 0, ViewUtils.dpToPx(getContext(), 8) };
    }
}
