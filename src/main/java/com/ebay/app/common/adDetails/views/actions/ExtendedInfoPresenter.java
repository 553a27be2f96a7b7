/*
 * Lets AdDetailsExtendedInfo render an ad's extended infos and shows it only when there is at
 * least one.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.view.View;

import com.ebay.app.common.adDetails.views.AdDetailsExtendedInfo;
import com.ebay.app.common.models.ad.Ad;

public class ExtendedInfoPresenter {
    private AdDetailsExtendedInfo extendedInfoView;

    public ExtendedInfoPresenter(AdDetailsExtendedInfo extendedInfoView) {
        this.extendedInfoView = extendedInfoView;
    }

    public void bind(Ad ad) {
        if(ad == null || ad.getExtendedInfos().size() <= 0) {
            extendedInfoView.setVisibility(View.GONE);
        } else {
            // The view is bound before being made visible; a null ad or an empty list hides it
            // without binding.
            extendedInfoView.bind(ad);
            extendedInfoView.setVisibility(View.VISIBLE);
        }
    }
}
