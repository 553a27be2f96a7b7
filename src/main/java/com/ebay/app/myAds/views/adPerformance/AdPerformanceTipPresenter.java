/*
 * Picks a performance tip for an ad and binds it into the generic tips view, hiding the view when
 * there is no tip. getTip asks the configured tip provider for a tip. It keeps the first tip that
 * does not ask to refresh, so later calls return that same tip for as long as the presenter lives.
 * showTip then fills in the message, the action button label and the click action.
 */
package com.ebay.app.myAds.views.adPerformance;

import android.content.Context;
import android.view.View;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.performanceTips.AdPerformanceTip;
import com.ebay.app.myAds.views.AdPerformanceGenericTips;
import com.ebay.core.logging.StringUtils;

public class AdPerformanceTipPresenter {
    /**
     * Holds the first tip returned that did not ask to refresh; this class never clears it once it
     * is set.
     */
    private AdPerformanceTip cachedTip = null;
    private final AdPerformanceGenericTips genericTips;
    private final Context context;

    public AdPerformanceTipPresenter(Context context, AdPerformanceGenericTips genericTips) {
        this.context = context;
        this.genericTips = genericTips;
    }

    public void showTip(AdPerformanceTip tip) {
        if(tip != null) {
            bindTipText(tip);
            bindTipActionButton(tip);
            bindTipAction(tip);
            genericTips.setVisibility(View.VISIBLE);
        }
        else {
            genericTips.setVisibility(View.GONE);
        }
    }

    public AdPerformanceTip getTip(Ad ad) {
        AdPerformanceTip currentTip = AppConfig.instanceOf().createPerformanceTipProvider().selectTip(ad);
        // A tip that asks to refresh skips the cache and is returned on every call, without
        // replacing cachedTip.
        if(currentTip.shouldRefresh()) {
            return currentTip;
        }

        // Only the first tip that does not ask to refresh is stored. If tip A and then tip B come
        // back from the provider, both calls return A.
        if(cachedTip == null) {
            cachedTip = currentTip;
        }
        return cachedTip;
    }

    private void bindTipText(AdPerformanceTip tip) {
        genericTips.setPerformanceTipText(tip.getMessage(context));
    }

    private void bindTipActionButton(AdPerformanceTip tip) {
        String actionButtonText = tip.getActionLabel(context);
        if (!StringUtils.isBlank(actionButtonText)) {
            genericTips.showActionButton();
            genericTips.setPerformanceTipActionButtonText(actionButtonText);
        } else {
            genericTips.hideActionButton();
        }
    }

    /**
     * This runs after bindTipActionButton, so a null action hides the button even when a label was
     * just shown. The action therefore has the last word on whether the button is visible.
     */
    private void bindTipAction(AdPerformanceTip tip) {
        Runnable action = tip.getAction(context);
        if (action != null) {
            genericTips.showActionButton();
            genericTips.setPerformanceTipAction(action);
        } else {
            genericTips.hideActionButton();
        }
    }
}
