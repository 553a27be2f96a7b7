/*
 * Runs a refine drawer that edits a search and keeps its own SearchParameters in step with the
 * fragment arguments, a parameters broadcaster, the metadata and histogram caches, and a sticky
 * EventBus event. The parameters come from the arguments in onCreate. Listeners and bus
 * subscriptions are added in onResume and dropped in onPause. When metadata for the current
 * category loads, its attributes are merged into the parameters. A category change reloads
 * metadata, and a change in histogram parameters requests a new histogram. Clear resets to
 * defaults and broadcasts them; Done closes the drawer and logs analytics.
 */
package com.ebay.app.search.results;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.abTesting.DominantCategoryAbTest;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.events.LocationEvent;
import com.ebay.app.common.events.SearchParamsUpdate;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.AttributeMapper;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.PriceFormatter;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.widgets.MaterialButtonBar;
import com.ebay.app.common.widgets.RightDrawerInterface;
import com.ebay.app.search.parameters.SearchParametersBroadcaster;
import com.ebay.app.search.parameters.SearchParametersListener;
import com.ebay.app.search.cache.SearchHistogramCache;
import com.ebay.app.search.cache.SearchMetaDataCache;
import com.ebay.app.search.chips.models.RefineSourceId;
import com.ebay.app.search.holders.RefineDrawerCloseEvent;
import com.ebay.app.search.holders.SearchResultCountEvent;
import com.ebay.app.search.models.SearchMetaData;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.refine.adapters.RefineDrawerAdapter;
import com.ebay.app.search.refine.events.RefineChipClickedEvent;
import com.ebay.app.search.refine.events.ScrollToRefinePositionEvent;
import com.ebay.core.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RefineDrawerFragment extends BaseFragment implements SearchParametersListener {

    /**
     * Usually replaced with a new object rather than changed in place, and written back to the
     * arguments under "search-parameters" on update and reset, so a recreated fragment starts from
     * the latest value.
     */
    protected SearchParameters searchParameters;
    protected RefineDrawerAdapter refineAdapter;
    private ViewGroup rootView;
    private RecyclerView refineRecyclerView;
    /**
     * Built only in onCreate when the initial parameters have a latitude and longitude; otherwise
     * it stays null and updateDistance only logs.
     */
    private Map<String, String> locationParams;
    /**
     * Restored from "IS_MAP_VIEW"; while true, result-count events leave the count text unchanged.
     */
    private boolean isMapView;

    /**
     * Passes cache progress to showProgressBar and hideProgressBar, which are empty here, so
     * progress shows only if a subclass overrides them.
     */
    private ApiView progressListener = new ApiView.EmptyApiView() {
        @Override
        public void showProgress() {
            showProgressBar();
        }

        @Override
        public void hideProgress() {
            hideProgressBar();
        }
    };

    private SearchMetaDataCache.MetaDataListener attributeListener = new SearchMetaDataCache.MetaDataListener() {
        @Override
        public void onMetaDataLoaded(final String categoryId, final SearchMetaData metaData) {
            // The merge runs through runOnUiThread, so searchParameters is replaced on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Metadata for any category other than the current one is dropped, for example
                    // a late reply for a category the user has already left.
                    if (searchParameters != null && TextUtils.equals(categoryId, searchParameters.getCategoryId())) {
                        List<AttributeData> attributeDataList = new AttributeMapper().map(metaData);

                        // Called before the list goes to the builder, so the builder receives the
                        // list as this call leaves it.
                        searchParameters.updateAttributeDataSelections(attributeDataList);

                        SearchParametersFactory.Builder searchParamBuilder = new SearchParametersFactory.Builder(searchParameters)
                                .setAttributes(attributeDataList);

                        // Without any price filter in the metadata, search all price types
                        if (!PriceFormatter.hasAnyPriceFilter(metaData)) {
                            // Set only when the metadata has no price filter; otherwise the price
                            // type copied from the current parameters is kept.
                            searchParamBuilder.setPriceType("ALL");
                        }

                        searchParameters = searchParamBuilder.build();

                        StateUtils stateUtils = new StateUtils();
                        // The category is stored in StateUtils only after the parameters have been
                        // rebuilt for it.
                        stateUtils.setSearchCategoryId(categoryId);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isMapView = savedInstanceState.getBoolean("IS_MAP_VIEW");
        }

        // Expects arguments to be present; if the parcelable is missing, searchParameters is null,
        // which invalidateCategoryCache and publishSearchParameters check for.
        searchParameters = getArguments().getParcelable("search-parameters");
        if (searchParameters != null && searchParameters.hasLatLng()) {
            locationParams = new HashMap<>();
            locationParams.put("latitude", searchParameters.getLatitude());
            locationParams.put("longitude", searchParameters.getLongitude());
            locationParams.put("distance", searchParameters.getMaxDistance());
        }
        // Publishes the starting parameters as a sticky event straight away, before any view
        // exists.
        postSearchParametersEvent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_MAP_VIEW", isMapView);
    }

    @Override
    public void showProgressBar() {

    }

    @Override
    public void hideProgressBar() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup)inflater.inflate(R.layout.refine_fragment, container, false);

        // The adapter is built from searchParameters, so this depends on onCreate having set it.
        initRecyclerView();

        // Initialize cancel button
        Button cancelButton = (Button) rootView.findViewById(R.id.cancel);
        cancelButton.setText(R.string.Clear);
        cancelButton.setTextColor(getColor(R.color.textPrimaryLightBackground));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets first, then tracks the click.
                resetFilters();

                AnalyticsBuilder builder = new AnalyticsBuilder();
                builder.trackSecondaryAction("RefineDrawerClearClicked");
            }
        });

        // Initialize done button
        Button doneButton = (Button) rootView.findViewById(R.id.done);
        doneButton.setText(getApplyLabel());
        doneButton.setTextColor(getColor(R.color.highlighted_action_text_button_selector));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });

        // Refine drawer title
        final TextView refineDrawerTitle = (TextView) rootView.findViewById(R.id.refine_drawer_title);
        refineDrawerTitle.setText(getRefineTitle());

        MaterialButtonBar materialButtonBar = (MaterialButtonBar) rootView.findViewById(R.id.material_button_bar);
        materialButtonBar.setBackgroundColor(getColor(R.color.refine_drawer_expanded_background));
        materialButtonBar.setUnStackedHeight(getResources().getDimensionPixelSize(R.dimen.search_attr_view_height));

        ViewGroup.LayoutParams headerStatusBarMarginParams = rootView.findViewById(R.id.header_status_bar_margin).getLayoutParams();
        // Gives the header spacer the status bar's height.
        headerStatusBarMarginParams.height = getStatusBarHeight();

        return rootView;
    }

    private void initRecyclerView() {
        refineRecyclerView = (RecyclerView) rootView.findViewById(R.id.refine_container_recyclerview);
        refineRecyclerView.setVisibility(View.VISIBLE);
        refineAdapter = new RefineDrawerAdapter(searchParameters);
        refineRecyclerView.setAdapter(refineAdapter);
        refineRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    protected void onDoneClicked() {
        closeDrawer();

        AnalyticsBuilder builder = new AnalyticsBuilder();
        builder.setSearchParameters(searchParameters);
        builder.trackSecondaryAction("RefineDrawerDoneClicked");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check prevents a second registration if the fragment is already registered; onPause
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        SearchParametersBroadcaster.getInstance().addListener(this);

        SearchMetaDataCache searchMetaDataCache = SearchMetaDataCache.getInstance();
        searchMetaDataCache.addListener(attributeListener);
        searchMetaDataCache.addProgressListener(progressListener);

        if (refineAdapter != null) {
            refineAdapter.registerEventBus();
        }

        // Reloads metadata for the current category on every resume; the result comes back through
        // attributeListener, which was added just above.
        invalidateCategoryCache();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
        SearchParametersBroadcaster.getInstance().removeListener(this);

        SearchMetaDataCache searchMetaDataCache = SearchMetaDataCache.getInstance();
        searchMetaDataCache.removeListener(attributeListener);
        searchMetaDataCache.removeProgressListener(progressListener);

        if (refineAdapter != null) {
            refineAdapter.unregisterEventBus();
        }
    }

    /**
     * Does nothing when the new value equals the current one. Both flags compare against the old
     * value before it is replaced, and a null on either side counts as changed. For example, with
     * the same category but different histogram parameters, only a histogram is requested and no
     * metadata is reloaded.
     */
    public void updateSearchParameters(SearchParameters searchParameters) {
        if (this.searchParameters == null || !this.searchParameters.equals(searchParameters)) {

            boolean hasCategoryChanged = this.searchParameters == null
                    || searchParameters == null
                    || !TextUtils.equals(this.searchParameters.getCategoryId(), searchParameters.getCategoryId());


            boolean hasHistogramChanged = (this.searchParameters == null
                        || searchParameters == null
                        || !this.searchParameters.getSearchHistogramParameters().equals(searchParameters.getSearchHistogramParameters()));

            this.searchParameters = searchParameters;

            // Keeps the arguments in line with the field, so the new value is the one read back in
            // onCreate.
            getArguments().putParcelable("search-parameters", this.searchParameters);


            // If the category changed, reload its metadata
            if (hasCategoryChanged) {
                invalidateCategoryCache();
            }

            if (hasHistogramChanged) {
                publishSearchParameters();
            }
        }
    }

    public boolean isCategoryCached() {
        return SearchMetaDataCache.getInstance().getMetaData(searchParameters.getCategoryId()) != null;
    }

    public void invalidateCategoryCache() {
        if(searchParameters != null) {
            SearchMetaDataCache.getInstance().loadMetaData(searchParameters.getCategoryId());
        }
    }

    public void publishSearchParameters() {
        if(searchParameters != null) {
            SearchHistogramCache.getInstance().requestHistogram(searchParameters);
        }
    }

    private void resetFilters() {
        // createDefaultParameters reads the keyword from the current parameters, so it runs before
        // they are replaced.
        searchParameters = createDefaultParameters();

        // Store the search parameters
        getArguments().putParcelable("search-parameters", searchParameters);
        invalidateCategoryCache();

        // Notify listeners of the reset parameters
        refreshAndPublish();
    }

    /**
     * Defaults use the current category, the stored search locations, no image requirement,
     * redirect set from the A/B test, and max distance "0". Only a non-empty keyword is carried
     * over from the current parameters.
     */
    protected SearchParameters createDefaultParameters() {
        SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder()
                .setCategoryId(CategoryManager.getCurrentCategoryId())
                .setLocationIds(new StateUtils().getSearchLocationIds())
                .setRequireImages(false)
                .setAllowSearchRedirect(new DominantCategoryAbTest().isEnabled())
                .setMaxDistance("0");

        if(!TextUtils.isEmpty(searchParameters.getKeyword())) {
            builder.setKeyword(searchParameters.getKeyword());
        }

        // Side effect: the stored search distance is also reset to "0", matching the new
        // parameters.
        new StateUtils().setSearchDistance("0");
        return builder.build();
    }

    private void closeDrawer() {
        // Clear the focus
        clearFocusFromActivity();

        FragmentActivity activity = getActivity();
        // Focus is cleared in every case, but the drawer closes only when the host implements
        // RightDrawerInterface.
        if (activity != null && activity instanceof RightDrawerInterface) {
            ((RightDrawerInterface)activity).closeRightDrawer();
        }
    }

    private void clearFocusFromActivity() {
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }

    private void refreshAndPublish() {
        // The broadcast is posted to rootView's queue and skipped if the fragment is no longer
        // added. The sticky event below is posted at once, so it goes out before the broadcast.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()){
                    SearchParametersBroadcaster.getInstance().setAndNotify(RefineDrawerFragment.this, searchParameters);
                }
            }
        });
        postSearchParametersEvent();
    }

    private void postSearchParametersEvent() {
        // Removing the old sticky SearchParamsUpdate first means a later subscriber receives only
        // the newest parameters.
        EventBus.getDefault().removeStickyEvent(SearchParamsUpdate.class);
        EventBus.getDefault().postSticky(new SearchParamsUpdate(searchParameters));
    }

    /*
     Posts a refine chip click for the given source
     */
    public void postRefineSourceChanged(RefineSourceId source) {
        EventBus.getDefault().post(new RefineChipClickedEvent(source));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefineDrawerCloseEvent event) {
        closeDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SearchResultCountEvent searchCountEvent) {
        // In map view the count text is not updated. The sticky event is removed in both cases, so
        // it is handled once and not delivered again at the next register.
        if (!isMapViewEnabled()) {
            final TextView resultsViewCount = (TextView) rootView.findViewById(R.id.refine_drawer_result_count);
            // The count picks the plural form; for example, a value of 1 uses the singular string.
            resultsViewCount.setText(getResources().getQuantityString(R.plurals.showing_results_refine_drawer, searchCountEvent.getValue(),
                    MiscUtils.formatFloat(String.valueOf(searchCountEvent.getValue()))));
        }
        EventBus.getDefault().removeStickyEvent(searchCountEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScrollToRefinePositionEvent event) {
        // Scrolls only while the list is shown.
        if (refineRecyclerView.getVisibility() == View.VISIBLE) {
            scrollToPosition(event.getPosition());
        }
    }

    private void scrollToPosition(int position) {
        // The local copy is checked for null, but the posted runnable reads the field again when
        // it runs.
        final RecyclerView refineRecyclerView = this.refineRecyclerView;
        if (refineRecyclerView == null) {
            return;
        }
        final int scrollIndex = position;
        // Posted to the view's queue; an offset of 0 puts the chosen item at the top of the list.
        refineRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ((LinearLayoutManager) RefineDrawerFragment.this.refineRecyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollIndex, 0);
            }
        });
    }

    // Handle location changed event
    @Subscribe
    public void onEvent(LocationEvent locationEvent) {
        // Copies the current parameters with the new location ids and sends them through
        // onSearchParametersChanged, so location changes follow the same comparison and publishing
        // path.
        SearchParameters newParams = new SearchParametersFactory.Builder(searchParameters)
                .setLocationIds(locationEvent.getLocationIds()).build();

        onSearchParametersChanged(newParams);
    }

    @Override
    public void onSearchParametersChanged(SearchParameters params) {
        // Pass a changed first location id on to the location manager
        if (searchParameters != null && params != null && searchParameters.getLocationIds().size() > 0
                && params.getLocationIds().size() > 0
                && !searchParameters.getLocationIds().get(0).equals(params.getLocationIds().get(0))) {
            LocationManager.getOrCreateInstance().setSelectedLocationIds(params.getLocationIds());
        }

        // Updates the distance only when the new parameters have a latitude and longitude and
        // their max-distance text differs.
        if (searchParameters != null && params != null && params.hasLatLng() && !TextUtils.equals(searchParameters.getMaxDistance(), params.getMaxDistance())) {
            updateDistance(params.getMaxDistance());
        }

        updateSearchParameters(params);
        // The sticky event is posted even when updateSearchParameters found nothing changed.
        postSearchParametersEvent();
    }

    private void updateDistance(String distance) {
        if (locationParams != null) {
            locationParams.put("distance", distance);
        } else {
            Logger.logDebug(getTag(), "mNearbyLocation was unexpectedly null.");
        }
    }

    public boolean isMapViewEnabled() {
        return isMapView;
    }

    public void setMapView(boolean isMapView) {
        this.isMapView = isMapView;
    }

    /**
     * Subclasses can override this to change the Done button's text.
     */
    protected int getApplyLabel() {
        return R.string.Apply;
    }

    /**
     * Subclasses can override this to change the drawer title.
     */
    protected int getRefineTitle() {
        return R.string.Refine;
    }
}
