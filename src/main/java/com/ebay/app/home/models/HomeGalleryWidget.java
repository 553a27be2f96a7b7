/*
 * Configures a home-screen search stripe that shows the ads featured in the home gallery, along
 * with its title, view-all label, widget type and tracking name. The search parameters are built
 * on the first resolution and stored in the inherited searchParameters field.
 */
package com.ebay.app.home.models;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.search.models.SearchOrigin;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

/**
 * The home gallery: a stripe, with prices, of the ads featured in the home page gallery.
 */
public class HomeGalleryWidget extends SearchStripeWidgetVariant {

    @Override
    protected SearchParameters resolveSearchParameters(boolean isOnlyShowImages, SearchOrigin searchOrigin) {
        // Location and category are read only while the field is still null. Once it is set, every
        // later call goes to the superclass's resolution instead.
        if (searchParameters == null) {
            searchParameters = new SearchParametersFactory.Builder()
                    .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds())
                    .setCategoryId(CategoryManager.getCurrentCategoryId())
                    .setRequireImages(isOnlyShowImages)
                    .setSearchOrigin(searchOrigin)
                    .addExtraParam("featuredWith", "AD_GP_HP_GALLERY")
                    .build();
            return searchParameters;
        }
        return super.resolveSearchParameters(isOnlyShowImages, searchOrigin);
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.gg_home_gallery_title);
    }

    @Override
    public String getViewAllText(Context context) {
        return context.getResources().getString(R.string.stripe_view_all);
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.GUMTREE_GALLERY_CARD;
    }

    @Override
    public String getTrackingName() {
        return "GalleryCard";
    }
}
