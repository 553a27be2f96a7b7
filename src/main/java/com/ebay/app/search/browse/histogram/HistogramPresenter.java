/*
 * Drives an attribute values card from two asynchronous sources. A histogram search supplies the
 * listing count for the view-all link, and a category metadata load enables the grid. load takes
 * the category from the widget's make, shows the title, then runs applyPage and refresh. Each of
 * those either answers from state it already holds or registers this presenter as a listener and
 * starts a request. launchSearch builds the same category-plus-location parameters and posts a
 * launch event on the default EventBus.
 */
package com.ebay.app.search.browse.histogram;

import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.search.browse.events.SearchLaunchEvent;
import com.ebay.app.search.browse.widgets.CarTypeWidget;
import com.ebay.app.search.cache.SearchHistogramCache;
import com.ebay.app.search.cache.SearchMetaDataCache;
import com.ebay.app.search.models.SearchHistogram;
import com.ebay.app.search.models.SearchHistogramParameters;
import com.ebay.app.search.models.SearchMetaData;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for an attribute values card: loads the listing count for the view-all link
 * and the category metadata for the grid.
 */
public class HistogramPresenter implements SearchHistogramCache.HistogramListener, SearchMetaDataCache.MetaDataListener {

    // Used to load attributes and perform search
    private SearchHistogramCache api;
    private SearchMetaDataCache loader;

    /**
     * Holds the listing count once a histogram has contained the category; -1 means none yet, and
     * any other value is reused by later loads without a new search.
     */
    private int page = -1;

    private String categoryId;
    private HistogramView view;

    public interface HistogramView {
        void showViewAllCount(int count);
        void showGrid();
        void showTitle(int resource);
    }

    /**
     * Lets both caches be supplied directly; the single-argument constructor uses their
     * singletons.
     */
    public HistogramPresenter(HistogramView view, SearchMetaDataCache loader, SearchHistogramCache api) {
        this.view = view;
        this.loader = loader;
        this.api = api;
    }

    public HistogramPresenter(HistogramView view) {
        this(view, SearchMetaDataCache.getInstance(), SearchHistogramCache.getInstance());
    }

    public void load(CarTypeWidget attributes) {
        categoryId = attributes.getMake();

        // The widget's getYear value is passed as a string resource id and resolved by the view.
        view.showTitle(attributes.getYear());
        applyPage();
        refresh();
    }

    private void refresh() {
        // Missing metadata triggers a metadata load whose callback shows the grid; cached metadata
        // shows the grid immediately.
        if (loader.getMetaData(categoryId) == null) {
            requestHistogram();
        }
        else {
            view.showGrid();
        }
    }

    private void applyPage() {
        // A held count is shown straight away, otherwise a histogram search is started for it.
        if (page != -1) {
            view.showViewAllCount(page);
        }
        else {
            requestSearch();
        }
    }

    private void requestHistogram() {
        loader.addListener(this);
        loader.loadMetaData(categoryId);
    }

    private void requestSearch() {
        // The listener is added before the request, so a response delivered during
        // requestHistogram is still received.
        api.addListener(this);
        api.requestHistogram(buildParameters());
    }

    private SearchParameters buildParameters() {
        SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder();
        builder.setCategoryId(categoryId);
        // Location ids are read from the location manager each time parameters are built, so the
        // count and launched search follow the current location.
        builder.setLocationIds(LocationManager.getOrCreateInstance().getLocationIds());

        return builder.build();
    }

    @Override
    public void onHistogramLoaded(SearchHistogramParameters parameters, SearchHistogram histogram) {
        // The histogram map is keyed by category id; for example, a map holding the category with
        // 120 sets page to 120 and shows 120. Responses without the category are ignored and the
        // presenter stays registered.
        if (histogram.getMap().containsKey(categoryId)) {
            api.removeListener(this);
            page = histogram.getMap().get(categoryId);
            view.showViewAllCount(page);
        }
    }

    @Override
    public void onMetaDataLoaded(String categoryId, SearchMetaData metaData) {
        if (categoryId.equals(this.categoryId)) {
            loader.removeListener(this);
            view.showGrid();
        }
    }

    public void launchSearch() {
        // Parameters are rebuilt at click time, so the launched search uses the location ids
        // current at that moment.
        SearchParameters params = buildParameters();
        EventBus.getDefault().post(new SearchLaunchEvent(params));
    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onError(ApiError error) {
        // Unregistering on error leaves page at -1, so the next load starts a new histogram
        // search.
        api.removeListener(this);
    }
}
