/*
 * The outer list row that holds one seller carousel: a title, a "view all" link and a horizontal
 * RecyclerView driven by a CarouselPresenter that lives as long as this holder. On bind it reads
 * the saved scroll for its adapter position from CarouselStateStore and passes it to the
 * presenter. Horizontal scrolling writes the position back and sends a one-time "next page"
 * analytics event. reset releases the presenter before the holder is reused.
 */
package com.ebay.app.carousel.holders;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.carousel.adapters.CarouselAdapter;
import com.ebay.app.carousel.binders.CarouselPresenter;
import com.ebay.app.carousel.state.CarouselStateStore;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher;
import com.ebay.app.common.adapters.cards.BaseAdViewHolder;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.search.models.SearchParameters;

public class CarouselContainerViewHolder extends BaseAdViewHolder<Ad> {


    private TextView titleView;
    private CardView cardView;
    private TextView viewAllView;
    private RecyclerView recyclerView;
    private CarouselPresenter presenter;
    private AdListRecyclerViewAdapter.DisplayType displayType;
    private CarouselStateStore stateStore;
    /**
     * Last saved first visible item and its left edge in pixels, mirrored into the state store
     * under boundPosition.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    private int boundPosition;
    private Ad ad;

    public CarouselContainerViewHolder(View itemView, SearchParameters searchParams, androidx.fragment.app.FragmentActivity fragmentManager, AdListRecyclerViewAdapter.DisplayType displayType) {
        super(itemView);
        // One presenter per holder, reused across binds; bind replaces its seed ad and search each
        // time.
        this.presenter = new CarouselPresenter(this, searchParams, getContext(), fragmentManager);
        this.displayType = displayType;
        titleView = (TextView) itemView.findViewById(R.id.carouselTitle);
        cardView = (CardView) itemView.findViewById(R.id.carouselContainerCardView);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCarouselClicked();
            }
        });

        viewAllView = (TextView) itemView.findViewById(R.id.carouselViewAll);
        viewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onViewAllClicked();
            }
        });
        recyclerView = (RecyclerView) itemView.findViewById(R.id.carouselRecyclerView);
        stateStore = CarouselStateStore.getInstance();
    }

    @Override
    public void bind(Ad ad) {
        this.ad = ad;
        // The adapter position at bind time is the key for all saved state, so a row that moves to
        // a new position starts with fresh state.
        this.boundPosition = getAdapterPosition();
        // The store returns 0 for unknown keys, so a first bind passes (0, 0) and the presenter
        // skips the scroll restore.
        scrollPosition = stateStore.getScrollPosition(boundPosition);
        scrollOffset = stateStore.getScrollOffset(boundPosition);
        presenter.bind(ad, scrollPosition, scrollOffset, boundPosition);
    }

    @Override
    public AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return displayType;
    }

    @Override
    public void reset() {
        super.reset();
        this.presenter.release();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setupRecyclerView(CarouselAdapter adapter) {
        // The presenter's scroll restore casts to LinearLayoutManager, so this layout manager type
        // must stay.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new ChangeAnimationDispatcher());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Vertical movement does not change the carousel's position, so only horizontal
            // scrolling saves state and counts as paging.
            if (dx != 0) {
                 saveScrollState();
                trackNextCarouselPage();
            }
        }
    };

    private void saveScrollState() {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Example: if item 2 is first visible and its left edge is at -40 px, then (2, -40) is
            // saved, and the next bind restores it with scrollToPositionWithOffset(2, -40).
            this.scrollPosition = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.getChildAt(0);
            // Child 0 is the first laid-out view; with no children the offset is taken as 0.
            this.scrollOffset = (firstView != null) ? firstView.getLeft() : 0;
            stateStore.saveScrollPosition(boundPosition, scrollPosition);
            stateStore.saveScrollOffset(boundPosition, scrollOffset);
        }
    }

    private void trackNextCarouselPage() {
        // The tracked flag in the shared store limits this event to one per outer position, across
        // holders and rebinds.
        if (!stateStore.isTracked(boundPosition)) {
            String label = "UserId=" + ad.getHashedUserId();

            new AnalyticsBuilder()
                    .setLabel(label)
                    .trackSecondaryAction("SellerCarouselNext");
            stateStore.markTracked(boundPosition);
        }
    }

    // Used by the presenter to restore the saved scroll position
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setViewAllText(String text) {
        viewAllView.setText(text);
    }
}
