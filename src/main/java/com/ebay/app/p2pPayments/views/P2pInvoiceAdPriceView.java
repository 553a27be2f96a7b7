/*
 * An AdPriceView that gets its price layout from a P2pAdPricePresenter instead of the default
 * presenter.
 */
package com.ebay.app.p2pPayments.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ebay.app.common.views.ad.AdPricePresenter;
import com.ebay.app.common.views.ad.AdPriceView;
import com.ebay.app.p2pPayments.views.payment.P2pAdPricePresenter;

/**
 * The ad price shown on the payment screens, in the smaller sizes of P2pAdPricePresenter.
 */
public class P2pInvoiceAdPriceView extends AdPriceView {
    public P2pInvoiceAdPriceView(Context context, AttributeSet attrs) {
        // Inflation from XML passes a default style of 0, which applies no default style
        // attribute.
        this(context, attrs, 0);
    }

    public P2pInvoiceAdPriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public AdPricePresenter getPresenter() {
        // Each call builds a new presenter bound to this view; none is cached here.
        return new P2pAdPricePresenter(this);
    }
}
