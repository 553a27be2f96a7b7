/*
 * Turns every change animation into an immediate finish: the old and new holders are reported
 * finished at once, and returning false means nothing waits for runPendingAnimations.
 */
package com.ebay.app.common.adapters.animators;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class ChangeAnimationDispatcher extends DefaultItemAnimator {
    @Override
    public boolean animateChange(RecyclerView.ViewHolder itemHolder, RecyclerView.ViewHolder newItemHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        if (itemHolder != null) {
            // The boolean flags which holder was the old item, true here and false for the new one
            // below.
            dispatchChangeFinished(itemHolder, true);
        }

        if (newItemHolder != null) {
            dispatchChangeFinished(newItemHolder, false);
        }

        return false;
    }
    }
