/*
 * Shows the expired-ad notice only for expired ads that belong to someone other than the signed-in
 * user, and hides it otherwise.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.view.View;

import com.ebay.app.common.models.ad.Ad;

public class ExpiredAdPresenter {
    private ExpiredAdView view;

    public ExpiredAdPresenter(ExpiredAdView view) {
        this.view = view;
    }

    public void bind(Ad ad) {
        // Needs a non-null ad; a null one throws NullPointerException here.
        if (ad.isExpired() && !ad.belongsToSignedInUser()) {
            view.setVisibility(View.VISIBLE);
            view.showExpiredAd(ad);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public interface ExpiredAdView {
        void setVisibility(int visibility);

        void showExpiredAd(Ad ad);
    }
}
