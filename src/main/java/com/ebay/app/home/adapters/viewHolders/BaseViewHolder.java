package com.ebay.app.home.adapters.viewHolders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder definition use for all view holders in the home screen.
 *
 * This defines some process handlers for all view holders to implement.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * The lifecycle hooks below are empty by default, so subclasses override only the ones they
     * need.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns the Context for this view holder.
     *
     * @return the holder context
     */
    public Context getContext() {
        // Context and resources always come from itemView, so they follow the view this holder
        // wraps.
        return itemView.getContext();
    }

    /**
     * Returns the Resources for this view holder.
     *
     * @return the holder resources
     */
    public Resources getResources() {
        return itemView.getResources();
    }

    /**
     * Returns the String from the resources
     *
     * @param id the id to look up
     * @return the loaded string
     */
    public String getString(int id) {
        return getResources().getString(id);
    }

    /**
     * Called when the item is being attached to the window.
     */
    public void onAttach() {

    }

    /**
     * Called when the item is being detached from the window.
     */
    public void onDetach() {

    }

    /**
     * Called when the holder is recycled.
     */
    public void onRecycle() {

    }

    /**
     * @return indicates if the card can be shown in an expanded mode
     */
    public boolean isExpandable() {
        // Cards are not expandable unless a subclass overrides this.
        return false;
    }
}
