/*
 * Shows an ad's active listing-type label in the view inflated from the given stub, and colours it
 * from the app-wide colour map keyed by listing type. Types with no entry in the map fall back to
 * the primary text colour.
 */
package com.ebay.app.featurePurchase.views.listingTypes;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;

import java.util.HashMap;

public class ListingTypeLabelBinder {

    public void bindLabel(View rootContainer, ViewStub labelStub, Context context, Ad ad) {
        if (labelStub != null) {
            labelStub.inflate();
        }

        TextView labelView = rootContainer.findViewById(R.id.ad_listing_type_display_text);
        if (labelView != null) {
            labelView.setText(ad.getActiveListingTypeLabel());
            int color = resolveLabelColor(context, ad.getActiveListingType());
            labelView.setTextColor(color);
        }
    }

    public int resolveLabelColor(Context context, String activeListingType) {
        int colorId;
        HashMap<String, Integer> map = AppConfig.instanceOf().getColorMap();
        // The containsKey check matters because get on a missing key returns null, and unboxing
        // that null for getColor would throw.
        if (map.containsKey(activeListingType)) {
            colorId = ContextCompat.getColor(context, map.get(activeListingType));
        } else {
            colorId = ContextCompat.getColor(context, R.color.textPrimaryLightBackground);
        }
        return colorId;
    }
}
