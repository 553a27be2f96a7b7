/*
 * Fills a brand filter view with localized brand options for a category and turns a chosen brand
 * into search parameters for that view's category. The view supplies the category, the parameter
 * name and its current option count; the presenter reads display labels from the search metadata
 * cache and hands built parameters back through applyParameters.
 */
package com.ebay.app.search.browse.presenters;

import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.search.browse.models.BrandOption;
import com.ebay.app.search.cache.SearchMetaDataCache;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.List;

public class BrandFilterPresenter {
    public interface BrandFilterView {
        void clearBrands();
        void addBrand(BrandOption brand);
        void applyParameters(SearchParameters parameters);

        int getBrandViewCount();
        String getCategoryId();
        String getSearchParameterName();
    }

    private SearchMetaDataCache searchService;
    private BrandFilterView view;

    public BrandFilterPresenter(BrandFilterView view) {
        this(view, SearchMetaDataCache.getInstance());
    }

    /**
     * Package-private; takes the metadata cache explicitly instead of the shared instance.
     */
    BrandFilterPresenter(BrandFilterView view, SearchMetaDataCache searchService) {
        this.view = view;
        this.searchService = searchService;
    }

    public void loadBrands(String categoryId, final String searchParameterName, List<String> brands) {
        // The list is rebuilt only when the view is empty or shows a different category; otherwise
        // the existing options stay even if the brands passed in differ. An empty brands list
        // leaves the view cleared.
        if (view.getBrandViewCount() == 0 || !categoryId.equals(view.getCategoryId())) {
            view.clearBrands();
            for (String brand : brands) {
                // The label is looked up by category, parameter name and raw brand, and the raw
                // brand stays as the option's value.
                String displayName = searchService.getLocalizedLabel(categoryId, searchParameterName, brand);
                BrandOption option = new BrandOption(brand, displayName);
                view.addBrand(option);
            }
        }
    }

    public void selectBrand(BrandOption brand) {
        view.applyParameters(buildParameters(brand.getValue()));
    }

    private SearchParameters buildParameters(String parameterValue) {
        AttributeData data = new AttributeData();
        // Uses the view's parameter name and category, not the ones passed to loadBrands.
        data.setName(view.getSearchParameterName());
        data.setSelectedOption(parameterValue);

        // Starts from a fresh builder: only category, this one attribute and the selected
        // locations are set.
        return new SearchParametersFactory.Builder()
                .setCategoryId(view.getCategoryId())
                .updateAttribute(data)
                .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds())
                .build();
    }
}
