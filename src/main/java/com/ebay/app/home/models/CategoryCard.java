/*
 * A stripe card for one category. It builds search parameters from its category id and the
 * selected locations, and fetches its ads through the repository that SearchRepositoryCache
 * returns for them. The stripe layout is stored in the inherited adapter field and built once. The
 * view-all arguments and the per-item arguments each rebuild the cached parameters with their own
 * image filter and search origin. Two cards are equal when super.equals accepts them and their
 * category ids match.
 */
package com.ebay.app.home.models;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.home.adapters.MaxAdsAdapter;
import com.ebay.app.home.layouts.HomeLayout;
import com.ebay.app.home.layouts.StripeHomeLayout;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.activities.WidgetAdDetailsActivity;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.models.SearchOrigin;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

/**
 * A home card with a stripe of the newest ads of one category in the selected locations. Cards
 * of the same category are equal.
 */
public class CategoryCard extends AdsFeedWidget {

    protected String categoryId;
    /**
     * Built on the first resolve call, which captures the selected locations then. Later calls
     * copy these parameters and change only the image flag and the origin, so the locations stay
     * as first captured.
     */
    protected SearchParameters searchParameters;

    public CategoryCard(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        // An unknown category id yields an empty title.
        Category category = (Category) CategoryManager.getInstance().getItem(categoryId);
        return category != null ? category.getName() : "";
    }

    /**
     * For example, getAdRepository calls this with (true, LANDING_PAGE_STRIPE). A later getArgs
     * call with (false, SRP) copies that result, turns the image requirement off and sets the
     * origin to SRP. The field then keeps whichever pair of flags was applied last.
     */
    protected SearchParameters resolveSearchParameters(boolean isOnlyShowImages, SearchOrigin searchOrigin) {
        if (searchParameters == null) {
            searchParameters = new SearchParametersFactory.Builder()
                    .setCategoryId(categoryId)
                    .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds())
                    .setRequireImages(isOnlyShowImages)
                    .setSearchOrigin(searchOrigin)
                    .build();
        } else {
            searchParameters = new SearchParametersFactory.Builder(searchParameters)
                    .setRequireImages(isOnlyShowImages)
                    .setSearchOrigin(searchOrigin)
                    .build();
        }
        return searchParameters;
    }

    @Override
    public AdRepository getAdRepository() {
        // A new cache object is made on each call. AdsFeedWidget.subscribeAds moves its listener
        // whenever this returns a different repository instance than before.
        return new SearchRepositoryCache().getRepository(resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE));
    }

    public StripeHomeLayout getController(Context context) {
        // The layout is built once and kept in adapter. The cast assumes that nothing else is
        // stored in that field.
        if (adapter == null) {
            adapter = new StripeHomeLayout(context, getAdRepository());
        }
        return (StripeHomeLayout) adapter;
    }

    @Override
    public HomeLayout createController(Context context) {
        // Returns the same object that adapter holds, so AdsFeedWidget.onDestroy sees config ==
        // adapter and does not call destroy on it.
        return getController(context);
    }

    @Override
    public MaxAdsAdapter newAdapter(Context context) {
        // Each call makes a new adapter from the one shared layout.
        return getController(context).createAdapter(this);
    }

    @Override
    public RecyclerView.Adapter createRecyclerAdapter(Context context) {
        return newAdapter(context);
    }

    @Override
    public String getTitle(Context context) {
        return getCategoryName();
    }

    @Override
    public String getViewAllText(Context context) {
        return context.getResources().getString(R.string.stripe_view_all);
    }

    @Override
    public Bundle getArgs() {
        Bundle args = super.getArgs();
        // View-all opens a full search: images are not required and the origin is SRP.
        args.putParcelable("search-parameters", resolveSearchParameters(false, SearchOrigin.SRP));
        return args;
    }

    @Override
    public Bundle getItemArgs(int position) {
        Bundle args = super.getItemArgs(position);
        // An item keeps the stripe's own filter (images required, stripe origin), so the details
        // screen shows the same ads as the stripe.
        args.putParcelable("search-parameters", resolveSearchParameters(true, SearchOrigin.LANDING_PAGE_STRIPE));
        return args;
    }

    @Override
    protected Class<?> getListActivityClass() {
        return SearchAdListActivity.class;
    }

    @Override
    public Class<?> getDetailsActivityClass() {
        return WidgetAdDetailsActivity.class;
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.CATEGORY_CARD;
    }

    @Override
    public String getTrackingName() {
        return "CategoryCard";
    }

    @Override
    public boolean equals(Object other) {
        // The category ids are compared only after super.equals passes; the && keeps the cast from
        // running otherwise.
        return super.equals(other) && equalIds(categoryId, ((CategoryCard) other).categoryId);
    }

    private static boolean equalIds(String a, String b) {
        // Handles null ids: two null ids count as equal.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Combines the super hash with the category id's hash, using 0 for a null id, so cards
        // that are equal also hash alike.
        return 31 * super.hashCode() + (categoryId == null ? 0 : categoryId.hashCode());
    }
}
