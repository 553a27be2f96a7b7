/*
 * Shows the current search as a horizontal list of chips beside a refine button, and turns chip
 * actions into changes to the search. While its window is visible it listens to the shared
 * search-parameter broadcaster and to the metadata cache. applySearchParameters stores the
 * incoming parameters, looks up metadata for their category (asking the cache to load it on a
 * miss) and passes both to the adapter. Chip removals rebuild the parameters through a builder and
 * publish them back to the broadcaster only when they really changed. Chip additions are logged
 * and handed on to the toolbar listener.
 */
package com.ebay.app.search.chips.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.ad.raw.RawCapiAttribute;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.widgets.RightDrawerInterface;
import com.ebay.app.search.parameters.SearchParametersBroadcaster;
import com.ebay.app.search.parameters.SearchParametersListener;
import com.ebay.app.search.cache.SearchMetaDataCache;
import com.ebay.app.search.chips.adapter.ChipAdapter;
import com.ebay.app.search.chips.spacing.SpacingItemDecoration;
import com.ebay.app.search.chips.models.RefineSourceId;
import com.ebay.app.search.events.ChipsUpdatedEvent;
import com.ebay.app.search.models.SearchMetaData;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds a recycler view for chips. It subscribes to search parameters being set.
 */
public class SearchChipsToolbar extends Toolbar implements ChipAdapter.ChipAdapterListener,
                                                           SearchParametersListener {
    /**
     * onOpenDrawer is raised by the refine button, and onRefine by the adapter when a refine chip
     * is added.
     */
    public interface SearchChipsToolbarListener {
        void onOpenDrawer(RightDrawerInterface.RightDrawerOpenMethod openMethod);
        void onRefine(RefineSourceId refineSourceId);
    }

    private View rootView;
    private RecyclerView recyclerView;
    private View refineButton;
    private View refineContainer;
    private ChipAdapter chipsAdapter = new ChipAdapter();
    private SearchChipsToolbarListener toolbarListener;
    /**
     * Null until applySearchParameters first runs; the metadata listener returns early while it is
     * null.
     */
    private SearchParameters searchParameters;
    private SearchMetaData searchMetaData;
    /**
     * Always set from searchMetaData != null, and used to decide whether ChipsUpdatedEvent is
     * posted.
     */
    private boolean hasMetaData = false;
    
    public SearchChipsToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchChipsToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setSearchChipsToolbarListener(SearchChipsToolbarListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        rootView = inflater.inflate(R.layout.search_chips_toolbar_layout, this, true);
        recyclerView = rootView.findViewById(R.id.chips_recycler_view);

        // getDimension returns float pixels and the cast truncates, so for example 8.75 becomes 8.
        int horizontalSpaceDecorationPixels =
                (int) getResources().getDimension(R.dimen.chips_toolbar_horizontal_decoration);

        int verticalSpaceDecorationPixels =
                (int) getResources().getDimension(R.dimen.chips_toolbar_vertical_decoration);

        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpaceDecorationPixels, verticalSpaceDecorationPixels));

        refineContainer = rootView.findViewById(R.id.chips_refine_container);
        refineButton = rootView.findViewById(R.id.chips_refine_button);
        refineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefineButtonClicked();
            }
        });

        setupRecyclerView(recyclerView);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(new ChangeAnimationDispatcher());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The listener is set before the adapter is attached, so the toolbar receives all of the
        // adapter's callbacks.
        chipsAdapter.setListener(this);
        recyclerView.setAdapter(chipsAdapter);
    }

    private void onRefineButtonClicked() {
        // Without a toolbar listener, a tap on the refine button does nothing.
        if (toolbarListener != null) {
            toolbarListener.onOpenDrawer(RightDrawerInterface.RightDrawerOpenMethod.TOOLBAR_REFINE_BUTTON);
        }
    }
    
    private void notifyRefine(RefineSourceId refineSourceId) {
        if (toolbarListener != null) {
            toolbarListener.onRefine(refineSourceId);
        }
    }
    
    private void publishSearchParameters() {
        SearchParametersBroadcaster.getInstance().setAndNotify(this, searchParameters);
    }

    private void applySearchParameters(SearchParameters searchParameters, boolean recency) {
        // The previous value is kept only so the change test below can compare old and new.
        SearchParameters oldParameters = this.searchParameters;
        this.searchParameters = searchParameters;

        // Refreshes on the first call, when the parameters differ, or when recency is true; the
        // visibility path passes false, so showing the view again with equal parameters rebuilds
        // nothing.
        if(oldParameters == null || !oldParameters.equals(this.searchParameters) || recency) {

            String categoryId = this.searchParameters.getCategoryId();

            String metaCategoryId = categoryId;
            searchMetaData = SearchMetaDataCache.getInstance().getMetaData(metaCategoryId);
            hasMetaData = searchMetaData != null;
            if (!hasMetaData) {
                // On a cache miss the adapter gets null metadata for now, and the loaded result
                // comes back later through metaDataListener.
                SearchMetaDataCache.getInstance().loadMetaData(categoryId);
            }

            chipsAdapter.setSearchMetaData(searchMetaData);
            // Metadata is handed to the adapter before the parameters, and the event is raised in
            // between.
            dispatchChipsUpdated();
            updateAdapterParameters();
        }
    }

    private void dispatchChipsUpdated() {
        if (hasMetaData) {
            // No event is posted while metadata is still missing; it is sent later, once a load
            // arrives.
            EventBus.getDefault().post(new ChipsUpdatedEvent());
        }
    }

    private void updateAdapterParameters() {
        chipsAdapter.setSearchParameters(this.searchParameters);
    }

    private SearchMetaDataCache.MetaDataListener metaDataListener = new SearchMetaDataCache.MetaDataListener() {
        @Override
        public void onMetaDataLoaded(final String categoryId, final SearchMetaData metaData) {

            if (SearchChipsToolbar.this.searchParameters == null) {
                return;
            }

            // Ignores loads for other categories, for example a slow load that finishes after the
            // user has changed category.
            if (categoryId != null && categoryId.equals(SearchChipsToolbar.this.searchParameters.getCategoryId())) {
                // Need to make sure this is being called on the main thread, so use post
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback's value replaces the current metadata even when it is null,
                        // and hasMetaData follows it.
                        searchMetaData = metaData;
                        hasMetaData = searchMetaData != null;
                        chipsAdapter.setSearchMetaData(searchMetaData);
                        dispatchChipsUpdated();
                    }
                });
            }
        }
    };

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Listeners are held only while the window is visible, and the broadcaster's current
        // parameters are applied at once so chips catch up on changes missed while hidden.
        if (visibility == VISIBLE) {
            SearchMetaDataCache.getInstance().addListener(metaDataListener);

            SearchParametersBroadcaster.getInstance().addListener(this);
            if(SearchParametersBroadcaster.getInstance().getSearchParameters() != null) {
                applySearchParameters(SearchParametersBroadcaster.getInstance().getSearchParameters(), false);
            }
        } else {
            SearchMetaDataCache.getInstance().removeListener(metaDataListener);
            SearchParametersBroadcaster.getInstance().removeListener(this);
        }
    }

    @Override
    public void onRefineAdded(RefineSourceId refineSourceId) {
        // An addition does not change the parameters here; it is only logged and then passed to
        // the toolbar listener.
        new AnalyticsBuilder()
                .setLabel(buildGaLabel(refineSourceId))
                .trackSecondaryAction("SRPChipRefine");
        notifyRefine(refineSourceId);
    }

    @Override
    public void onRefineRemoved(RefineSourceId refineSourceId) {
        // A copy is taken first because clearRefine swaps in a newly built object; comparing
        // against this copy shows whether anything really changed before publishing.
        final SearchParameters prevSearchParameters = new SearchParametersFactory.Builder(searchParameters).build();
        applyRefineEffects(refineSourceId);
        clearRefine(refineSourceId);
        updateAdapterParameters();

        if (!prevSearchParameters.equals(searchParameters)) {
            publishSearchParameters();
        }
    }

    private void applyRefineEffects(RefineSourceId refineSourceId) {
        // LOCATION has no break, so it resets the selected location to the current id and then
        // also runs the MAX_DISTANCE check, which stores distance "0" when the parameters carry no
        // lat/lng.
        switch (refineSourceId.type) {
            case LOCATION:
                LocationManager.getInstance().setSelectedLocationIds(Collections.singletonList(LocationManager.getCurrentLocationId()));
            case MAX_DISTANCE:
                if (!searchParameters.hasLatLng()) {
                    new StateUtils().setSearchDistance("0");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefinesRemoved(List<RefineSourceId> refineSourceIds) {
        // Bulk removal skips applyRefineEffects, and each clearRefine builds on the previous
        // result, so the removals add up.
        final SearchParameters prevSearchParameters = new SearchParametersFactory.Builder(searchParameters).build();

        for (RefineSourceId refineSourceId : refineSourceIds) {
            clearRefine(refineSourceId);
        }
        updateAdapterParameters();

        if (!prevSearchParameters.equals(searchParameters)) {
            publishSearchParameters();
        }
    }

    private void clearRefine(RefineSourceId refineSourceId) {
        // Logged once per cleared refine, so bulk removal sends one event per id.
        new AnalyticsBuilder()
                .setLabel(buildGaLabel(refineSourceId))
                .trackSecondaryAction("SRPChipClear");

        // The builder starts from the current parameters, so only the field for this refine type
        // is changed.
        final SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder(searchParameters);
        final RefineSourceId.Type type = refineSourceId.type;
        final String value = refineSourceId.value;
        switch (type) {
            case CATEGORY:
                // reset to the root category
                builder.setCategoryId(CategoryManager.getCurrentCategoryId());
                // reset all attributes as well, as they no longer make sense
                builder.clearAttributes();
                break;
            case ATTRIBUTE:
                HashMap<String, String> attributes = searchParameters.getAttributes();
                attributes.remove(value);
                // Besides the named key, this drops every attribute whose metadata parent is that
                // key; for example, removing "make" also removes "model" if model lists make as
                // its parent.
                removeParentAttributes(value, attributes);

                builder.setAttributes(attributes);
                break;
            case AD_TYPE:
                builder.setAdType("ALL");
                break;

            case LOCATION:
                builder.setLocationIds(MiscUtils.toSingletonList(LocationManager.getCurrentLocationId()));
                // Builds once only to read back the resulting location ids, then saves them
                // together with the stored search distance.
                LocationManager.getInstance().saveSelectedLocations(builder.build().getLocationIds(), new StateUtils().getSearchDistance());

                break;
            case MAX_DISTANCE:
                builder.setMaxDistance("0");
                break;
            case PRICE:
                builder.setPriceType("ALL");
                break;
            case REQUIRE_IMAGES:
                builder.setRequireImages(false);
                break;
            default:
                break;
        }
        // Every branch, including the default, ends here by replacing the current parameters with
        // the builder's result.
        searchParameters = builder.build();
    }

    // If the attribute being removed is a parent then we need to remove the children
    private void removeParentAttributes(String removedAttributeName, Map<String, String> attributes) {
        // Without metadata only the named attribute itself is removed.
        if (searchMetaData != null) {
            for (RawCapiAttribute rawCapiAttribute : searchMetaData.attributesList) {
                if (TextUtils.equals(rawCapiAttribute.parentName, removedAttributeName)) {
                    attributes.remove(rawCapiAttribute.name);
                }
            }
        }
    }

    @Override
    public void onChipsCleared() {
        // Posted so the scroll runs after the adapter's changes are laid out; max with 0 gives a
        // target of 0 instead of -1 when there are no items.
        post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(
                        Math.max(chipsAdapter.getItemCount() - 1, 0)
                );
            }
        });
    }

    /**
     * The label is the type's gaLabel alone, or "gaLabel:value" when value is non-empty; a null or
     * empty value adds nothing.
     */
    private String buildGaLabel(RefineSourceId refineSourceId) {
        final StringBuilder labelBuilder = new StringBuilder();
        labelBuilder.append(refineSourceId.type.gaLabel);
        if (refineSourceId.value != null && !refineSourceId.value.isEmpty()) {
            labelBuilder.append(":");
            labelBuilder.append(refineSourceId.value);
        }
        return labelBuilder.toString();
    }
    
    @Override
    public void onSearchParametersChanged(SearchParameters searchParameters) {
        // Changes from the broadcaster pass recency true, so they always refresh, even when equal
        // to the stored parameters.
        applySearchParameters(searchParameters, true);
    }

    public void setChipsEnabled(boolean enabled) {
        // Only forwards the flag; the adapter decides how refine chips respond to it.
        chipsAdapter.setRefineFlag(enabled);
    }
}
