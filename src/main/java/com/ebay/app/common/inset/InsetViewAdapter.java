package com.ebay.app.common.inset;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;

import com.bumptech.glide.request.transition.Transition;

/**
 * This Adapter computes and applies an Inset Drawable to the current drawable of the delegate,
 * so that it is centered inside the given width and height.
 */
class InsetViewAdapter implements Transition.ViewAdapter {

    private final Transition.ViewAdapter delegate;

    private final int targetWidth;

    private final int targetHeight;

    /**
     * Width and height are the box size. A value of -1 (no intrinsic size) makes every delta 0, so
     * nothing is inset.
     */
    public InsetViewAdapter(Transition.ViewAdapter delegate, int width, int height) {
        this.delegate = delegate;
        this.targetWidth = width;
        this.targetHeight = height;
    }

    @Override
    public android.view.View getView() {
        return delegate.getView();
    }

    @Override
    public Drawable getCurrentDrawable() {
        //get  the drawable returned by the delegate. This is the drawable
        //that we will wrap to apply the offset.
        Drawable result = delegate.getCurrentDrawable();

        if (result != null) {
            //compute the deltas:
            int deltaX = Math.max(0, targetWidth - result.getIntrinsicWidth()) / 2;
            int deltaY = Math.max(0, targetHeight - result.getIntrinsicHeight()) / 2;

            // With no inset, the delegate's drawable is returned unwrapped.
            if (deltaX != 0 || deltaY != 0) {
                result = new InsetDrawable(result, deltaX, deltaY, deltaX, deltaY);
            }
        }
        return result;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        // setPaddingMode exists only from API 23, so older releases pass the drawable through
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (drawable instanceof TransitionDrawable) {
                TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
                // Nested padding would shift each layer by the insets of the layers below it.
                // Stacking keeps every layer centred the same way.
                transitionDrawable.setPaddingMode(android.graphics.drawable.TransitionDrawable.PADDING_MODE_STACK);
            }
        }
        delegate.setDrawable(drawable);
    }
}
