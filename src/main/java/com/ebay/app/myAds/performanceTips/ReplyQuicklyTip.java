/*
 * Low-priority advisory text with no action, chosen by the default-tip rotation when no condition
 * matches.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;

public class ReplyQuicklyTip extends AdPerformanceTip {

    public ReplyQuicklyTip(Ad ad) {
        super(ad, Priority.LOW);
    }

    @Override
    public int getTitleResId() {
        return R.string.ReplyQuicklyTip;
    }

    @Override
    public Runnable getAction(Context context) {
        return null;
    }

    @Override
    public int getButtonResId() {
        return -1;
    }

    /**
     * Returns null because the button id is -1, which the base version would otherwise look up.
     */
    @Override
    public String getActionLabel(Context context) {
        return null;
    }
}
