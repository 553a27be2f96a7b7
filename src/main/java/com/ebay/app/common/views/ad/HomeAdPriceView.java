/*
 * Price view that stacks its contents vertically and is driven by a CompactAdPresenter.
 */
package com.ebay.app.common.views.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.ebay.app.common.views.ad.presenters.CompactAdPresenter;

public class HomeAdPriceView extends AdPriceView {
    public HomeAdPriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeAdPriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Called from the AdPriceView constructor, so it builds the presenter around a view that is
     * not yet fully constructed.
     */
    @Override
    public AdPricePresenter getPresenter() {
        return new CompactAdPresenter(this);
    }
}
