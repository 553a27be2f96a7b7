/*
 * Gives ad-list view holders a typed bind contract, lookups for strings, colours and drawables,
 * and show or hide by resizing the item view rather than by changing its visibility. Each subclass
 * binds one item type H and names its display type, which the adapter can use to tell rows apart.
 * The context and resources are captured once in the constructor and back every lookup helper.
 * reset, onAttached, onDetached and onDataBound are empty hooks that subclasses may override.
 */
package com.ebay.app.common.adapters.cards;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.models.AdInterface;
import com.ebay.core.logging.Logger;

/**
 * A base for view holders in the ad list.
 */
public abstract class BaseAdViewHolder<H extends AdInterface> extends RecyclerView.ViewHolder {
    public static final String TAG = Logger.tagFor(BaseAdViewHolder.class);
    protected Context context;
    protected Resources resources;

    public BaseAdViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.resources = context.getResources();
    }

    public abstract void bind(H item);

    /**
     * Restores the row to full width and content height; requestLayout is needed because the
     * existing params are changed in place rather than set again.
     */
    protected void show() {
        Logger.logDebug(TAG, "Showing");
        if(itemView != null) {
            if(itemView.getLayoutParams() != null) {
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.requestLayout();
            } else {
                // With no params yet, new LinearLayout params are set, and setting them triggers
                // layout by itself.
                itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Collapses the row to zero height while keeping it in the list, so its adapter position stays
     * but nothing shows; the params are always set again, which requests layout.
     */
    protected void hide() {
        Logger.logDebug(TAG, "Hiding");
        if (itemView != null) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = 0;
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    public abstract AdListRecyclerViewAdapter.DisplayType getDisplayType();

    public void reset() {
        // For implementation in sublasses
    }

    public Context getContext() {
        return context;
    }

    public String getString(int stringId) {
        return resources.getString(stringId);
    }

    public String[] getStringArray(int stringArrayId) {
        return resources.getStringArray(stringArrayId);
    }

    public ColorStateList getColorStateList(int colour) {
        // Resolves through ContextCompat, so the holder's context decides the theme used.
        return androidx.core.content.ContextCompat.getColorStateList(context, colour);
    }

    public android.graphics.drawable.Drawable getDrawable(int drawableId) {
        return androidx.core.content.ContextCompat.getDrawable(context, drawableId);
    }

    public void onAttached() {
        // For implementation in sublasses
    }

    public void onDetached() {
        // For implementation in sublasses
    }

    public void onDataBound(H item) {
        // For implementation in sublasses
    }
}
