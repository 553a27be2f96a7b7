/*
 * Wraps the shared ad-list adapter so a screen can build it without data: the ad list always
 * starts empty and every other argument is passed through unchanged.
 */
package com.ebay.app.search.adapters;

import android.app.Activity;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;

import java.util.ArrayList;

public class DefaultAdListRecyclerViewAdapter extends AdListRecyclerViewAdapter {

    public DefaultAdListRecyclerViewAdapter(Activity context, BaseRecyclerViewAdapter.ItemInteractionListener adapterListener, AdListRecyclerViewAdapter.DisplayType type, BaseRecyclerViewAdapter.ActivationMode activationMode, int fullImageWidth) {
        super(context, adapterListener, new ArrayList<>(), type, activationMode, fullImageWidth);
    }
}
