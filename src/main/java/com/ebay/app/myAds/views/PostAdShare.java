/*
 * Sharing strip for the post-ad flow that hides both dividers and reuses AdShare's event handling,
 * with a different test for which ads are skipped.
 */
package com.ebay.app.myAds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.postAd.config.PostAdConfig2;

public class PostAdShare extends AdShare {

    public PostAdShare(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostAdShare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        topDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }

    @Override
    public boolean isAdInactive(Ad ad) {
        // Skips a payable ad, or any ad when PostAdConfig2 reports no restored draft. Unlike the
        // base test, this does not treat a null or inactive ad as inactive.
        return isPayableAd(ad) || !PostAdConfig2.getInstance().isDraftRestored(); //If payable, dont show
    }

    private boolean isPayableAd(Ad ad) {
        return ad != null && ad.isPayable();
    }
}
