/*
 * Shows one category as a header row above a list of its visible child categories, and keeps the
 * header's ad count in step with the selected locations through the shared SearchHistogramCache.
 * onCreate settles categoryId and locationIds, and onCreateView builds the header and the list.
 * Each onResume registers as histogram listener, rereads the selected locations and requests a
 * histogram. When the cache reports a loaded histogram, the fragment adopts that histogram's
 * location ids, writes them back to LocationManager, broadcasts them as a StringList and rebuilds
 * the adapter. A click opens a landing screen, pushes a nested BrowseListFragment for a category
 * with children, or opens the ad list for that category.
 */
package com.ebay.app.search.browse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.CategoryLandingConfig;
import com.ebay.app.common.events.LocationEvent;
import com.ebay.app.common.exceptions.SearchHistogramNotLoadedException;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.DefaultCategoryIconProvider;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.search.browse.activities.BrowseActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;
import com.ebay.app.search.browse.activities.CategoryLandingScreenActivity;
import com.ebay.app.search.browse.events.StringList;
import com.ebay.app.search.browse.landing.CategoryRowAdapter;
import com.ebay.app.search.cache.SearchHistogramCache;
import com.ebay.app.search.models.SearchHistogram;
import com.ebay.app.search.models.SearchHistogramParameters;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This fragment shows the child categories of the current category in a list, with the category itself as header row.
 */
public class BrowseListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        BaseDialogFragment.ButtonClickListener,
        SearchHistogramCache.HistogramListener {

    // Layout Widgets
    private ListView listView;
    /**
     * onItemClick reads the R.id.category tag from whatever row is clicked, so this header row
     * carries the fragment's own category id in that tag.
     */
    private View headerRow;
    /**
     * Serves only as a progress spinner, since pulling is disabled; it is null while no view
     * exists, and then the base progress bar is used instead.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Restored from saved state, else filled from LocationManager. It is replaced on every resume
     * and on every loaded histogram.
     */
    private List<String> locationIds;
    private String categoryId;
    /**
     * Decides which clicked categories open a landing screen instead of a list or ad list.
     */
    private CategoryLandingConfig landingConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore arguments
        if (savedInstanceState != null) {
            // The key "locationId" must match the one written in onSaveInstanceState.
            ArrayList<String> locationIds = savedInstanceState.getStringArrayList("locationId");
            this.locationIds = locationIds;
            categoryId = savedInstanceState.getString("categoryId");
        } else if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
        }
        // Either source may leave these null. The ids then fall back to the cached selection and
        // to CategoryManager.getCurrentCategoryId().
        if (locationIds == null) {
            locationIds = LocationManager.getOrCreateInstance().getSelectedLocationIds();
        }
        if (categoryId == null) {
            categoryId = CategoryManager.getCurrentCategoryId();
        }

        landingConfig = AppConfig.instanceOf().getSomeConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.browse_list, container, false);

        // Build the header row
        Category category = CategoryManager.getInstance().getCategory(categoryId);
        String translatedCategoryName = MiscUtils.getCategoryName(categoryId, category.getName());
        String categoryIdName = category.getIdName();
        // An empty translated name becomes the AllAds string only for the id from
        // CategoryManager.getCurrentCategoryId(). Any other category keeps the empty name.
        if ((translatedCategoryName == null || translatedCategoryName.length() == 0) && categoryId.equals(CategoryManager.getCurrentCategoryId())) {
            translatedCategoryName = getString(R.string.AllAds);
        }

        // Inflated with attachToRoot false; the row is attached to the list by addHeaderView
        // further down.
        headerRow = inflater.inflate(R.layout.browse_row, listView, false);
        TextView title = (TextView) headerRow.findViewById(R.id.title);
        ViewUtils.setNameIdText(title, translatedCategoryName, categoryIdName);

        ImageView iconView = (ImageView) headerRow.findViewById(R.id.row_icon);

        // Save the category id to the tag
        headerRow.setTag(R.id.category, categoryId);

        // Use the icon of this category, or the default icon if there is none
        DefaultCategoryIconProvider iconProvider = DefaultCategoryIconProvider.get();

        // Icon order: the category's own icon, then the default icon, else the icon view is
        // hidden.
        if (iconProvider.containsKey(categoryId)) {
            iconView.setImageDrawable(iconProvider.getIcon(categoryId));
        } else if (iconProvider.getDefaultIcon() != null) {
            iconView.setImageDrawable(iconProvider.getDefaultIcon());
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Set up ListView
        listView = (ListView) viewGroup.findViewById(R.id.browseListView);
        listView.setOnItemClickListener(this);
        listView.setDrawSelectorOnTop(true);

        // Add the header row
        listView.addHeaderView(headerRow);

        // track browse
        AnalyticsBuilder analyticsBuilder = new AnalyticsBuilder();

        // Location ids are joined with commas, so ["1", "7"] is tracked as "1,7"; the other six
        // search details are null.
        analyticsBuilder.setSearchDetails(categoryId, TextUtils.join(",", locationIds), null, null, null, null, null, null)
                .track("HomeBrowse");

        // Pull down to refresh is disabled
        refreshLayout = (SwipeRefreshLayout) viewGroup.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.primaryDark);
        // With pulling disabled, the spinner appears only through showProgressBar and
        // hideProgressBar.
        refreshLayout.setEnabled(false);

        // The host activity must be a BrowseActivity, or this cast throws ClassCastException.
        if (getActivity() != null) {
            ((BrowseActivity) getActivity()).updateCrossPromotion(categoryId);
        }

        return viewGroup;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Avoid memory leaks
        headerRow = null;
        listView = null;
        refreshLayout = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered from onStart to onStop, so LocationEvent is handled only while started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Added on resume and removed on pause, so histogram callbacks reach this fragment only
        // while it is resumed.
        getHistogramCache().addListener(this);
        // Rereads the selection so a change made while paused is used by the reload that follows.
        locationIds = LocationManager.getOrCreateInstance().getSelectedLocationIds();

        reloadResults();
    }

    @Override
    public void onPause() {
        super.onPause();
        getHistogramCache().removeListener(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copied into an ArrayList because putStringArrayList takes only that type.
        outState.putStringArrayList("locationId", new ArrayList<>(locationIds));
        outState.putString("categoryId", categoryId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String clickedCategory = (String) view.getTag(R.id.category);
        int categoryChildCount = childCountOf(clickedCategory);

        // Landing config wins first; next, a category with visible children that is not this
        // fragment's own opens a nested list; anything else, a leaf or the header row, opens the
        // ad list. For example, clicking the header of a category with children still opens its ad
        // list unless the landing config holds it.
        if (isLandingCategory(clickedCategory)) {
            openCategoryLanding(clickedCategory);
        } else if (categoryChildCount > 0 && !clickedCategory.equals(categoryId)) {
            openSubcategory(clickedCategory);
        } else {
            // Save Search Category and Browse Category
            StateUtils stateUtils = new StateUtils();
            stateUtils.setSearchCategoryId(clickedCategory);
            stateUtils.setBrowseCategoryId(clickedCategory);

            openAdList(clickedCategory);
        }
    }

    private boolean isLandingCategory(String clickedCategory) {
        return landingConfig.hasCategory(clickedCategory);
    }

    private void openCategoryLanding(String clickedCategory) {
        // Records the category as last searched, then passes it to the landing activity inside an
        // "args" bundle.
        CategoryManager.getInstance().saveLastSearchedCategory(clickedCategory);
        Intent i = new Intent(getActivity(), CategoryLandingScreenActivity.class);
        Bundle args = new Bundle();
        args.putString("categoryId", clickedCategory);
        i.putExtra("args", args);
        startActivity(i);
    }

    private void openSubcategory(String category) {
        Bundle args = new Bundle();
        args.putString("categoryId", category);

        BrowseListFragment fragment = new BrowseListFragment();
        fragment.setArguments(args);

        // The nested fragment reads "categoryId" from these arguments in its onCreate.
        pushToStack(fragment);
    }

    /**
     * Protected so a subclass can supply a different cache.
     */
    protected SearchHistogramCache getHistogramCache() {
        return SearchHistogramCache.getInstance();
    }

    public void reloadResults() {
        refreshSearch(locationIds);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationEvent event) {
        List<String> locationsIds = event.getLocationIds();

        LocationManager.getOrCreateInstance().setSelectedLocationIds(locationsIds);
        refreshSearch(locationsIds);
    }

    public void refreshSearch(List<String> location) {
        // The result arrives asynchronously through onHistogramLoaded or onError.
        getHistogramCache().requestHistogram(buildParametersWithLocations(location));
    }

    private void updateView() {
        // Posted even when the view is gone; BrowseListHeaderFragment subscribes to this event to
        // redraw its location title.
        EventBus.getDefault().post(new StringList(locationIds));

        int count = histogramCount();

        if (headerRow != null && listView != null) {
            TextView childCount = (TextView) headerRow.findViewById(R.id.child_count);
            // A count of -1 means no histogram is loaded for these parameters, so the count is
            // hidden but keeps its space.
            if (count > -1) {
                // Formatted for the default locale, so 12345 shows as "12,345" in a US locale.
                childCount.setText(NumberFormat.getInstance().format(count));
                childCount.setVisibility(View.VISIBLE);
            } else {
                childCount.setVisibility(View.INVISIBLE);
            }

            Category category = CategoryManager.getInstance().getCategory(categoryId);
            // A new adapter is built on every update, with the visible children and the current
            // search parameters.
            CategoryRowAdapter adapter = new CategoryRowAdapter(mContext, category.getChildCategoriesWithoutHiddenForSearch(), buildParameters());
            listView.setAdapter(adapter);
        }
    }

    private int histogramCount() {
        // Stays -1 when the cache throws SearchHistogramNotLoadedException for these parameters.
        int count = -1;

        try {
            SearchParameters parameters = buildParameters();
            SearchHistogramCache histogramCache = getHistogramCache();
            count = histogramCache.getHistogramCount(parameters, categoryId);
        } catch (SearchHistogramNotLoadedException e) {
        }

        return count;
    }

    private SearchParameters buildParametersWithLocations(List<String> location) {
        // Category and distance come from the current state, and then the location ids are
        // overridden by the argument.
        SearchParameters parameters = buildParameters();

        SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder(parameters);
        builder.setLocationIds(location);

        return builder.build();
    }

    private SearchParameters buildParameters() {
        // Built from categoryId, the locationIds field and the stored search distance, the same
        // three values openAdList uses for a clicked category.
        SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder();

        StateUtils stateUtils = new StateUtils();

        return builder.setCategoryId(categoryId)
                .setLocationIds(locationIds)
                .setMaxDistance(stateUtils.getSearchDistance())
                .build();
    }

    public int childCountOf(String categoryId) {
        Category category = CategoryManager.getInstance().getCategory(categoryId);
        // Counts only children not hidden for search, the same list the adapter shows.
        return category.getChildCategoriesWithoutHiddenForSearch().size();
    }

    public void openAdList(String categoryId) {
        CategoryManager.getInstance().saveLastSearchedCategory(categoryId);
        Bundle args = new Bundle();
        SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder();

        StateUtils stateUtils = new StateUtils();

        builder.setCategoryId(categoryId)
                .setLocationIds(locationIds)
                .setMaxDistance(stateUtils.getSearchDistance());

        // Stored under "search-parameters" inside the bundle passed as the "args" extra.
        args.putParcelable("search-parameters", builder.build());

        Intent i = new Intent(getActivity(), BrowseAdListActivity.class);
        i.putExtra("args", args);
        startActivity(i);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.Browse);
    }

    //------------------------------------------------------------------------------------
    // SearchHistogramCache.HistogramListener implementations
    //------------------------------------------------------------------------------------

    @Override
    public void onHistogramLoaded(SearchHistogramParameters parameters, SearchHistogram histogram) {
        // The loaded parameters decide the selection: both the field and LocationManager take
        // their ids, and then the list is rebuilt on the UI thread.
        locationIds = parameters.getLocationIds();
        LocationManager.getOrCreateInstance().setSelectedLocationIds(locationIds);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // The cache's loading flag drives the spinner directly.
        if (loading) {
            showProgressBar();
        } else {
            hideProgressBar();
        }
    }

    @Override
    public void onError(final ApiError error) {
        // The error callback may arrive off the main thread, so handling is moved to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleError(error);
            }
        });
    }

    protected void handleError(ApiError error) {
        // A server-side error still redraws the list, whose count then shows only if a histogram
        // is cached; a network failure shows a snackbar; any other error shows a dialog tagged
        // "histogramErrorDialog".
        if (error.getErrorCode() == ApiErrorCode.SERVER_SIDE_ERROR) {
            updateView();
        } else if (error.getErrorCode() == ApiErrorCode.NETWORK_FAILURE_ERROR) {
            showNoNetworkSnackBar();
        } else {
            showErrorDialog(error, "histogramErrorDialog", null, null);
        }
    }

    //------------------------------------------------------------------------------------
    // Progress indicator
    //------------------------------------------------------------------------------------
    @Override
    public void showProgressBar() {
        if (refreshLayout != null) {
            // The runnable rechecks refreshLayout because the view can be destroyed between
            // posting and running.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) refreshLayout.setRefreshing(true);
                }
            });
        } else {
            super.showProgressBar();
        }
    }

    @Override
    public void hideProgressBar() {
        // The base indicator is always hidden, and the refresh spinner is then stopped if a view
        // exists.
        super.hideProgressBar();
        if (refreshLayout != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) refreshLayout.setRefreshing(false);
                }
            });
        }
    }
}
