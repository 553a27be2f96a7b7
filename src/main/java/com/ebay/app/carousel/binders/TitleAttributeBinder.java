/*
 * Sets a carousel item's title from the ad's vehicle attributes. It takes the year and model from
 * the attribute list and shows them as "year model", except that a model containing "Other" shows
 * the ad's title instead. How the model label is chosen depends on the AppConfig flag read in
 * pickModelLabel.
 */
package com.ebay.app.carousel.binders;

import android.content.Context;
import android.text.TextUtils;

import com.ebay.app.carousel.holders.AttributeViewHolder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;

import java.util.List;

public class TitleAttributeBinder {

    AttributeViewHolder holder;
    private AppConfig config;

    public TitleAttributeBinder(AttributeViewHolder holder, Context context, AppConfig config) {
        this.holder = holder;
        this.config = config;
    }

    public void bindAd(Ad ad) {
        // Every bind resets the price text size to 16 before the title is set.
        holder.setPriceTextSize(16);

        String caryear = "";
        String carmodel = "";

        // The ad must return a non-null list; isEmpty would throw on null.
        List<AttributeData> attributeDataList = ad.getAttributeDataList();
        if (!attributeDataList.isEmpty()) {

            for(AttributeData attribute : attributeDataList) {
                if (attribute != null) {
                    String name = attribute.getName();

                    // A switch on a String throws NullPointerException for a null name, so every
                    // attribute must have a name. Names other than caryear and carmodel are
                    // ignored.
                    switch (name) {

                        case "caryear":
                            caryear = attribute.getFirstAttributeValueFirstChildLabel();
                            break;
                        case "carmodel":
                            // The current model value is passed in, so when several carmodel
                            // attributes appear, the later ones can replace the earlier ones or
                            // leave them as they are.
                            carmodel = pickModelLabel(carmodel, attribute);
                            break;
                    }
                }
            }
        }

        if (carmodel != null && carmodel.contains("Other")) {
            // an "Other" model has no useful label, so show the ad title instead
            String adTitle = ad.getTitle();
            holder.setTitle(adTitle);
        } else {
            // Example: caryear "2015" and carmodel "Golf" give "2015 Golf". With neither attribute
            // present the title is a single space.
            String combined = caryear + " " + carmodel;
            holder.setTitle(combined);
        }
    }

    /**
     * When the flag is set, the attribute's label replaces any earlier model. Otherwise only the
     * first non-empty selected option is used, with its first letter in upper case: "golf" becomes
     * "Golf", and "a" becomes "A".
     */
    private String pickModelLabel(String carmodel, AttributeData attribute) {
        if (config.isAdEmailAllowed()) {
            carmodel = attribute.getFirstAttributeValueFirstChildLabel();
        } else{
            if (TextUtils.isEmpty(carmodel)) {
                String option = attribute.getSelectedOption();
                if (!TextUtils.isEmpty(option)) {
                    String cap = option.substring(0, 1).toUpperCase() + option.substring(1);
                    carmodel = cap;
                }
            }
        }
        return carmodel;
    }
}
