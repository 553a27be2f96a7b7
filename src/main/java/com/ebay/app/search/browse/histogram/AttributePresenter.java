/*
 * Loads category metadata for a find-cars widget through a metadata cache, and tells the attached
 * view when it can show the top brands. The price range does not wait for that load; it comes
 * straight from the config. load stores the widget and takes its make as the category id. If the
 * cache already holds metadata, the brands are shown at once. Otherwise the presenter registers as
 * a listener and requests a load. The callback ignores other categories and unregisters before
 * showing brands.
 */
package com.ebay.app.search.browse.histogram;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.search.browse.config.CarsPriceConfig;
import com.ebay.app.search.browse.widgets.FindCarsWidget;
import com.ebay.app.search.cache.SearchMetaDataCache;
import com.ebay.app.search.models.SearchMetaData;

import java.util.List;

/**
 * Presenter for the find cars card, delegating:
 *      Attribute requests are performed by the SearchMetaDataCache
 *      User interface calls are performed by the AttributeView attached to the ViewHolder
 */
public class AttributePresenter implements SearchMetaDataCache.MetaDataListener {

    // Used to load attributes
    private SearchMetaDataCache loader;

    /**
     * Taken from the widget's make and compared against each callback's category, so results for
     * other categories are ignored.
     */
    private String categoryId;
    /**
     * Kept so the asynchronous callback can still read the title and models after load has
     * returned.
     */
    private FindCarsWidget attributes;
    private CarsPriceConfig config;

    private AttributeView view;

    public interface AttributeView {
        void showPriceRange(String categoryId, int minPrice, int averagePrice, int maxPrice,
                int increment);
        void showTopBrands(String categoryId, String text, List<String> models);
    }

    public AttributePresenter(AttributeView view) {
        this(view, SearchMetaDataCache.getInstance(), AppConfig.instanceOf().getSearchBrowseConfig());
    }

    /**
     * Lets the cache and price config be supplied directly; the public constructor uses the cache
     * singleton and the app's search browse config.
     */
    protected AttributePresenter(AttributeView view, SearchMetaDataCache loader, CarsPriceConfig config) {
        this.view = view;
        this.loader = loader;
        this.config = config;
    }

    public void load(FindCarsWidget attributes) {
        this.attributes = attributes;

        categoryId = attributes.getMake();
        refresh(attributes);

        // Runs after refresh whether or not metadata was cached, with the minimum price fixed at
        // 0.
        view.showPriceRange(categoryId, 0, config.getAveragePrice(),
                config.getMaxPrice(), config.getIncrement());
    }

    private void refresh(FindCarsWidget attributes) {
        // A null result means nothing is cached for this category yet, so the brands must wait for
        // a load.
        if (loader.getMetaData(categoryId) == null) {
            requestAttributes();
        }
        else {
            view.showTopBrands(categoryId, attributes.getTitle(), attributes.getModels());
        }
    }

    private void requestAttributes() {
        // Registering before the request means a notification delivered during loadMetaData still
        // reaches this presenter.
        loader.addListener(this);
        loader.loadMetaData(categoryId);
    }

    @Override
    public void onMetaDataLoaded(String categoryId, SearchMetaData metaData) {
        // Only a matching category unregisters the presenter; callbacks for other categories leave
        // it registered and waiting.
        if (categoryId.equals(this.categoryId)) {
            loader.removeListener(this);
            view.showTopBrands(categoryId, attributes.getTitle(), attributes.getModels());
        }
    }
}
