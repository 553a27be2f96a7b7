package com.ebay.app.common.inset;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

/**
 * This class wraps a Glide {@link Transition} and delegates calls to it, but wraps the adapter in an
 * {@link InsetViewAdapter} that is sized to the intrinsic dimensions of the incoming Drawable.
 */
public class SizeAwareTarget<T extends Drawable> implements Transition<T> {

    private final Transition<? super T> target;

    public SizeAwareTarget(Transition<? super T> target) {
        this.target = target;
    }

    /**
     * Records the incoming drawable's intrinsic size so that the adapter handed on can centre a
     * later drawable inside the same box.
     */
    @Override
    public boolean transition(T resource, Transition.ViewAdapter transition) {
        //get the dimensions:
        int width = resource.getIntrinsicWidth();
        int height = resource.getIntrinsicHeight();

        //pass through of values to delegate:
        return target.transition(resource, new InsetViewAdapter(transition, width, height));
    }

}
