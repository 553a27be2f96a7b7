/*
 * Shows an ad's formatted description in an AdDetailsDescription and remembers the last bound ad,
 * so rebinding an equal ad does nothing. Subclasses can override shouldShowDescription to hide the
 * description.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.view.View;

import com.ebay.app.common.adDetails.views.AdDetailsDescription;
import com.ebay.app.common.models.ad.Ad;

public class DescriptionPresenter {
    private AdDetailsDescription descriptionView;
    protected Ad ad;

    public DescriptionPresenter(AdDetailsDescription descriptionView) {
        this.descriptionView = descriptionView;
    }

    public void bind(Ad ad) {
        // A null ad hides the view and leaves the stored ad unchanged; an ad equal to the stored
        // one returns without touching the view.
        if (ad == null || ad.equals(this.ad)) {
            if (ad == null) {
                descriptionView.setVisibility(View.GONE);
            }

            return;
        }

        // Stored before the visibility check, so an ad whose description was hidden still counts
        // as bound.
        this.ad = ad;
        if (!shouldShowDescription() || ad.getDescription() == null) {
            // Hide the view if there is no description or it should not be shown
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(ad.getFormattedDescription());
            descriptionView.setVisibility(View.VISIBLE);
        }
    }

    protected boolean shouldShowDescription() {
        return true;
    }
}
