/*
 * Shows a list of searches in a RecyclerView that supports pull-to-refresh, and swaps in an
 * empty-state view when there are no searches. onCreateView inflates the layout, wires up the
 * RecyclerView, and prepares the ViewStub that holds the empty state. Subclasses supply the layout
 * manager and the empty layout, and they must assign mRecyclerAdapter before onCreateView runs.
 * showNoSearches and showSearchList toggle which view is visible. Each progress-bar change also
 * invalidates the activity's options menu.
 */
package com.ebay.app.search.savedSearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdActionListener;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.decorations.DrawableItemDecoration;
import com.ebay.app.common.fragments.BaseRecyclerViewFragment;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.search.adapters.SearchListRecyclerViewAdapter;

public abstract class BaseSavedSearchListFragment<SearchType> extends BaseRecyclerViewFragment<SearchListRecyclerViewAdapter<SearchType>> implements
        ActionMode.Callback,
        SwipeRefreshLayout.OnRefreshListener,
        BaseRecyclerViewAdapter.ItemInteractionListener,
        AdActionListener {

    protected View rootView;
    protected ViewStub noSearchesStub;
    protected View noSearchesView;
    /**
     * Only the base onClick writes this. Subclasses that override onClick without calling super
     * leave it unchanged.
     */
    protected int selectedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_list, container, false);

        // Both setup steps look views up through rootView, so they have to run after the inflate
        // above.
        setupRecyclerView();
        setupNoSearchesStub();

        return rootView;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Abstract Methods
    ///////////////////////////////////////////////////////////////////////////

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    ///////////////////////////////////////////////////////////////////////////
    // View / UI
    ///////////////////////////////////////////////////////////////////////////

    protected abstract int getEmptyLayoutId();

    @Override
    protected boolean allowSwipeRefresh() {
        return true;
    }

    @Override
    protected void setupSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.searchListSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primaryDark);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The refresh listener is this fragment, so pulls reach the subclass's onRefresh.
        enableSwipeRefreshLayout(allowSwipeRefresh());
    }

    @Override
    protected void setupRecyclerView() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.searchRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(createLayoutManager());
        // Draws a light divider between rows, 1dp tall, converted to pixels for the current screen
        // density.
        mRecyclerView.addItemDecoration(new DrawableItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.divider_light_background), ViewUtils.dpToPx(getContext(), 1)));
        // Whatever adapter the subclass has set at this point gets attached. A null adapter here
        // means no rows are shown.
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private void setupNoSearchesStub() {
        noSearchesStub = (ViewStub) rootView.findViewById(R.id.noSearchesStub);
        // The same resource value serves as the layout to inflate and as the id given to the
        // inflated view.
        noSearchesStub.setInflatedId(getEmptyLayoutId());
        noSearchesStub.setLayoutResource(getEmptyLayoutId());
    }

    protected void showNoSearches() {
        if (mRecyclerView == null) {
            return;
        }

        mRecyclerView.setVisibility(View.GONE);

        // A ViewStub removes itself from the hierarchy once inflated, so this lookup finds it only
        // on the first call. Later calls reuse noSearchesView instead of inflating again.
        if (rootView.findViewById(R.id.noSearchesStub) != null) {
            noSearchesView = noSearchesStub.inflate();
        }

        // This is non-null here because the first call to reach this point inflates the stub.
        noSearchesView.setVisibility(View.VISIBLE);
    }

    protected void showSearchList() {
        if (mRecyclerView == null) {
            return;
        }

        mRecyclerView.setVisibility(View.VISIBLE);

        // This stays null until showNoSearches has inflated the stub at least once.
        if (noSearchesView != null) {
            noSearchesView.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Item Click
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(int position) {
        selectedPosition = position;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Progress Bar Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void showProgressBar() {
        super.showProgressBar();
        // Invalidating makes the activity rebuild its menu, so menu items can reflect the current
        // progress state.
        refreshOptionsMenu();
    }

    @Override
    public void hideProgressBar() {
        super.hideProgressBar();
        refreshOptionsMenu();
    }

    @Override
    public void showBlockingProgressBar() {
        super.showBlockingProgressBar();
        refreshOptionsMenu();
    }

    @Override
    public void hideBlockingProgressBar() {
        super.hideBlockingProgressBar();
        refreshOptionsMenu();
    }

    protected void refreshOptionsMenu() {
        FragmentActivity activity = getActivity();
        // getActivity returns null while the fragment is detached, and then no invalidation
        // happens.
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * A no-op by default. Subclasses override it to react to adapter actions such as load-more.
     */
    @Override
    public void onAction() {}
}
