package com.ebay.app.common.adapters.animators;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g;

public class ChangeAnimationDispatcher extends g {
    @Override
    public boolean a(RecyclerView.w itemHolder, RecyclerView.w newItemHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        if (itemHolder != null) {
            a(itemHolder, true);
        }

        if (newItemHolder != null) {
            a(newItemHolder, false);
        }

        return false;
    }
    }
