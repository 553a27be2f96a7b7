/*
 * Shows a nearby-location widget as a card with a title, location button, recycler of ads, loading
 * placeholder, error text and view-all link. bind sets the title, configures the recycler from the
 * widget's layout and passes the widget's state to a StateDispatcher. The dispatcher calls back
 * one of the four show methods. Each show method shows only one of three areas: the recycler, the
 * placeholder or the error text. bind also wires the view-all link and the location button to the
 * widget's handlers.
 */
package com.ebay.app.search.browse.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.home.layouts.HomeLayout;
import com.ebay.app.search.browse.presenters.StateDispatcher;
import com.ebay.app.search.browse.widgets.NearLocationWidget;

public class NearbyAdsViewHolder extends BrowseViewHolder<NearLocationWidget> implements StateDispatcher.Callbacks {

    private TextView titleView;
    private ImageView locationButton;
    private RecyclerView recyclerView;
    private RelativeLayout placeholderProgress;
    private TextView errorView;
    private TextView viewAllView;

    /**
     * Created with this holder as its callbacks, so dispatching a state lands in one of the show
     * methods below.
     */
    private StateDispatcher presenter = new StateDispatcher(this);

    public NearbyAdsViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.card_title_text);
        locationButton = (ImageView) view.findViewById(R.id.card_location_select_button);
        recyclerView = (RecyclerView) view.findViewById(R.id.card_recycler_view);
        placeholderProgress = (RelativeLayout) view.findViewById(R.id.placeholder_progress_bar);
        errorView = (TextView) view.findViewById(R.id.card_error_text);
        viewAllView = (TextView) view.findViewById(R.id.card_view_all);
    }

    @Override
    public void bind(NearLocationWidget nearLocationWidget) {
        setTitle(nearLocationWidget.getNearbyTitle(getContext()));
        bindRecycler(nearLocationWidget);
        bindAdsCards(nearLocationWidget);
        bindViewAll(nearLocationWidget);
        bindLocationButton(nearLocationWidget);
    }

    private void bindAdsCards(NearLocationWidget nearLocationWidget) {
        presenter.dispatch(nearLocationWidget.getState());
    }

    private void bindLocationButton(NearLocationWidget nearLocationWidget) {
        locationButton.setVisibility(View.VISIBLE);
        locationButton.setOnClickListener(nearLocationWidget.getClickListener());
    }

    public void setTitle(String title) {
        // findViewById returns null when the inflated layout lacks the id, so titleView may be
        // null here.
        if (titleView != null) {
            titleView.setText(title);
            titleView.requestLayout();
        }
    }

    private void bindRecycler(NearLocationWidget nearLocationWidget) {
        HomeLayout homeLayout = nearLocationWidget.getOrCreateAdapter(getContext());
        // The tag holds the last layout applied; an equal layout means the recycler is already set
        // up, so rebinding keeps the existing adapter. On first bind the tag is null, equals
        // returns false, and setup runs.
        if (!homeLayout.equals(recyclerView.getTag())) {
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(homeLayout.getLayoutManager());
            recyclerView.setItemAnimator(homeLayout.getItemAnimator());

            // The previous layout's decoration is removed before the new one is added, so
            // decorations do not pile up across layout changes.
            HomeLayout tag = (HomeLayout) recyclerView.getTag();
            if (tag != null) {
                recyclerView.removeItemDecoration(tag.getItemDecoration());
            }

            RecyclerView.ItemDecoration itemDecoration = homeLayout.getItemDecoration();
            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(nearLocationWidget.createAdapter(getContext()));
            // The four entries are applied as left, top, right and bottom, so the array needs at
            // least four values.
            int[] padding = homeLayout.getPadding();
            recyclerView.setPadding(padding[0],
                    padding[1],
                    padding[2],
                    padding[3]);
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            // Stored last, so the tag marks a completed setup for the check above.
            recyclerView.setTag(homeLayout);
        }
    }

    public void bindViewAll(NearLocationWidget nearLocationWidget) {
        if (viewAllView != null) {
            viewAllView.setText(nearLocationWidget.getViewAllLabel(getContext()));
            viewAllView.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and captures the widget passed to that bind.
            viewAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nearLocationWidget.onViewAllClicked(view.getContext());
                }
            });
        }
    }

    @Override
    public void showLoading() {
        // Loading shows only the placeholder.
        recyclerView.setVisibility(View.GONE);
        placeholderProgress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showReady() {
        // Ready shows only the recycler of ads.
        recyclerView.setVisibility(View.VISIBLE);
        placeholderProgress.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showSkip() {
        // Skip shows the no-results message in place of the list.
        recyclerView.setVisibility(View.GONE);
        placeholderProgress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(getResources().getText(R.string.CategoryLandingNearbyAdsNoResults));
    }

    @Override
    public void showDefault() {
        // Default shows the error message in place of the list.
        recyclerView.setVisibility(View.GONE);
        placeholderProgress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(getResources().getText(R.string.CategoryLandingNearbyAdsError));
    }
}
